/*
 * Copies or deletes the detail rows linked to a master row through cascading links, and saves the
 * detail models it built for that. setEnvironment must be called first to supply the master panel,
 * source row, destination row and link descriptions. insertCopy loads the details of the source
 * row for every link marked cascadeCopy and inserts copies whose link columns take the destination
 * row's master values. delete loads the details for every link marked cascadeDelete and removes
 * all their rows. Both leave their target models in dstDetailModels with linkCount set to their
 * number, and save writes those models, so save acts on whichever of the two ran last.
 */
package xcnf.core.view.panel;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import xcnf.core.util.Utilities;
import xcnf.core.view.LinkModifier;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

final class RelationHandler {

    private ViewPanel masterViewPanel;
    /**
     * Master row whose details are read; for a copy, dstRow is the master row that receives the
     * copies.
     */
    private int srcRow;
    private int dstRow;
    private LinkDesc[] linkDescs;
    /**
     * Number of cascading links of the current operation. buildModels and delete reuse it as a
     * fill index and leave it at that count again, which save relies on.
     */
    private int linkCount;
    private ViewModel[] srcDetailModels; // view aller cascadedetails
    /**
     * After insertCopy these are parallel to srcDetailModels; after delete they hold the models
     * whose rows were deleted.
     */
    private ViewModel[] dstDetailModels; // Ziel-Models aller cascadedetails
    private ViewDesc[] detailViewDesc;
    /**
     * Distinct master column names over all cascadeCopy links, in first-seen order;
     * masterLinkIndex holds their column indexes in the master model at the same positions.
     */
    private List<String> masterLinkColumn;
    private int[] masterLinkIndex;

    void setEnvironment(ViewPanel masterViewPanel, int srcRow, int dstRow, LinkDesc[] linkDescs) {
        this.masterViewPanel = masterViewPanel;
        this.srcRow = srcRow;
        this.dstRow = dstRow;
        this.linkDescs = linkDescs;
    }

    /** Erzeugt die View-Models aller Details, bei denen das Flag <tt>cascadeCopy</tt> gesetzt ist,
     * und kopiert deren Zeilen zur Zielzeile des Masters.
     */
    boolean insertCopy() {  // NOSONAR java:S3776 java:S2864 java:S135
        // Order matters: the count sizes the arrays in buildModels, and initalizeMasterLink
        // returns early when it is zero.
        initalizeLinkCount();
        initalizeMasterLink();
        buildModels();
        int count = 0;
        // count walks the model arrays, which hold only cascadeCopy links in link order, while i
        // walks all links.
        for (int i = 0; i < linkDescs.length; ++i) {
            if (linkDescs[i].cascadeCopy) {
                insertIntoModel(count++, i);
            }
        }
        return false;
    }

    private void initalizeLinkCount() {
        linkCount = 0;
        for (LinkDesc linkDesc : linkDescs) {
            if (linkDesc.cascadeCopy) {
                ++linkCount;
            }
        }
    }

    private void buildModels() {
        int links = linkDescs.length;
        // The arrays hold only cascadeCopy links, so the count from initalizeLinkCount must be
        // current when they are sized.
        srcDetailModels = new ViewModel[linkCount];
        dstDetailModels = new ViewModel[linkCount];
        detailViewDesc = new ViewDesc[linkCount];
        linkCount = 0;
        for (int i = 0; i < links; ++i) {
            String detailView = linkDescs[i].detailView;
            if (!linkDescs[i].cascadeCopy) {
                continue;
            } // wollen wir das detail kopieren ?

            String whereTemplate = linkDescs[i].whereTemplate;

            ViewFrameGenerator srcDetailGenerator = ViewFrameGenerator.generator(masterViewPanel.getViewContext());
            if (linkDescs[i].viewModifier != null) {
                srcDetailGenerator.viewModifier(new LinkModifier(masterViewPanel.getViewModel(), srcRow, linkDescs[i].viewModifier));
            }
            if (linkDescs[i].columnModifier != null) {
                srcDetailGenerator.columnModifier(new SimpleColumnDescModifier(linkDescs[i].columnModifier));
            }
            srcDetailGenerator.setMasterPanel(masterViewPanel, linkDescs[i]);
            srcDetailGenerator.noData(); // avoid refresh in generate...
            srcDetailGenerator.viewName(detailView); // generate view
            // Only templates starting with '@' are accepted for copying; each '@column' is filled
            // from the master's source row by getReplace.
            if (whereTemplate != null) {
                if (whereTemplate.startsWith("@")) {
                    srcDetailGenerator.resolveQuery('@', getReplace(whereTemplate, masterViewPanel.getViewModel(), srcRow));
                } else {
                    throw new IllegalStateException("can't cascade for link with where-template to" + detailView);
                }
            }
            // The model is generated without data and then refreshed for the source master row, so
            // it holds the rows to be copied.
            srcDetailModels[linkCount] = srcDetailGenerator.generateViewModel();
            try {
                srcDetailModels[linkCount].setMasterRow(srcRow);
                srcDetailModels[linkCount].refresh();
            } catch (IOException failure) {
                throw new IllegalStateException("can't refresh detail model", failure);
            }
            detailViewDesc[linkCount] = srcDetailGenerator.getViewDesc();
            // With a sort column, the copies go into a second, empty model of the same view bound
            // to the master. Without one, the source model itself is the target, so the copies are
            // inserted into the model they are read from.
            if (detailViewDesc[linkCount].getSortColumn() != null) {
                ViewFrameGenerator dstDetailGenerator = ViewFrameGenerator.generator(masterViewPanel.getViewContext());
                if (linkDescs[i].viewModifier != null) {
                    dstDetailGenerator.viewModifier(new LinkModifier(masterViewPanel.getViewModel(), srcRow, linkDescs[i].viewModifier));
                }
                dstDetailGenerator.setMasterPanel(masterViewPanel, srcRow, linkDescs[i]);
                dstDetailGenerator.viewName(detailView); // generate second view
                if (whereTemplate != null) {
                    if (whereTemplate.startsWith("@")) {
                        dstDetailGenerator.resolveQuery('@', getReplace(whereTemplate, masterViewPanel.getViewModel(), srcRow));
                    } else {
                        throw new IllegalStateException("can't cascade for link with where-template to" + detailView);
                    }
                }
                dstDetailGenerator.noData(); // exclude any data & refresh
                dstDetailModels[linkCount] = dstDetailGenerator.generateViewModel();
                dstDetailModels[linkCount].setMasterModel(masterViewPanel.getViewModel().getBaseModel(), masterViewPanel.getViewModel().getBaseRow(srcRow), linkDescs[i]);
            } else {
                dstDetailModels[linkCount] = srcDetailModels[linkCount];
            }
            srcDetailModels[linkCount].setMasterModel(masterViewPanel.getViewModel().getBaseModel(), masterViewPanel.getViewModel().getBaseRow(srcRow), linkDescs[i]);
            ++linkCount;
        }
    }

    /**
     * Resolves the master columns of all cascadeCopy links once, so insertIntoModel can look up
     * their indexes by name; a column missing from the master model throws IllegalStateException.
     */
    private void initalizeMasterLink() {
        if (linkCount == 0) {
            return;
        }
        ViewModel masterModel = masterViewPanel.getViewModel();

        masterLinkColumn = new ArrayList<>();
        for (LinkDesc element : linkDescs) {
            if (!element.cascadeCopy) {
                continue;
            }
            LinkColumnDesc[] lcd = element.linkColumn;
            for (LinkColumnDesc element2 : lcd) {
                String name = element2.masterColumn;
                List<String> strings = masterLinkColumn;
                if (strings.indexOf(name) == -1) {
                    masterLinkColumn.add(name);
                }
            }
        }
        int size = masterLinkColumn.size();
        masterLinkIndex = new int[size];
        for (int k = 0; k < size; ++k) {
            String columnName = masterLinkColumn.get(k);
            masterLinkIndex[k] = masterModel.findColumn(columnName);
            if (masterLinkIndex[k] == -1) {
                throw new IllegalStateException("can't find detail column " + columnName);
            }
        }
    }

    /**
     * Copies every row of one source detail model into its target model. For example, with a link
     * from ORDER_ID to ID, a detail row of source master 10 is copied column by column as
     * getDetailCopy allows, and then ORDER_ID is set to the ID value of destination master row 20.
     */
    private void insertIntoModel(int modelIndex, int linkIndex) {
        ViewModel srcDetailModel = srcDetailModels[modelIndex];

        LinkColumnDesc[] linkColumnDesc = linkDescs[linkIndex].linkColumn;
        int linkColumnCount = linkColumnDesc.length;
        int[] detailColumnIndex = new int[linkColumnCount];
        int[] masterColumnIndex = new int[linkColumnCount];

        for (int i = 0; i < linkColumnCount; ++i) {
            detailColumnIndex[i] = srcDetailModel.findColumn(linkColumnDesc[i].detailColumn);
            if (detailColumnIndex[i] == -1) {
                throw new IllegalStateException("can't find detail column " + linkColumnDesc[i].detailColumn);
            }
            List<String> strings = masterLinkColumn;
            String name = linkColumnDesc[i].masterColumn;
            // The index is found through the name's position in masterLinkColumn, which
            // initalizeMasterLink filled from the same links.
            masterColumnIndex[i] = masterLinkIndex[strings.indexOf(name)];
        }
        boolean[] copyDetail = getDetailCopy(detailViewDesc[modelIndex], srcDetailModel);
        int dmColumns = srcDetailModel.getColumnCount();
        // The row count is read once, so the loop covers only the rows present before the first
        // insert; this matters when target and source are the same model.
        int dmRows = srcDetailModel.getRowCount();

        ViewModel dstDetailModel = dstDetailModels[modelIndex];
        for (int i = 0; i < dmRows; ++i) {
            int newRow = dstDetailModel.insertRow();
            // Columns are addressed by the same index in source and target, since both models are
            // generated from the same detail view.
            for (int k = 0; k < dmColumns; ++k) {
                if (copyDetail[k]) {
                    Object copyValue = srcDetailModel.getValueAt(i, k);
                    dstDetailModel.setValueAt(copyValue, newRow, k);
                }
            }
            ViewModel masterModel = masterViewPanel.getViewModel();
            // Link columns are written after the general copy, so they hold the destination
            // master's values even when the mask copied them too.
            for (int k = 0; k < linkColumnCount; ++k) {
                Object value = masterModel.getValueAt(dstRow, masterColumnIndex[k]);
                dstDetailModel.setValueAt(value, newRow, detailColumnIndex[k]);
            }
        }
    }

    /**
     * Builds a per-column copy mask from the view's dupColumns text. Column names listed before $p
     * are left out of a copy of all columns; $p clears the mask, and names after it are the only
     * ones copied; ':' ends the evaluation. For example 'CREATED' copies all but CREATED, and '$p
     * NAME QTY' copies only NAME and QTY. An unknown name throws IllegalStateException.
     */
    private static boolean[] getDetailCopy(ViewDesc detailViewDesc, ViewModel detailModel) {
        int columns = detailModel.getColumnCount();
        boolean[] detailCopy = new boolean[columns];
        Arrays.fill(detailCopy, true);  // Default: alles kopieren

        boolean positive = false;
        if (detailViewDesc.getDupColumns() != null) {
            StringTokenizer tokenizer = new StringTokenizer(detailViewDesc.getDupColumns());
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (":".equals(token)) {
                    return detailCopy; // Rest der Angabe wird hier nicht ausgewertet
                } else if ("$p".equals(token)) {
                    positive = true;
                    Arrays.fill(detailCopy, false);  // Ausser .. nichts kopieren
                } else {
                    // ColumnName von geliebter oder gehasster Column
                    int index = detailModel.findColumn(token);
                    if (index == -1) {
                        throw new IllegalStateException("invalid master column " + token);
                    }
                    detailCopy[index] = positive;
                }
            }
            return detailCopy;
        } else {
            return detailCopy; // alles kopieren
        }
    }


    /**
     * Loads the details of the source row for each cascadeDelete link and deletes all their rows
     * in that model, keeping the models in dstDetailModels for save. When refresh is true, each
     * model is refreshed once more after it is bound to the master model.
     */
    void delete(boolean refresh) { // NOSONAR java:S3776
        // Counted first so the array holds exactly the cascadeDelete links; linkCount is then
        // rebuilt as the fill index.
        linkCount = 0;
        for (LinkDesc linkDesc : linkDescs) {
            if (linkDesc.cascadeDelete) {
                ++linkCount;
            }
        }
        dstDetailModels = new ViewModel[linkCount];
        linkCount = 0;
        for (LinkDesc linkDesc : linkDescs) {
            if (linkDesc.cascadeDelete) {
                try {
                    String whereTemplate = linkDesc.whereTemplate;
                    ViewFrameGenerator generator = ViewFrameGenerator.generator(masterViewPanel.getViewContext());
                    generator.setMasterPanel(masterViewPanel, srcRow, linkDesc);
                    generator.viewName(linkDesc.detailView); // generate detailView
                    // The detail view is told not to select its first row.
                    generator.viewModifier((viewContext, viewDesc) -> viewDesc.setSelectFirst(false));
                    generator.noData(); // don't refresh in generate...
                    if (whereTemplate != null) {
                        if (whereTemplate.startsWith("@")) {
                            generator.resolveQuery('@', getReplace(whereTemplate, masterViewPanel.getViewModel(), srcRow));
                        } else {
                            // Unlike insertCopy, other templates are accepted here and added as an
                            // extra where clause built from the master's source row.
                            generator.andWhere(Utilities.buildWhere(whereTemplate, '@', masterViewPanel.getViewModel(), srcRow));
                        }
                    }
                    ViewModel viewModel = generator.generateViewModel();
                    viewModel.setMasterRow(srcRow);
                    viewModel.refresh();
                    viewModel.setMasterModel(masterViewPanel.getViewModel().getBaseModel(), masterViewPanel.getViewModel().getBaseRow(srcRow), generator.getLinkDesc());
                    if (refresh) {
                        viewModel.refresh();
                    }
                    dstDetailModels[linkCount++] = viewModel;
                    int delRows = viewModel.getRowCount();
                    // Rows are deleted from the last index down, so the indexes still to be
                    // deleted stay valid while rows are removed.
                    for (int k = delRows - 1; k >= 0; --k) {
                        viewModel.deleteRow(k);
                    }
                } catch (IOException failure) {
                    throw new IllegalStateException("can't make detail model: " + linkDesc.detailView, failure);
                }
            }
        }
    }

    /**
     * Saves the models of the last insertCopy or delete in order, passing the commit flag on; with
     * no preceding operation linkCount is zero and nothing is saved.
     */
    void save(boolean commit) throws Exception {
        for (int i = 0; i < linkCount; ++i) {
            dstDetailModels[i].save(commit);
        }
    }

    private static String[] getReplace(String template, ViewModel model, int row) {
        return Splitter.on(CharMatcher.whitespace())
                       .omitEmptyStrings()
                       .splitToList(template)
                       .stream()
                       .map(token -> token.substring(1))
                       .map(columnName -> {
                           AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(model, columnName);
                           Object value = ViewModels.getValueAt(model, row, columnName);
                           return columnDesc.storeValue(value);
                       }).toArray(String[]::new);
    }
}
