/*
 * Shows a dialog that searches bank institutes by place name and hands back the row the user
 * picks. A search field and button sit at the top, the result table in the centre and a bold hit
 * count at the bottom. Pressing Enter in the field or clicking the button runs one database query,
 * whose results replace the table contents. A double click or OK stores the selected institute and
 * disposes the dialog, while Cancel only disposes it. The caller reads `getSelectedKreditinstitut`
 * after the dialog has closed.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Kreditinstitut;
import de.priletia.uis.fw.gui.AbstractInputDialog;
import de.priletia.uis.fw.gui.Functions;
import de.priletia.uis.fw.gui.LabeledPairLayout;
import de.priletia.uis.fw.gui.TextInputField;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

@Deprecated(forRemoval = true, since = "2022")
public class KreditinstitutStandardSucheDialog extends AbstractInputDialog
{
  private static final long serialVersionUID = -5403952449483899883L;
  private final KreditinstitutStandardTable resultTable;
  private final TextInputField ortField;
  private Kreditinstitut selectedKreditinstitut;
  private final JLabel anzahlLabel = new JLabel();

  public KreditinstitutStandardSucheDialog(Frame einFrame, boolean modal)
  {
    super(einFrame, "Bankleitzahl suchen", modal, (byte) 3,
        true);

    JPanel pane = new JPanel(new BorderLayout());

    JPanel searchPane = new JPanel(new LabeledPairLayout(-1));
    searchPane.add(new JLabel("Ort:"), "label");
    JPanel ortInputPanel = new JPanel(new LabeledPairLayout(-1));
    ortField = new TextInputField(35);
    ortInputPanel.add(ortField, "label");
    JButton sucheButton = new JButton("Jetzt suchen");
    ortInputPanel.add(sucheButton, "field");
    searchPane.add(ortInputPanel, "field");
    pane.add(searchPane, BorderLayout.NORTH);

    resultTable = new KreditinstitutStandardTable();
    JScrollPane resultPane = new JScrollPane(resultTable);
    pane.add(resultPane, BorderLayout.CENTER);

    JPanel statusPanel = new JPanel(new BorderLayout());
    statusPanel.setBorder(BorderFactory.createEmptyBorder(7, 0, 0, 0));
    statusPanel.add(anzahlLabel, BorderLayout.WEST);
    anzahlLabel.setFont(anzahlLabel.getFont().deriveFont(Font.BOLD));
    pane.add(statusPanel, BorderLayout.SOUTH);

    setContent(pane);
    setResizable(true);

    // Enter in the text field is routed through the button's `doClick`, so both ways of starting a
    // search run the same `sucheClicked` listener.
    ortField.addActionListener((ActionEvent e) -> {
      sucheButton.doClick();
    });

    sucheButton.addActionListener(this::sucheClicked);

    resultTable.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // A single click only selects a row; a second click on the same press sequence accepts it,
        // just like OK.
        if (e.getClickCount() == 2)
        {
          okClicked();
        }
      }
    });
  }

  protected void sucheClicked(ActionEvent e)
  {
    // The wait cursor is reset in the finally block, so an exception from the query still restores
    // the normal cursor.
    Functions.mouseWait(this);
    try
    {
      String ort = ortField.getText();
      // The input is trimmed and lowercased to match `lower(ORTSNAME)`; for example " Köln "
      // becomes "köln" and matches any place name containing it in any case. Null or blank input
      // yields `'%%'`, which lists every institute with a non-null place name.
      ort = (ort == null) ? "" : ort.trim().toLowerCase();
      // Hochkommata verdoppeln, damit die Eingabe im SQL-Literal bleibt
      String clause = "WHERE lower(ORTSNAME) like '%" + ort.replace("'", "''") + "%'";
      Vector<Kreditinstitut> v = Kreditinstitut.retrieveAll(clause);
      resultTable.setKreditinstitute(v);
      anzahlLabel.setText("Anzahl gefundener Einträge: " + v.size());
    }
    finally
    {
      Functions.mouseDefault(this);
    }
  }

  /**
   * @see de.priletia.uis.fw.gui.AbstractInputDialog#okClicked()
   */
  @Override
  public void okClicked()
  {
    // This is null when no row is selected, so OK without a selection closes the dialog with no
    // result.
    selectedKreditinstitut = resultTable.getSelectedKreditinstitut();
    dispose();
  }

  /**
   * @see de.priletia.uis.fw.gui.AbstractInputDialog#cancelClicked()
   */
  @Override
  public void cancelClicked()
  {
    dispose();
  }

  /**
   * This returns null after Cancel, or when OK ran without a selected row.
   */
  public Kreditinstitut getSelectedKreditinstitut()
  {
    return selectedKreditinstitut;
  }
}
