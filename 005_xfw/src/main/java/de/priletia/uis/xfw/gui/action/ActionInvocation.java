/*
 * Bundles an ActionEvent with the list of components that raised it. getCaller returns the list's
 * first element, or null when the list is null or empty.
 */
package de.priletia.uis.xfw.gui.action;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

public class ActionInvocation
{
    public final ActionEvent event;
    public final List<Component> callerHierarchy;

    public ActionInvocation(ActionEvent event, List<Component> callerHierarchy)
    {
        this.event = event;
        this.callerHierarchy = callerHierarchy;
    }

    public Component getCaller()
    {
        return callerHierarchy != null && !callerHierarchy.isEmpty() ? callerHierarchy.get(0) : null;
    }
}
