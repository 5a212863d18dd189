/*
 * A dialog that shows an activity's running state: a bold main status, a detail line, a progress
 * bar and an estimate of the remaining time. Its OK button is relabelled as the abort button and
 * hands the abort to AktivitaetenVerwalter. The public invoke methods can be called from any
 * thread and post the matching private update to the Swing event thread. The bar stays hidden
 * while the progress value is the init marker.
 */
package de.priletia.uis.xfw.gui.aktivitaet;

import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.LabeledPairLayout;
import de.priletia.uis.xfw.gui.window.AppFrame;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public final class AktivitaetLaeuftDialog extends DefaultDialog {

    private static final long serialVersionUID = 4048832596650077417L;
    /**
     * Negative progress markers: PROGRESS_INIT hides the bar and PROGRESS_UNKNOWN makes it
     * indeterminate; values from 0 to PROGRESS_MAX are percentages.
     */
    public static final int PROGRESS_INIT = -2;
    public static final int PROGRESS_UNKNOWN = -1;
    public static final int PROGRESS_MAX = 100;
    private static final String DEF_TITLE = "Aktivität läuft...";
    private static final String TITLE_REMAINING = "geschätzte Restdauer: ca. ";
    private static final String EMPTY_LABEL_TEXT = " ";
    private static final String STD = " Std. ";
    private static final String MIN = " Min. ";
    private static final String SEK = " Sek. ";

    private final Aktivitaet mAktivitaet;
    private final JProgressBar mProgressBar;
    private final JLabel mMainStatus;
    private final JLabel mStatus;
    private final JLabel mRemainingLabel = new JLabel(EMPTY_LABEL_TEXT);

    /**
     * Stays true once a minute value has been shown; it lets the seconds-only text appear later in
     * the run.
     */
    private boolean mMinutesDisplayed;
    /**
     * Once an abort has been asked for, setAbortEnabled can no longer enable the button again.
     */
    private boolean mAborting;

    public AktivitaetLaeuftDialog(Window owner, Aktivitaet aktivitaet, boolean modal) {
        super(owner, DEF_TITLE, modal, (byte) 1, true);
        if (owner == null) {
            setIconImage(AppFrame.getDefaultIconImage());
        }

        getOkButton().setText("Abbrechen");

        JPanel mainPanel = new JPanel(new LabeledPairLayout());

        String name = aktivitaet.toString();
        // A single blank instead of an empty text keeps the label's height in the layout.
        if (name == null || name.length() == 0) {
            name = " ";
        }

        mMainStatus = new JLabel(name);
        Font oldFont = mMainStatus.getFont();
        Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
        mMainStatus.setFont(newFont);
        mainPanel.add(new JLabel(""), "label");
        mainPanel.add(mMainStatus, "field");

        mStatus = new JLabel(EMPTY_LABEL_TEXT);
        mainPanel.add(new JLabel(""), "label");
        mainPanel.add(mStatus, "field");

        mProgressBar = new JProgressBar();
        mProgressBar.setMaximum(PROGRESS_MAX);
        Dimension d = mProgressBar.getPreferredSize();
        // The bar is fixed at 300 px wide and at least 10 px high.
        d.setSize(300, Math.max(10, d.height));
        mProgressBar.setPreferredSize(d);
        mainPanel.add(new JLabel(""), "label");
        mainPanel.add(mProgressBar, "field");

        mainPanel.add(new JLabel(""), "label");
        mainPanel.add(mRemainingLabel, "field");

        setContent(mainPanel);
        pack();

        setLocationRelativeTo(owner);

        mAktivitaet = aktivitaet;

        // Always start with hidden ProgressBar
        mProgressBar.setVisible(false);
    }

    @Override
    public void okClicked() {
        setTitle("Aktivität wird abgebrochen...");
        getOkButton().setEnabled(false);
        mAborting = true;
        // The button stays disabled and the title changes, so a second click cannot abort again.
        AktivitaetenVerwalter.getInstance().abort(mAktivitaet);
    }

    @Override
    public void closeClicked() {
        // Schließen des Dialogs bricht die Aktivität nicht ab
    }

    public void init(String mainStatus, String status, int progressValue, int remainingSeconds) {
        // A null argument keeps the text set in the constructor.
        if (mainStatus != null) {
            mMainStatus.setText(mainStatus);
        }

        if (status != null) {
            mStatus.setText(status);
        }

        setProgressValue(progressValue, remainingSeconds);
    }

    public void setAbortEnabled(boolean val) {
        if (!mAborting) {
            getOkButton().setEnabled(val);
        }
    }

    private void close() {
        setVisible(false);
        dispose();
    }

    private void setMainStatus(String mainStatus, String status) {
        mMainStatus.setText(mainStatus);
        mMainStatus.repaint();

        mStatus.setText(status);
        mStatus.repaint();
    }

    private void setStatus(String text) {
        mStatus.setText(text);
        mStatus.repaint();
    }

    private void setProgressValue(int value, int remainingSeconds) {
        mProgressBar.setIndeterminate(value == PROGRESS_UNKNOWN);
        if (value >= 0) {
            mProgressBar.setValue(value);
        }
        mProgressBar.setVisible(value != PROGRESS_INIT);

        // A negative progress value, whether init or unknown, always clears the remaining-time
        // text.
        String text = formatRemainingSeconds(value < 0 ? -1 : remainingSeconds);
        if (!text.equals(mRemainingLabel.getText())) {
            mRemainingLabel.setText(text);
        }
    }

    private String formatRemainingSeconds(int remainingSeconds) {
        if (remainingSeconds <= 0) {
            return EMPTY_LABEL_TEXT;
        }

        int min = remainingSeconds / 60;
        // Example: 7500 s gives 125 min, which is 2 hours and 5 minutes; the minutes round up to
        // 10, so the text reads 2 Std. 10 Min. A remainder that rounds up to 60 becomes an extra
        // hour.
        if (min > 60) {
            mMinutesDisplayed = true;
            int hours = min / 60;
            min = roundUp(min % 60, 10, 60);
            if (min == 60) {
                hours++;
                return TITLE_REMAINING + hours + STD;
            }
            return TITLE_REMAINING + hours + STD + min + MIN;
        }

        if (min > 2) {
            mMinutesDisplayed = true;
            return TITLE_REMAINING + min + MIN;
        }

        if (min > 0) {
            mMinutesDisplayed = true;
            // Example: 90 s gives 1 min and 30 s; the seconds round up to 40. At 115 s, 55 s
            // rounds up to 60, so the text becomes 2 Min.
            int sec = roundUp(remainingSeconds % 60, 10, 60);
            if (sec == 60) {
                min++;
                return TITLE_REMAINING + min + MIN;
            }
            return TITLE_REMAINING + min + MIN + sec + SEK;
        }

        // Below one minute, the text is shown only if minutes were displayed earlier or more than
        // 30 s remain; below 10 s it is always blank; 25 s shows as 30 Sek.
        if (remainingSeconds > 30) {
            mMinutesDisplayed = true;
        }

        if (!mMinutesDisplayed) {
            return EMPTY_LABEL_TEXT;
        }

        if (remainingSeconds < 10) {
            return EMPTY_LABEL_TEXT;
        }

        int sec = roundUp(remainingSeconds, 10, 60);
        return TITLE_REMAINING + sec + SEK;
    }

    private int roundUp(int arg, int by, int max) {
        // This always moves up to the next multiple, even from a multiple (20 becomes 30), and is
        // capped at max.
        return Math.min(max, (arg / by + 1) * by);
    }

    public void invokeClose() {
        SwingUtilities.invokeLater(() -> {
            close();
        });
    }

    public void invokeSetMainStatus(String mainStatus, String status) {
        SwingUtilities.invokeLater(() -> {
            setMainStatus(mainStatus, status);
        });
    }

    public void invokeSetStatus(String text) {
        SwingUtilities.invokeLater(() -> {
            setStatus(text);
        });
    }

    public void invokeSetAbortEnabled(boolean val) {
        SwingUtilities.invokeLater(() -> {
            setAbortEnabled(val);
        });
    }

    public void invokeSetProgressValue(int val, int remainingSeconds) {
        SwingUtilities.invokeLater(() -> {
            setProgressValue(val, remainingSeconds);
        });
    }
}
