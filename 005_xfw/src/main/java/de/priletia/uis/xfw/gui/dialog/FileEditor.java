/*
 * Loads a file's whole text into an editable text area and shows it in a dialog with a save button
 * and a close button. The constructor reads the file before it builds the GUI, and it makes the
 * dialog visible itself, so creating an instance is all a caller does. The save button writes the
 * text back to the file that was opened, line by line. The dialog closes only when writing
 * succeeds; if it fails, an error is shown and the dialog stays open.
 */
package de.priletia.uis.xfw.gui.dialog;

import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.fw.gui.DefaultDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ein Texteditor für das Bearbeiten von Dateien.
 */
public class FileEditor extends DefaultDialog {
  private static final long         serialVersionUID   = 805667829371162276L;
  private static final Logger       logger             = LoggerFactory.getLogger(FileEditor.class);

  private final JTextArea           editor;

  private final File                selectedFile;

  /**
   * Passes a null format, so the title is just "Datei " followed by the absolute path.
   */
  public FileEditor(final Frame parent, final File file) {
    this(parent, null, file);
  }

  /**
   * With format "CSV" and file /tmp/a.txt the result is "CSV-Datei /tmp/a.txt"; with a null format
   * the prefix and dash are left out. file must not be null, because getAbsolutePath is called on
   * it.
   */
  private static String createTitle(final String format, final File file) {
    final StringBuffer sb = new StringBuffer();
    if (format != null) {
      sb.append(format);
      sb.append("-");
    }
    sb.append("Datei ");
    sb.append(file.getAbsolutePath());

    return sb.toString();
  }

  public FileEditor(final Frame parent, final String format, final File file) {
    super(parent, createTitle(format, file), false, (byte) 0, true);

    // Kept so that the save button writes back to the same file that was read.
    selectedFile = file;

    final StringBuilder sB = new StringBuilder();
    try {
      final FileInputStream istream = new FileInputStream(selectedFile);
      final InputStreamReader reader = new InputStreamReader(istream);
      final BufferedReader breader = new BufferedReader(reader);
      String s = null;
      // readLine strips each line terminator, so every line is ended again with "\n". A file with
      // CRLF endings therefore shows LF only, and the text ends in "\n" whenever the file has any
      // lines.
      while ((s = breader.readLine()) != null) {
        sB.append(s + "\n");
      }
      breader.close();
    } catch (final Exception e) {
      // A read error is only logged; the dialog still opens and shows whatever lines were read
      // before the failure.
      logger.error("", e);
    }

    // The 1x1 rows and columns are only a minimal size; the scroll pane's 650x200 preferred size
    // decides the packed dialog size.
    editor = new JTextArea(sB.toString(), 1, 1);
    final JScrollPane fileScrollPane = new JScrollPane(editor);
    fileScrollPane.setPreferredSize(new Dimension(650, 200));
    fileScrollPane.setViewportBorder(BorderFactory.createLineBorder(Color.black));

    final ButtonPane bPanelInnen = new ButtonPane(0);

    final JButton saveButton = new JButton("Datei speichern");
    bPanelInnen.addButton(saveButton);
    // Passes the field, so saving from the button always targets the opened file.
    saveButton.addActionListener(e -> save(selectedFile));

    final JButton closeButton = new JButton("Schließen");
    bPanelInnen.addButton(closeButton);
    closeButton.addActionListener(e -> closeClicked());

    final JPanel bPanel = new JPanel(new BorderLayout());
    bPanel.add(bPanelInnen, BorderLayout.EAST);

    final JPanel rootPanel = new JPanel(new BorderLayout());
    rootPanel.add(fileScrollPane, BorderLayout.CENTER);
    rootPanel.add(bPanel, BorderLayout.SOUTH);
    setContent(rootPanel);
    setResizable(true);

    pack();
    setLocationRelativeTo(parent);
    // Everything is laid out and packed before this call, so the dialog opens at its full measured
    // size.
    setVisible(true);
  }

  /**
   * Writes the text to the given file, which need not be the one that was opened, then closes the
   * dialog; when writing fails, an error is shown and the dialog stays open.
   */
  public void save(final File selectedFile) {
    if (editor == null) {
      return;
    }

    // Opening the stream truncates the file. Try-with-resources closes the writer, which flushes
    // the buffered text, before closeClicked runs.
    try (BufferedWriter bWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(selectedFile)));) {
      final String text = editor.getText();
      // Blank lines are kept; each line ends with the platform line separator.
      for (final String s : text.lines().toList()) {
        bWriter.write(s);
        bWriter.newLine();
      }
    } catch (final Exception e) {
      logger.error("", e);
      // Returning here keeps the dialog and its text open after the message.
      JOptionPane.showMessageDialog(this, "Die Datei konnte nicht gespeichert werden.", getTitle(),
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    closeClicked();
  }

  /**
   * Used both by the close button and after a successful save.
   */
  public void closeClicked() {
    setVisible(false);
    dispose();
  }

}
