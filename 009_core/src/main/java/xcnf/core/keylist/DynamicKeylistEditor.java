/*
 * Keylist editor that, once bound to a data panel row, replaces its keylist with a DynamicKeylist.
 * That keylist is built from a freshly generated view model of the same view and tied to that row.
 */
package xcnf.core.keylist;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

public final class DynamicKeylistEditor<T extends KeylistField> extends KeylistEditor<T> {

  private static final long serialVersionUID = 1L;

  private DynamicKeylist<?, ?> dynamicKeylist;

  public final void setDataPanel(final ViewPanel newDataPanel, final int newrow) {

    // After a first call this already returns the dynamic keylist, so a later call derives its
    // columns from that one.
    final Keylist<?,?> keylist = getKeylist();
    final String keylistViewName = keylist.getModel().getViewDesc().getViewName();
    final ViewContext viewContext = keylist.getModel().getViewContext();
    final ViewModel viewModel = ViewModelGenerators.generateViewModel(viewContext, keylistViewName, true);

    // Column names are found through the old keylist's indexes in the regenerated model, so both
    // must share the same column layout.
    final String keyColumn = viewModel.getColumnDesc(keylist.getKeyIndex()).columnName;
    final String valueColumn = viewModel.getColumnDesc(keylist.getValueIndex()).columnName;
    String validColumn = null;
    // A valid index of -1 leaves validColumn null.
    if (keylist.getValidIndex() != -1) {
      validColumn = viewModel.getColumnDesc(keylist.getValidIndex()).columnName;
    }
    final DynamicKeylist<?, ?> newKl = new DynamicKeylist<>(viewContext, keylist.getKeylistName(),
            ViewModels.ensureFilterModel(viewModel),keyColumn,valueColumn, validColumn);
    newKl.init();

    final var viewModelFilter = newDataPanel.getViewModel();
    final ViewModel viewModelSrc = viewModelFilter.getBaseModel();
    // The rebuild and the listener are tied to the panel's base model, not its filtered view, at
    // row newrow.
    DynamicKeylist.doRebuild(viewModelSrc, newrow, newKl, keylist);
    newKl.setListen(keylist, viewModelSrc, newrow);
    dynamicKeylist = newKl;
  }

  @Override
  public final <K, V> Keylist<K, V> getKeylist() {
    return this.dynamicKeylist == null ? super.getKeylist() : (Keylist<K, V>) this.dynamicKeylist;
  }

}
