package de.priletia.uis.xfw.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/** Standard-ToolTipControler setzt nur den tooltipText */
public class DefaultToolTipCtrl implements ToolTipCtrl
	{
	/** Standard: Tooltip anzeigen, wenn der Text nicht in die Zelle passt. */
	public static final int SHOW_IF_REQUIRED = 0;
	public static final int SHOW_ALWAYS = 1;
	public static final int SHOW_NEVER = 2;

	private final String mText;
	private final int mShow;

	/**
	 * This is a shared instance with no own text, so the cell text is used and the tooltip appears
	 * only when the content is cut off.
	 */
	public static final DefaultToolTipCtrl DEFAULT = new DefaultToolTipCtrl(SHOW_IF_REQUIRED);

	/** s.u. Konstruktor, Text = null */
	public DefaultToolTipCtrl(int show)
		{
		mText = null;
		mShow = show;
		}

	/**
	 * Wenn der Text nicht null ist, wird er auch angezeigt, sonst wird der Text der Zelle als
	 * Tooltiptext verwendet
	 * @param text Tooltiptext
	 * @param show SHOW_IF_REQUIRED, SHOW_ALWAYS oder SHOW_NEVER
	 */
	public DefaultToolTipCtrl(String text, int show)
		{
		mText = text;
		mShow = show;
		}

	@Override
	public String getToolTipText()
		{
		return mText;
		}

	@Override
	public boolean showToolTip(JTable table, Component component, String cellText, int row, int column)
		{
		// Any value other than SHOW_IF_REQUIRED and SHOW_ALWAYS, SHOW_NEVER included, returns
		// false.
		if(mShow == SHOW_IF_REQUIRED)
			{
			try
				{
				if(component != null)
					{
					// Spaltenbreite mit der bevorzugten Breite der Komponente vergleichen
					TableColumn tc = table.getColumnModel().getColumn(column);
					// Only the column width is compared, not its height, so text wrapped onto
					// several lines never counts as too wide here.
					return tc.getWidth() < component.getPreferredSize().width;
					}
				} catch(Exception e) { /* dann ueber den Text pruefen */ }
			// This is reached when component is null or the width check threw, and it then falls
			// back to measuring the cell text.
			return !TableUtil.fitsInColumn(cellText, table, column);
			}
		else
			return mShow == SHOW_ALWAYS;
		}
	}
