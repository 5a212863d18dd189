/*
 * Command panel that builds its diagram buttons and nested command panels from JSON configuration.
 * getConfigEditor lazily builds an editor tree with a "buttons" list and a "subPanels" list, and
 * configure loads JSON into it. init must run after that: it turns each button entry into a button
 * that calls Utils.buildDiagram with the entry's BDO number, the view's model, the selected rows
 * and the title suffix. Each configured sub-panel is instantiated, added and initialised.
 */
package xcnf.core.diagramm;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.EditorFactory;
import de.fraunhofer.iosb.ilt.configurable.editor.AbstractEditorMap;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorLong;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorMap;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import java.awt.FlowLayout;
import java.util.Map;

import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class DiagramCmdPanel extends AbstractCmdPanel implements Configurable<Object, Object> {

  private static final long serialVersionUID = 1L;

  /**
   * Root editor, created once in getConfigEditor; the two list editors below are its children and
   * stay null until then.
   */
  private EditorMap<Configurable<?, ?>> configEditor;
  private EditorList<Map<String, Object>, ButtonEditor> editorButtons;
  private EditorList<AbstractCmdPanel, EditorSubclass<Object, Object, AbstractCmdPanel>> editorSubPanels;

  /**
   * Editor for one button entry; init reads label, BDO number and title suffix through the typed
   * getters rather than through getValue.
   */
  private static final class ButtonEditor extends AbstractEditorMap<Map<String, Object>, Configurable<?, ?>> {

    private final EditorString editorLabel;
    private final EditorString editorTitle;
    private final EditorLong editorBdo;

    public ButtonEditor() {
      this.editorLabel = new EditorString("Button Label", 1, "Button Label", "The label of the button.");
      this.addOption("text", this.editorLabel, false);

      // Accepts any long, default 0.
      this.editorBdo = new EditorLong(Long.MIN_VALUE, Long.MAX_VALUE, 0, "Graph BDO", "The BDO number of the graph to paint.");
      this.addOption("bdo", this.editorBdo, false);

      // Defaults to an empty suffix.
      this.editorTitle = new EditorString("", 1, "Title Suffix", "A suffix-template to append to the tile of the graph.");
      this.addOption("title", this.editorTitle, false);
    }

    @Override
    public Map<String, Object> getValue() {
      return Map.of();
    }

    @Override
    public void setValue(Map<String, Object> value) {
      throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getButtonLabel() {
      return this.editorLabel.getValue();
    }

    public String getTitleSuffix() {
      return this.editorTitle.getValue();
    }

    public Long getButtonBdo() {
      return this.editorBdo.getValue();
    }

  }

  /**
   * FlowLayout places buttons and sub-panels in the order init adds them.
   */
  public DiagramCmdPanel() {
    super(new FlowLayout());
  }

  @Override
  public void init() {
    // The listeners read this view panel's model and selection at click time, not at init time.
    final ViewPanel viewPanel = this.getViewPanel();

    for (ButtonEditor editorButton : this.editorButtons) {
      // Read here so each listener keeps its own entry's values.
      final Long buttonBdo = editorButton.getButtonBdo();
      final String buttonLabel = editorButton.getButtonLabel();
      final String titleSuffix = editorButton.getTitleSuffix();

      final var button = new XJButton(buttonLabel);

      button.addActionListener((event) -> {
        final ViewModel baseViewModel = viewPanel.getViewModel();
        final int[] selectedRows = ViewPanels.selectedModelRowsOf(viewPanel);

        Utils.buildDiagram(buttonBdo, baseViewModel, selectedRows, titleSuffix);
      });

      this.add(button);
    }

    for (EditorSubclass<Object, Object, AbstractCmdPanel> subPanel : this.editorSubPanels) {
      try {
        AbstractCmdPanel subCmdPanel = subPanel.getValue();

        if (subCmdPanel == null) {
          continue;
        }

        // Sub-panels that are not Configurable receive their class configuration as a JSON string
        // through parseParams; Configurable ones skip this step.
        if (!(subCmdPanel instanceof Configurable)) {
          subCmdPanel.parseParams(subPanel.getClassConfig().getAsString());
        }

        // Adding comes before setViewPanel and init, so the sub-panel is already in this container
        // when its own init runs.
        this.add(subCmdPanel);

        subCmdPanel.setViewPanel(this.getViewPanel());
        subCmdPanel.init();
      } catch (ConfigurationException exc) {
        // Rethrows unchecked, which stops init before any remaining sub-panels are added.
        throw new IllegalStateException(exc);
      }
    }
  }

  @Override
  public void configure(JsonElement config, Object context, Object editContext, ConfigEditor<?> configEditor) {
    // An editor passed in takes precedence; otherwise this panel's own editor is built on demand.
    final ConfigEditor<?> editor = (configEditor != null) ? configEditor : this.getConfigEditor(context, editContext);
    editor.setConfig(config);
  }

  public ConfigEditor<?> getConfigEditor(Object context, Object editContext) {
    if (this.configEditor == null) {
      this.configEditor = new EditorMap<>();

      EditorFactory<ButtonEditor> factoryButtons = ButtonEditor::new;
      this.editorButtons = new EditorList<>(factoryButtons);
      this.configEditor.addOption("buttons", this.editorButtons, false);

      // The factory captures context and editContext from the first call only; later calls with
      // other contexts reuse the cached editor.
      final EditorFactory<EditorSubclass<Object, Object, AbstractCmdPanel>> factorySubPanels = () -> new EditorSubclass<>(context, editContext, AbstractCmdPanel.class, "Panels", "The sub-panels of this command panel.");
      this.editorSubPanels = new EditorList<>(factorySubPanels);
      this.configEditor.addOption("subPanels", this.editorSubPanels, true);
    }

    return this.configEditor;
  }

}
