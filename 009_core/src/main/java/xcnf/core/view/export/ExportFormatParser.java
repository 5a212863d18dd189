/*
 * Parses an export-format text into a tree of XMLExportFormat objects, one per view panel, with
 * nested formats for linked detail views. Each level may open with link sections, each holding a
 * nested format parsed recursively for that link's detail panel. After these comes a column list,
 * either every column of the view or a list of names. One token stream is shared by the recursive
 * calls, and each level pushes back the first symbol it does not use, so its caller can check the
 * closing symbol. The detail panel for each link is taken from the parent's tabs when present and
 * is generated otherwise.
 */
package xcnf.core.view.export;

import java.util.ArrayList;
import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.parser.LexException;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.form.pane.LinkPane;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;

public final class ExportFormatParser {

    private final ViewContext context;

    /**
     * The stream is replaced on every parse call and advanced by all the private methods, so their
     * call order matches the token order.
     */
    private Stream myStream;

    public ExportFormatParser(ViewContext ctx) {
        context = ctx;
    }

    public XMLExportFormat parse(String exportFormat, ViewPanel viewPanel) throws LexException {
        myStream = new Stream("");
        myStream.parse(exportFormat, 1, 1, 38);
        return parseViewFormat(viewPanel);
    }

    /**
     * Link sections come before columns at each level. The caller sets ld on a nested format, so
     * the top-level format gets no link description.
     */
    private XMLExportFormat parseViewFormat(ViewPanel viewPanel) throws LexException {

        final XMLExportFormat xmlExportFormat = new XMLExportFormat();
        xmlExportFormat.viewPanel = viewPanel;
        final ViewModel viewModel = viewPanel.getViewModel();
        xmlExportFormat.vd = viewModel.getViewDesc();

        Symbol sym = myStream.nextSymbol();
        List<XMLExportFormat> exportFormats = new ArrayList<>();
        // symbol type 14 opens a link section, 15 closes it
        while (sym.getType() == 14) {
            String linkName = getLinkName();
            if (linkName == null || linkName.isEmpty()) {
                throw new LexException(errMsg("invalid link name", sym));
            }

            final LinkDesc linkDesc = LinkDescs.getLinkDesc(viewPanel, linkName);
            // Only link types 2 and 9 may form a section, and any other type is reported with the
            // same "invalid link name" message.
            if (linkDesc.linkType != 2 && linkDesc.linkType != 9) {
                throw new LexException(errMsg("invalid link name", sym));
            }

            // Row 0 of the parent is passed as the master row; makeViewPanel turns it into -1 when
            // the parent model has no rows.
            final ViewPanel detailPanel = makeViewPanel(viewPanel, 0, linkDesc, linkDesc.detailView);
            // The recursive call ends by pushing back its first unused symbol, so the next
            // nextSymbol returns that symbol, which must be the closing type 15.
            XMLExportFormat exportFormat = parseViewFormat(detailPanel);
            exportFormat.ld = linkDesc;
            exportFormats.add(exportFormat);

            sym = myStream.nextSymbol();
            if (sym.getType() != 15) {
                throw new LexException(errMsg("missing ]", sym));
            }

            sym = myStream.nextSymbol();
        }

        // format is assigned only when at least one link section was parsed.
        if (!exportFormats.isEmpty()) {
            xmlExportFormat.format = new XMLExportFormat[exportFormats.size()];
            xmlExportFormat.format = exportFormats.toArray(xmlExportFormat.format);
        }

        List<AbstractColumnDesc> cdV = new ArrayList<>();

        if (sym.getType() == 36) {
            sym = myStream.nextSymbol();
            if (!"all".equals(sym.getValue())) {
                throw new LexException(errMsg("$all expected", sym));
            }

            // Columns are added in model order, for all columns of the view.
            int columns = viewModel.getColumnCount();
            for (int k = 0; k < columns; ++k) {
                cdV.add(viewModel.getColumnDesc(k));
            }
            // One symbol is read ahead so that the pushback below leaves both branches in the same
            // state, one symbol past the column list.
            myStream.nextSymbol(); // read ahead
        } else {
            // Names that findColumn cannot resolve are skipped without error, and the listed order
            // and any duplicates are kept.
            while (Symbol.isNameOrKeyw(sym.getType())) {
                int index = viewModel.findColumn(sym.getValue());
                if (index != -1) {
                    cdV.add(viewModel.getColumnDesc(index));
                }
                sym = myStream.nextSymbol();
            }
        }
        myStream.pushbSym(); // push back the last non-name symbol

        // cds is assigned only when at least one column matched.
        if (!cdV.isEmpty()) {
            xmlExportFormat.cds = cdV.toArray(AbstractColumnDesc[]::new);
        }

        return xmlExportFormat;
    }

    /**
     * A link name may have two parts: when the symbol after the first part has type 25, the next
     * value is joined with '-', giving for example "orders-items". Otherwise the lookahead symbol
     * is pushed back.
     */
    private String getLinkName() {
        Symbol sym = myStream.nextSymbol(); // read linkname
        StringBuilder linkName = new StringBuilder(sym.getValue());
        sym = myStream.nextSymbol();
        if (sym.getType() == 25) {
            sym = myStream.nextSymbol(); // read second part of linkname
            if (sym.getValue() != null) {
                linkName.append('-').append(sym.getValue());
            }
        } else {
            myStream.pushbSym();
        }
        return linkName.toString();
    }

    /**
     * The lookup order is the vertical tabbed pane by link name, then the LinkPanes of the
     * horizontal tabs, then the single mask pane. If none matches, a panel is generated without
     * data and tied to the parent model.
     */
    private ViewPanel makeViewPanel(ViewPanel parent, int parentRow, LinkDesc linkDesc, String viewName) {
        ViewPanel viewPanel = null;
        TabbedViewPanel tvp = parent.getVerticalTabbedPane();
        if (tvp != null) {
            int index = tvp.getIndex(linkDesc.linkName);
            if (index != -1) {
                viewPanel = tvp.getPanel(index);
            }
        }
        if (viewPanel == null) {
            final XTabbedPane tabbedPane = parent.getHorizontalTabbedPane();
            if (tabbedPane.hasTabs()) {
                int tabs = tabbedPane.getTabCount();
                for (int i = 0; i < tabs; ++i) {
                    MaskPane maskPane = tabbedPane.getMaskPaneAt(i);
                    if (maskPane instanceof LinkPane linkPane && linkDesc.linkName.equals(linkPane.getLinkName())) {
                        viewPanel = linkPane.getEmbeddedViewPanel(true);
                        break;
                    }
                }
            } else {
                MaskPane maskPane = tabbedPane.getMaskPane();
                if (maskPane instanceof LinkPane linkPane && linkDesc.linkName.equals(linkPane.getLinkName())) {
                    viewPanel = linkPane.getEmbeddedViewPanel(true);
                }
            }
        }
        if (viewPanel == null) {
            // not found, create a new one
            ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(context);
            vpg.noData();
            vpg.viewName(viewName);
            ViewModel parentModel = parent.getViewModel();
            if (parentModel != null) {
                // A row past the parent's last row becomes -1, so row 0 of an empty parent (0 >
                // -1) is passed as -1.
                vpg.setMasterModel(parentModel, parentRow > parentModel.getRowCount() - 1 ? -1 : parentRow, linkDesc);
            }
            ViewModel exportViewModel = vpg.generateViewModel();
            viewPanel = exportViewModel.getViewPanel();
            // The generated model may already own a panel, and only when it does not is a new
            // panel built and initialised.
            if (viewPanel == null) {
                vpg.setViewModel(exportViewModel);
                viewPanel = vpg.generateViewPanel();
                viewPanel.init();
            }
        }
        return viewPanel;
    }

    /**
     * The message reports the line and column of the symbol where parsing failed.
     */
    private static String errMsg(String msg, Symbol sym) {
        return "***error parsing SQL: " + msg + "\n   line:   " + sym.getLine() + "\n   column: " + sym.getColumn();
    }

}
