package xcnf.core.view.panel;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.table.TableModel;

import xcnf.core.view.CopyDesc;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.paster.PasterAdapter;

/**
 * Cascade copy paster copies detail records only if the corresponding link desc has the proper cascade copy parameter.
 */
public final class CascadeCopyPaster extends PasterAdapter {

  @Override
  public int [] paste (ViewModel dstModel, int [] dstSelected, TableModel srcModel, int [] srcSelected, int [] srcIndex, int [] dstIndex, boolean noRowSelection, boolean accessControl, boolean mustPaste, boolean ctrl) {

    // If the source table model is NOT a ViewModel, do default paste and return;
    // we cannot cascade copy, because without view, model and view desc we cannot ask for link desc information.
    if (! (srcModel instanceof ViewModel srcViewModel)) {
      // A plain table model offers no link descs, so a normal paste without details is done.
      return dstModel.paste(srcModel, srcSelected, srcIndex, dstIndex, accessControl, mustPaste);
    }

    // Detail panels get copied only if the link desc fulfills two technical prerequisites:
    // =>(1): link must indicate copy enabled
    // =>(2): there is a paste desc present in the detail view desc
    final LinkDesc [] srcLinkDescs = srcViewModel.getViewDesc().getLinkDescs(srcViewModel.getViewContext());
    // Links are matched by name between source and destination view desc; only names enabled for
    // cascade copy in the source are used.
    final Set <String> linksToCopy = Arrays.stream(srcLinkDescs).filter(LinkDesc::isCascadeCopyEnabled).map(LinkDesc::getLinkName).collect(Collectors.toSet());

    // Each selected row of the source model is pasted separately together with its details.
    Arrays.stream(srcSelected).forEach(rowIndex -> {

      // Paste clipboard data to target.
      final int[] srcRow = new int[]{rowIndex};
      final int rowCountBeforePaste = dstModel.getRowCount();
      dstModel.paste(srcModel, srcRow, srcIndex, dstIndex, accessControl, mustPaste);
      // New rows appended by this paste count as its master rows; existing rows are never taken as
      // masters, even if changed.
      final int[] pastedMasterRows = IntStream.range(rowCountBeforePaste, dstModel.getRowCount()).filter(dstModel::isNew).toArray();

      // Optionally copy associated details.
      Arrays.stream(dstModel.getViewDesc().getLinkDescs(dstModel.getViewContext()))
            .filter(linkDesc -> linksToCopy.contains(linkDesc.getLinkName()))
            .forEach(linkDesc -> {
              final ViewPanel srcDetailPanel = generateLinkPanel(srcViewModel, LinkDescs.getlLinkDesc(srcLinkDescs, linkDesc.getLinkName()), srcRow);
              final ViewPanel dstDetailPanel = generateLinkPanel(dstModel, linkDesc, pastedMasterRows);
              final String trimmedPasteDesc = Strings.nullToEmpty(dstDetailPanel.getViewDesc().getPasteDesc()).trim();
              // Without a paste desc in the detail view desc, nothing is copied, though the detail
              // panel is still added.
              if (!trimmedPasteDesc.isEmpty()) {
                final CopyDesc copyDesc = new CopyDesc(dstDetailPanel.getViewContext());
                copyDesc.parseParams(trimmedPasteDesc);
                // Every source detail row is copied, as the source panel was filtered to this
                // master row only.
                copyDesc.paste(null, IntStream.range(0, srcDetailPanel.getViewModel().getRowCount()).toArray(), srcDetailPanel.getViewDesc().getCopyDesc(), srcDetailPanel.getViewModel(), dstDetailPanel.getViewModel(), noRowSelection, accessControl, ctrl);
              }
              ((SimpleViewPanel) dstModel.getViewPanel()).addLinkedPanel(dstDetailPanel);
            });
    });

    // An empty array is always returned here, so callers get no pasted row indices.
    return new int[]{};
  }

  /**
   * Generate the appropriately filtered but initially hidden detail panel.
   *
   * @param masterViewModel model of the master data
   * @param linkDesc        indicates how to fetch detail data
   * @param selected        master rows the detail data belongs to
   * @return appropriately filtered but initially hidden detail panel
   */
  private static ViewPanel generateLinkPanel(final ViewModel masterViewModel, final LinkDesc linkDesc, final int[] selected) {
    try {
      final ViewPanelGenerator <?> panelGenerator = ViewPanelGenerator.generator(masterViewModel.getViewContext())
                                                            .viewName(linkDesc.detailView)
                                                            .masterModel(masterViewModel, linkDesc) // In case the linked detail view needs information about its master(s).
                                                            .noData(); // The linked view must not generate its data, because we want to adjust its filtering before fetching data.
      linkDesc.getViewModifier().ifPresent(viewModifier -> panelGenerator.viewModifier(new SimpleViewDescModifier (viewModifier)));
      linkDesc.getColumnModifier().ifPresent(columnModifier -> panelGenerator.columnModifier(new SimpleColumnDescModifier (columnModifier)));
      final ViewPanel detailPanel = panelGenerator.generateViewPanel();
      // With no master rows, the detail model is never refreshed and stays empty.
      if (selected.length > 0) {
        final ViewModel detailModel = detailPanel.getViewModel();
        detailModel.setMasterRows(selected);
        detailModel.refresh();
      }
      return detailPanel;
    } catch (final IOException exc) {
      // Generation failures come out unchecked, so a failure aborts the remaining rows of the
      // paste.
      throw new IllegalStateException(exc);
    }
  }
}
