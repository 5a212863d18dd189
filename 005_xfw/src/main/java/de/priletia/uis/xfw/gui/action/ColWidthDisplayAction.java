/*
 * Test action that logs the table font and the width of one character. For each column it then
 * logs the identifier, the pixel width and the width in characters, and finally the model's total
 * width.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.xfw.gui.TableUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColWidthDisplayAction extends AbstractAction implements TestAction
{
    private static final long serialVersionUID = -3634427754098872818L;
    private static final Logger logger = LoggerFactory.getLogger(ColWidthDisplayAction.class);

    private final JTable table;

    public ColWidthDisplayAction(JTable table)
    {
        // The name and TestAction.ICON are what a bound button or menu item displays.
        super("Spaltenbreiten ausgeben", TestAction.ICON);
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        TableColumnModel colModel = table.getColumnModel();
        int count = colModel.getColumnCount();
        int charWidth = TableUtil.getCharWidth(table);
        logger.info("FONT: "+table.getFont());
        logger.info("Char Width: "+charWidth);
        for (int i=0; i<count; i++)
        {
            TableColumn col = colModel.getColumn(i);
            String info = col.getIdentifier()+": "+col.getWidth();
            // A character width of zero or less would break the division, so the character count
            // is left out. For example, a width of 120 with charWidth 8 logs "chars: 15.0".
            if (charWidth>0)
            {
                info += ", chars: "+ ((float)col.getWidth()/charWidth);
            }
            logger.info(info);
        }
        logger.info("TOTAL: "+colModel.getTotalColumnWidth());
    }


}
