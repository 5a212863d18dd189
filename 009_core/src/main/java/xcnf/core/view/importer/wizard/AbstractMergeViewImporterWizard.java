/*
 * Import wizard base that plugs in the merge output format and limits the target's columns to
 * importable columns, state columns and key columns.
 */
package xcnf.core.view.importer.wizard;

import ixrevel.io.DataObjectMetaData;

import java.util.Arrays;
import java.util.function.Predicate;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescState;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

@Deprecated(since = "11.1")
abstract public class AbstractMergeViewImporterWizard extends AbstractViewImporterWizard {

  protected AbstractMergeViewImporterWizard(final ViewPanel viewPanel) {
    super(viewPanel);
  }

  @Override
  protected ViewOutputDataFormatFactory makeViewOutputDataFormatFactory(final ViewModel viewModel) {
    return new MergeViewOutputDataFormatFactory(viewModel);
  }

  @Override
  protected DataObjectMetaData makeTargetMetaData(final ViewModel invokerViewModel) {
    final int[] keyIndizes = invokerViewModel.getKeyIndizes();
    // Key columns are kept even when they are not importable; a column counts as a key when one of
    // the key indexes equals its columnIndex.
    final Predicate<? super AbstractColumnDesc> importableColumnPredicate =
        columnDesc -> columnDesc.importable || columnDesc instanceof ColumnDescState
            || Arrays.stream(keyIndizes).anyMatch(keyIndex -> keyIndex == columnDesc.columnIndex);
    return new SimpleViewModelDataObjectMetaData(invokerViewModel, importableColumnPredicate);
  }

}
