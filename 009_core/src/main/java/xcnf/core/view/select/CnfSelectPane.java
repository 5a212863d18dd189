/*
 * Selection pane whose mask items come from a CnfMask named by the label. Parameters given to
 * parseParams are only stored; they reach the mask when deferredBuild runs.
 */
package xcnf.core.view.select;

import xcnf.core.view.form.pane.CnfMask;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.model.ViewModel;

/**
 * The SelectPane class built from a CnfMask.
 *
 */
public final class CnfSelectPane extends AbstractSelectPane {

  private static final long serialVersionUID = 1L;
  private final String name;
  private String params;

  /** Creates a new instance of SelectPane */
  CnfSelectPane(ViewModel model, String label) {
    super(model, 0);
    this.name = label;
  }

  @Override
  public void parseParams(String p) {
    params = p;
  }

  @Override
  protected void deferredBuild() {
    // A new mask is created on each build, so parameters set after a build take effect only on the
    // next build.
    CnfMask mask = new CnfMask(null, this, name);
    mask.parseParams(params);
    myMaskItem = mask.build(DataPanel.Mode.SELECT, getSelectModel(), getDialogPanel(), false, null);
    toBeBuild = false;
  }

}
