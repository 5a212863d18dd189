package xcnf.core.diagramm;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorMap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.swing.XJButton;
import xcnf.core.util.FileTools;
import xcnf.core.view.Viewlet;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.select.GenericSelectBdo;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.core.view.xde.export.ViewDataExport;

/**
 * Command panel for diagram configurations.
 * <p>
 * Normally the diagram configuration is read from the kurven view. This info is
 * used to read further data to generate the diagram.
 */
public final class XDiagrammCmdPanel extends AbstractCmdPanel implements Configurable<Object, Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * The class logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(XDiagrammCmdPanel.class);

	/**
	 * The default size of this diagram.
	 */
	private final Dimension dimension = new Dimension(600, 300);

	/**
	 * A cached generic select bdo.
	 */
	private GenericSelectBdo gsb;

	/**
	 * The model index for the "HASTEMPLATE" column.
	 */
	private int templateId;

	/**
	 * The default visiblity of the "graf.Datenkorrektur" button.
	 */
	private boolean canEdit = true;

	/**
	 * The default visiblity of the "exporting" button.
	 */
	private boolean canExport = true;

	/**
	 * The configuration editor for this viewlet.
	 */
	private EditorMap<Configurable<Object, Object>> configEditor;

	/**
	 * Editor for the canEdit boolean.
	 */
	private EditorBoolean editorCanEdit;

	/**
	 * Editor for the canExport boolean.
	 */
	private EditorBoolean editorCanExport;

	@Override
	public ConfigEditor<?> getConfigEditor(Object ctx, Object edtCtx) {
		if (this.configEditor == null) {
			this.editorCanEdit = new EditorBoolean(this.canEdit, "Can Edit", "Is the button 'graf.Datenkorrektur' shown.");
			this.editorCanExport = new EditorBoolean(this.canExport, "Can Export", "Is the button 'Export' shown.");
			this.configEditor = new EditorMap<>();
			// The options are registered under these JSON keys, which parseParams expects, for
			// example {"canEdit": false}.
			this.configEditor.addOption("canEdit", editorCanEdit, true);
			this.configEditor.addOption("canExport", editorCanExport, true);
		}
		return this.configEditor;
	}

	@Override
	public void configure(JsonElement config, Object ctx, Object edtCtx, ConfigEditor<?> ceDummy) {
		// The options "canEdit" and "canExport" are read back from the editors after setConfig, so
		// the flags follow the JSON.
		getConfigEditor(ctx, edtCtx).setConfig(config);
		this.canEdit = this.editorCanEdit.getValue();
		this.canExport = this.editorCanExport.getValue();
	}

	@Override
	public void parseParams(Object oParams) {
		// Parameters without a brace are ignored, so both buttons keep their default visibility,
		// which is true.
		if (oParams != null && oParams.toString().contains("{")) {
			try {
				JsonElement jsonConfig = JsonParser.parseString(oParams.toString());
				configure(jsonConfig, null, null, getConfigEditor(null, null));
			} catch (JsonParseException e) {
				logger.error("XDiagrammCmdPanel requires a json configuration like {\"canEdit\": true}", e);
			}
		}
	}

	@Override
	public void init() {
		// In order to find the "HasTemplate" column for the diagram configuration
		// model.
		this.templateId = getViewPanel().getViewModel().findColumn("HASTEMPLATE");

		// --------------------------------------------------------------------------
		// ---- Button "Diagramm anzeigen"
		final ActionHandler actionHandler = getViewPanel().getActionHandler();
		final Action anzeigenAction = new AbstractAction("Diagramm anzeigen") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent evt) {
				doShowJFreeChart(false);
			}

		};
		// The action is only enabled when exactly one non-template configuration row is selected.
		actionHandler.add(anzeigenAction, 4, this::noTemplateSelected);
		final XJButton anzeigen = new XJButton(anzeigenAction);
		add(anzeigen);
		// ---- End button "Diagramm anzeigen"
		// --------------------------------------------------------------------------

		// --------------------------------------------------------------------------
		// ---- Button "graf.Datenkorrektur"
		final Action editAction = new AbstractAction("graf.Datenkorrektur") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent event) {
				doShowJFreeChart(true);
			}

		};
		// The action is registered even when the button is hidden, so the enable rule stays
		// consistent.
		actionHandler.add(editAction, 4, this::noTemplateSelected);
		// canEdit is only honoured if configure ran before init, because the buttons are added
		// once here.
		if (canEdit) {
			final XJButton editDiagram = new XJButton(editAction);
			add(editDiagram);
		}
		// ---- End button "graf.Datenkorrektur"
		// --------------------------------------------------------------------------

		// --------------------------------------------------------------------------
		// ---- Button "Datenview anzeigen"
		final Action viewZeigenAction = new AbstractAction("Datenview anzeigen") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent event) {
				doShowKurvenView();
			}

		};
		final XJButton viewZeigenButton = new XJButton(viewZeigenAction);
		actionHandler.add(viewZeigenAction, 4);
		add(viewZeigenButton);
		// ---- End button "Datenview anzeigen"
		// --------------------------------------------------------------------------

		// --------------------------------------------------------------------------
		// ---- Button "Export"
		final Action exportAction = new AbstractAction("Export") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent event) {
				doExport();
			}

		};
		actionHandler.add(exportAction, 64);
		// As with canEdit, the value must be set before init to have an effect.
		if (canExport) {
			final XJButton export = new XJButton(exportAction);
			add(export);
		}
		// ---- End button "Export"
		// --------------------------------------------------------------------------
	}

	@Override
	public void close() {
		// Clear caches.
		this.gsb = null;
		super.close();
		logger.debug("Closed diagram command panel: {}", this);
	}

	/**
	 * Checks, if a diagram configuration is selected and is no template.
	 *
	 * @param viewModel
	 *            The diagram configuration model.
	 * @param selectedRows
	 *            The rows which are selected.
	 * @return true, if no template is selected
	 */
	private boolean noTemplateSelected(final ViewModel viewModel, final int[] selectedRows) {
		if ((this.templateId >= 0) && (selectedRows.length == 1)) {
			final Boolean template = ViewModels.getValueAt(viewModel, selectedRows[0], this.templateId, Boolean.class);
			// A null value in HASTEMPLATE counts as a template, so the action stays disabled.
			return (template != null && !template);
		}
		// invalid column or no rows which are selected.
		return false;
	}

	/**
	 * Collects the numbers of all curves (kurven).
	 *
	 * @return A list with the "KURVE_NR" of all kurven.
	 */
	private List<Long> filteredKurven() {
		final ViewPanel kurvenPanel = getViewPanel().getDetailPanel("XD_KURVE");
		final ViewModel kurvenModel = kurvenPanel.getViewModel();
		final int size = kurvenModel.getRowCount();
		// The result is empty when there are no curve rows or there is no KURVE_NR column. Null
		// numbers can still appear in the list.
		final List<Long> kuvrvenNrs = new ArrayList<>(size);
		if (size > 0) {
			// Look if the "KURVE_NR" is available!
			if (kurvenModel.findColumn("KURVE_NR") > -1) {
				// Select for each row the "KURVE_NR".
				for (int i = 0; i < size; i++) {
					kuvrvenNrs.add(ViewModels.getValueAt(kurvenModel, i, "KURVE_NR", Long.class));
				}
			}
		}
		return kuvrvenNrs;
	}

	/**
	 * Generate and shows a set of diagrams.
	 *
	 * @param editable
	 *            Is the diagram editable.
	 */
	void doShowJFreeChart(final boolean editable) {
		try {
			// Pending edits are committed before reading BDO_NR, so the diagram reflects the
			// current input.
			getViewPanel().doCommit();
			if (ViewPanels.getSelectedRowCount(getViewPanel()) != 1) {
				// Not exactly one diagram config is selected.
				return;
			}
			final ViewModel diagramConfigurationModel = getViewPanel().getViewModel();
			final Long diagrammBdoNr = ViewModels.getValueAt(diagramConfigurationModel, ViewPanels.selectedModelRowOf(getViewPanel()), "BDO_NR", Long.class);

			final Diagramm diagramm = DiagrammUtilities.makeDiagramm(getViewContext(), diagrammBdoNr, filteredKurven());

			// The panel default of 600x300 is used only if the configuration gives no size.
			if (diagramm.getSize() == null) {
				diagramm.setSize(this.dimension);
			}
			diagramm.loadData(false);
			diagramm.setEditable(editable);
			JPanel panel = new JPanel(new BorderLayout(1, 1));
			JComponent grafikContent = diagramm.getContent();
			if (grafikContent == null) {
				grafikContent = new JTextArea("Es sind keine Daten vorhanden.");
			}
			panel.add(grafikContent);
			final JFrame frame = new JFrame();
			frame.setIconImage(Global.getMainFrame().getIconImage());
			frame.setTitle(diagramm.getWindowsTitle());
			// The diagram's resources are released when the window closes. DISPOSE_ON_CLOSE makes
			// windowClosed fire.
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent event) {
					diagramm.destroy();
				}
			});
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.getContentPane().add(panel);
			frame.pack();
			frame.setVisible(true);
		} catch (IOException exc) {
			Global.err(getViewContext(), "Fehler bei der Diagrammerzeugung.", exc);
		}
	}

	/**
	 * Generates and shows the view on the curves (kurven) of the diagram
	 * configurations.
	 */
	private void doShowKurvenView() {
		try {
			getViewPanel().doCommit();

			final XTabbedPane xtp = getViewPanel().getHorizontalTabbedPane();

			final ViewPanel kurvePanel = xtp.getDetailPanel("XD_KURVE");
			final ViewModel kurvenModel = kurvePanel.getViewModel();
			// An empty model is taken to mean the curves have not been loaded yet, so master rows
			// are set and the model is refreshed before reading the selection.
			if (kurvenModel.getRowCount() == 0) {
				// The curves are not read from the data base -> load
				// them.
				kurvenModel.setMasterRows();
				kurvenModel.refresh();
			}
			// Iterate over all selected curves to show their data
			// views.
			final int[] kurven = ViewPanels.selectedModelRowsOf(kurvePanel);
			for (int element : kurven) {
				showKurve(kurvenModel, element);
			}
		} catch (IOException | ViewGeneratorException e) {
			logger.error("Fehler bei der Diagrammanzeige.", e);
		}
	}

	/**
	 * Generate and show a single curve (kurve).
	 *
	 * @param kurvenModel
	 *            The model of the curves.
	 * @param kurvenIndex
	 *            The index within this model of the curve to show.
	 * @throws IOException
	 *             If a view panel cannot be created.
	 * @throws ViewGeneratorException
	 *             If a view panel cannot be created.
	 */
	private void showKurve(ViewModel kurvenModel, int kurvenIndex) throws IOException {
		final boolean isTemplate = ViewModels.getOptionalValueAt(kurvenModel, kurvenIndex, "ISTEMPLATE", Boolean.class).orElse(Boolean.FALSE);
		final String viewName = ViewModels.getValueAt(kurvenModel, kurvenIndex, "VIEW_NAME", String.class);
		final Long selectBdoNr = ViewModels.getValueAt(kurvenModel, kurvenIndex, "SELECT_BDO_NR", Long.class);
		final Long kurveNr = ViewModels.getValueAt(kurvenModel, kurvenIndex, "KURVE_NR", Long.class);
		final String whereTerm = ViewModels.getValueAt(kurvenModel, kurvenIndex, "WHERE_TERM", String.class);
		final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(getViewContext());
		vpg.viewName(viewName);
		final Condition selectTerm;
		if (kurveNr == null) {
			selectTerm = null;
		} else {
			// The select BDO is created lazily and cached until close.
			if (this.gsb == null) {
				this.gsb = new GenericSelectBdo(getViewContext());
			}
			selectTerm = gsb.getSelectTerm(viewName, kurveNr, null);
		}
		ViewPanel panelDatenView;
		// Without a select BDO, the view is filtered directly by the where term and the optional
		// curve term, and the first row is selected.
		if (selectBdoNr == null) {
			vpg.andWhere(whereTerm);
			// Might be null, of no select term for that view is
			// available!
			if (selectTerm != null) {
				vpg.andWhere(selectTerm);
			}
			vpg.viewModifier((viewContext, viewDesc) -> {
				viewDesc.setSelectFirst(true);
			});
			panelDatenView = vpg.generateViewPanel();
			panelDatenView.init();

		} else {
			// With a select BDO, the panel starts empty. It is only filled with the combined
			// conditions when the curve is not a template.
			vpg.noData();
			panelDatenView = vpg.generateViewPanel();
			panelDatenView.setContext(selectBdoNr);
			panelDatenView.init();
			if (!isTemplate) {
				final SelectDialogPanel selectPanel = panelDatenView.getSelectDialogPanel(false, true, null);
				panelDatenView.getViewModel().setCaseSensitive(selectPanel.isCaseSensitive());
				panelDatenView.refresh(CompositeCondition.of(Condition.Operator.AND, selectTerm, Condition.of(whereTerm)));
			}
		}
		panelDatenView.start();
		// ---- Create a new view frame for the data view panel.
		final ViewFrameGenerator vfg = ViewFrameGenerator.generator(getViewContext());
		final ViewFrame viewFrame = vfg.generateViewFrame(panelDatenView);
		viewFrame.setVisible(true);
		// ---- End created a new view frame for the data view panel.
	}

	/**
	 * Export the selected curves (kurven).
	 */
	private void doExport() {
		// Nothing is exported when there is no selection or the user cancels the save prompt.
		if (!ViewPanels.isSelectionEmpty(getViewPanel()) && getViewPanel().checkForSave(true) != Viewlet.SaveType.CANCEL) {
			final ViewModel model = getViewPanel().getViewModel();
			final int[] rows = ViewPanels.selectedModelRowsOf(getViewPanel());
			final String exportFileName = retrieveExportFileName(model, rows);
			if (exportFileName == null) {
				return;
			}
			try {
				export(model, rows, exportFileName);
			} catch (IOException exc) {
				logger.error("Failed to export diagramms.", exc);
				Global.err(getViewContext(), "Problem bei exportieren.", exc);
			}
		}
	}

	/**
	 * Performs the export to a target file.
	 *
	 * @param model
	 *            The model whose content to export.
	 * @param rows
	 *            The rows which are selected.
	 * @param fileName
	 *            The target zip filename.
	 * @throws IOException
	 *             If something goes wrong.
	 */
	private static void export(final ViewModel model, final int[] rows, final String fileName) throws IOException {
		// The export is written into a new zip under /viewDataExport.
		FileTools.writeToNewZipFileSystem(Path.of(fileName), zipFS -> {
			final Path outDirectory = zipFS.getPath("/", "viewDataExport");
			Files.createDirectories(outDirectory);
			final ExportConfig config = createExportConfig();
			ViewDataExport.export(model, rows, config, outDirectory, null, "MAIN_VIEW");
		});
	}

	public static ExportConfig createExportConfig() {
		final ExportConfig config = new ExportConfig("XD_DIAGRAMM_KONFIGURATION");
		final ExportConfig configLinkKurve = new ExportConfig("XD_KURVE");
		final ExportConfig configLinkKurveSelect = new ExportConfig("KURVEN_SELECT");
		final ExportConfig configLinkBasisSelect = new ExportConfig("BASIS_SEL_EXPORT");
		final ExportConfig configLinkBasisSelectCriteria = new ExportConfig("BDO_CRITERIA");
		configLinkBasisSelect.addLinks(configLinkBasisSelectCriteria);
		// The link tree is: configuration, then curve, then both curve select and base select, and
		// base select then leads to its criteria.
		configLinkKurve.addLinks(configLinkKurveSelect, configLinkBasisSelect);
		config.addLinks(configLinkKurve);
		return config;
	}

	/**
	 * Retrieve a valid file name from the user for the export of diagram
	 * configurations.
	 *
	 * @param model
	 *            The current model ("XD_DIAGRAMM_KONFIGURATION").
	 * @param rows
	 *            The rows which are selected.
	 * @return The selected filename or null, if the user canceled.
	 */
	private String retrieveExportFileName(final ViewModel model, final int[] rows) {
		String name = "Diagramm";
		// Only a single selection adds the NAME value. Spaces become underscores, for example
		// "Diagramm_My_Chart".
		if (rows.length == 1) {
			final int nameIndex = model.findColumn("NAME");
			if (nameIndex >= 0) {
				name += "_" + model.getValueAt(rows[0], nameIndex);
				name = name.replace(' ', '_');
			}
		}
		return FileTools.retrieveXDEExportFileName(getViewContext(), name);
	}

}
