package xcnf.core.view.form.pane;

import java.awt.LayoutManager;
import java.util.Objects;

import javax.swing.JPanel;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.DataModel;

/**
 * Base of the mask panes.
 */
public abstract class AbstractMaskPane extends MaskPaneAdapter
  {
    protected String myName;
    protected DataModel dataModel;
/**
 * May be null.
 */
    protected ViewPanel myViewPanel;

    private final JPanel maskPanel;

/**
 * A new JPanel() is created.
 */
    protected AbstractMaskPane()
      { maskPanel = new JPanel(); }

/**
 * A new JPanel(layoutManager) is created.
 * @param layoutManager 
 */
    protected AbstractMaskPane(LayoutManager layoutManager)
      { maskPanel = new JPanel(layoutManager); }

    @Override
    public boolean enableStatus(int selectedRow)
      { return true; }

    @Override
    public final void setViewPanel(ViewPanel viewPanel)
      { myViewPanel = viewPanel; }

    @Override
    public final JPanel getMaskPanel()
      { return maskPanel; }

/**
 * The pane is stored and confirmed, then committed if requested.
 * @param goOutFile true to commit
 */
    @Override
    public void save(boolean goOutFile)
      throws Exception
      {
        // Order matters: store, then confirm, and only then commit.
        store();
        confirm();
        if(goOutFile)
            commit();
      }
/**
 * Keeps the data model.
 * @param param the params of the pane
 * @param dataModel the Master-Model
 */
    @Override
    public void parseParams(String param, DataModel dataModel)
      { this.dataModel = dataModel; }

/**
 * Fills the controls if a single row is given, else clears them; then notifies the cmd panel.
 * @param rows the selected rows
 * @param fillReason != UNDEFINED => the current selection HAS BEEN CHANGED
 */
    @Override
    public void fill(int[] rows, MaskPane.FillReason fillReason)
      {
        // Only a single selected row can be shown in the controls; zero or several rows clear
        // them.
        if(rows.length == 1)
            fill(rows[0], fillReason != MaskPane.FillReason.UNDEFINED, false);
        else
            clear();
        // The cmd panel is notified even for an empty selection.
        notifyCmdPanel(rows);
      }

    public void notifyCmdPanel(int[] rows)
      {
        // Without a view panel there is no cmd panel to notify.
        if(myViewPanel == null) return;
        AbstractCmdPanel cmdPanel = myViewPanel.getCmdPanel();
        if(cmdPanel != null)
            cmdPanel.selectionChanged(rows);  // rows may be empty
      }

    protected abstract void fill(int row, boolean fillReason, boolean moving);

    @Override
    public boolean containsColumn(AbstractColumnDesc columnDesc)
      { return Objects.equals(columnDesc.maskPane, myName); }
  }
