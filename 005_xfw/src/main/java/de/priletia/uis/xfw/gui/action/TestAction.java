/*
 * Extends Swing's Action with a constant ICON, fetched as "alert" from AppMainBarCreator when the
 * interface initializes.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.xfw.app.AppMainBarCreator;

import javax.swing.Action;
import javax.swing.Icon;

public interface TestAction extends Action
{
   public final static Icon ICON = AppMainBarCreator.getInstance().getImageIcon("alert");
}
