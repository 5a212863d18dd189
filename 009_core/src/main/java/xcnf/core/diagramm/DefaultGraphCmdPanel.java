/*
 * Command bar for a graph view with a combo box choosing how several graphs are combined, plus
 * zoom-to-selection, zoom-reset and extract buttons. Every control forwards to a GraphMaskPane.
 * parseParams must supply that pane before any control is used, and init must run before setMerge,
 * because init creates the combo box and lays all controls out in one GridBagLayout row.
 */
package xcnf.core.diagramm;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.swing.XJButton;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class DefaultGraphCmdPanel extends AbstractCmdPanel {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(DefaultGraphCmdPanel.class);

  private static final int BUTTON_PADDING = 2;

  /**
   * Target of every action listener; it stays null until parseParams receives a GraphMaskPane.
   */
  private GraphMaskPane graphMaskPane;

  private final JButton selectionButton = new XJButton("Auf Auswahl zoomen");
  private final JButton resetButton = new XJButton("Zoom zurücksetzten");
  private final JButton extractButton = new XJButton("⤴");

  /**
   * Created in init, so setMerge fails if called earlier.
   */
  private JComboBox<Multiple> mergeBox;

  @Override
  public void parseParams(Object params) {
    // A GraphMaskPane is consumed here and returns early; any other parameter goes to the
    // superclass.
    if (params instanceof GraphMaskPane) {
      this.graphMaskPane = (GraphMaskPane) params;

      this.setButtonsVisability(this.graphMaskPane);

      return;
    }

    super.parseParams(params);
  }

  private void setButtonsVisability(GraphMaskPane graphMaskPane) {
    // Each button shows unless the pane asks to hide it; this runs only in parseParams, so it
    // reflects the pane's answers at that moment.
    this.selectionButton.setVisible(!graphMaskPane.hideSelectionButton());
    this.resetButton.setVisible(!graphMaskPane.hideResetButton());
    this.extractButton.setVisible(!graphMaskPane.hideExtractButton());
  }

  @Override
  public void init() {
    this.setLayout(new GridBagLayout());

    this.mergeBox = new JComboBox<>(new Multiple[]{
      Multiple.NO_COMBINE,
      Multiple.MULTI_DIAGRAMM,
      Multiple.MULTI_CURVE
    });

    // The default is selected before the listener is added, so this setSelectedItem does not call
    // setMergeGraphs on a pane that may still be unset.
    this.mergeBox.setSelectedItem(Multiple.MULTI_DIAGRAMM);
    this.mergeBox.addActionListener(this::jCheckboxMergeActionPerformed);

    GridBagConstraints gridBagConstraints = new GridBagConstraints();

    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, DefaultGraphCmdPanel.BUTTON_PADDING, 0, DefaultGraphCmdPanel.BUTTON_PADDING);
    // Only the combo cell takes spare width; with the LINE_END anchor this pushes the whole row of
    // controls to the trailing edge.
    gridBagConstraints.weightx = 1;
    this.add(mergeBox, gridBagConstraints);

    this.selectionButton.addActionListener(this::jButtonSelectionActionPerformed);
    // Each component gets fresh constraints with default relative grid position, so it lands in
    // the next column of the same row.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, DefaultGraphCmdPanel.BUTTON_PADDING, 0, DefaultGraphCmdPanel.BUTTON_PADDING);
    this.add(this.selectionButton, gridBagConstraints);

    this.resetButton.addActionListener(this::jButtonGesamtActionPerformed);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, DefaultGraphCmdPanel.BUTTON_PADDING, 0, DefaultGraphCmdPanel.BUTTON_PADDING);
    this.add(this.resetButton, gridBagConstraints);

    this.extractButton.addActionListener(this::jButtonExtractGraphActionPerformed);
    gridBagConstraints = new GridBagConstraints();
    // The last control gets no trailing inset, so it sits flush with the panel edge.
    gridBagConstraints.insets = new Insets(0, DefaultGraphCmdPanel.BUTTON_PADDING, 0, 0);
    this.add(this.extractButton, gridBagConstraints);
  }

  /**
   * JComboBox.setSelectedItem fires the action event, so this also forwards the value to the graph
   * pane through the listener.
   */
  public void setMerge(Multiple merge) {
    this.mergeBox.setSelectedItem(merge);
  }

  private void jButtonExtractGraphActionPerformed(ActionEvent evt) {
    DefaultGraphCmdPanel.logger.trace("Pushing graph to external frame for action {}.", evt.getActionCommand());
    this.graphMaskPane.pushGraphToFrame();
  }

  private void jButtonGesamtActionPerformed(ActionEvent evt) {
    DefaultGraphCmdPanel.logger.trace("Resetting zoom for action {}.", evt.getActionCommand());
    this.graphMaskPane.resetZoom();
  }

  private void jButtonSelectionActionPerformed(ActionEvent evt) {
    DefaultGraphCmdPanel.logger.trace("Resetting zoom to selection for action {}.", evt.getActionCommand());
    this.graphMaskPane.zoomToSelection();
  }

  private void jCheckboxMergeActionPerformed(ActionEvent evt) {
    DefaultGraphCmdPanel.logger.trace("Changing merge setting to {} for action {}.", this.mergeBox.getSelectedItem(), evt.getActionCommand());
    // Reading through the model at the selected index yields a typed Multiple without a cast.
    this.graphMaskPane.setMergeGraphs(this.mergeBox.getModel().getElementAt(this.mergeBox.getSelectedIndex()));
  }
}
