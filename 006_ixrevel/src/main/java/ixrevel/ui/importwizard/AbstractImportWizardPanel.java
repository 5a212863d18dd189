package ixrevel.ui.importwizard;

import com.google.common.base.Strings;

import info.clearthought.layout.TableLayout;

import ixrevel.ui.swing.Separator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import jwizardcomponent.RetraceableJWizardPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A wizard panel which looks roughly like
 * 
 * <pre>
 *  --------------------
 * | Banner pane        |
 * |--------------------|
 * | Wizard pane        |
 * |                    |
 * |                    |
 *  --------------------
 * </pre>
 * 
 */
public abstract class AbstractImportWizardPanel extends RetraceableJWizardPanel {

	private static final long serialVersionUID = 1L;

	protected static final String FINISH_BUTTON_TOOL_TIP_TEXT_ABBREVIATION = "Profil-Einstellungen unver\u00e4ndert"
			+ " \u00fcbernehmen und direkt zum letzten Schritt Einlesen wechseln.";

	/** The margin on the top of the header label */
	protected static final int BORDER_TOP = 7;
	/** The margin on the left of the header label */
	protected static final int BORDER_LEFT = 5;

	protected final transient Logger logger = LoggerFactory.getLogger(getClass());

	protected JPanel headerPane;
	protected JLabel bannerTitle;
	protected JLabel bannerText;
	protected JPanel wizardPane;

	/**
	 * Create a new RetraceableJWizardPanel with a header split by a single line.
	 */
	protected AbstractImportWizardPanel(ImportWizardComponents wizardComponents) {
		this(wizardComponents, null);
	}

	protected AbstractImportWizardPanel(ImportWizardComponents wizardComponents, String title) {
		super(wizardComponents, title);

		//
		// Banner pane
		//
		bannerTitle = new JLabel("Your banner title goes here.");
		Font defaultFont = bannerTitle.getFont();
		// Only one of the two labels is changed, depending on the default font, so the title
		// always ends up bold and the text plain.
		if(defaultFont.isPlain()) {
			bannerTitle.setFont(defaultFont.deriveFont(Font.BOLD));
		}

		bannerText = new JLabel("Your banner text goes here.");
		if(defaultFont.isBold()) {
			bannerText.setFont(defaultFont.deriveFont(Font.PLAIN));
		}

		// Two columns (a fixed indent, then the rest) and four rows: title, a gap, the text, and
		// filler; the title spans both columns and the text starts in the second one.
		double[][] bannersizes = { { BORDER_TOP, TableLayout.FILL }, //
				{ TableLayout.PREFERRED, //
						BORDER_LEFT, // Abstand in Bezug auf den Titel
						TableLayout.PREFERRED, // Texteinrückung in Bezug auf den Titel
						TableLayout.FILL // Für den Abstand
				} };

		headerPane = new JPanel(new TableLayout(bannersizes));
		headerPane.setBorder(BorderFactory.createEmptyBorder(BORDER_LEFT, BORDER_LEFT, BORDER_LEFT, BORDER_LEFT)); // margins around painting area
		headerPane.setBackground(Color.WHITE);
		headerPane.add(bannerTitle, "0,0,1,0");
		headerPane.add(bannerText, "1,2");

		//
		// Wizard pane
		//
		wizardPane = new JPanel();
		// Adds 7 pixels to the top and left edges, for example 12 = 5 + 7.
		wizardPane.setBorder(BorderFactory.createEmptyBorder(BORDER_LEFT + 7, BORDER_LEFT + 7, 7, BORDER_LEFT));

		// Rows: a fixed 50-pixel banner, the separator at its preferred height, and the wizard
		// pane taking the remaining space.
		double[][] bodysizes = { { TableLayout.FILL },
				{ 50, // Höhe des Banners
						TableLayout.PREFERRED, // Abstandshalter
						TableLayout.FILL } };

		// add components to layout
		setLayout(new TableLayout(bodysizes));
		add(headerPane, "0,0");
		add(new JSeparator(), "0,1");
		add(wizardPane, "0,2");
	}

	@Override
	public final Component add(Component component) {
		return super.add(component);
	}

	@Override
	public final void setLayout(LayoutManager manager) {
		super.setLayout(manager);
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	}

	void setBannerTitle(String title) {
		bannerTitle.setText(title);
	}

	void setBannerText(String text) {
		bannerText.setText(text);
	}

	JPanel getWizardPane() {
		return wizardPane;
	}

	/**
	 * If you leave the current wizard panel by cancelling, do nothing.
	 */
	public void cancelling() throws ImportWizardStateChangeExcpetion {
		// do nothing
	}

	/**
	 * If you leave the current wizard panel by finishing, then directly switch to read preview wizard panel.
	 */
	public void finishing() throws ImportWizardStateChangeExcpetion {
		// On success this switches panels itself; the exception that follows is thrown in every
		// case, so callers never carry on with their own finish handling.
		switchDirectlyToReadWizardPanel();
		/*
		 * Make a hop using an exception to clean the call stack.
		 */
		throw new ImportWizardStateChangeExcpetion();
	}

	protected static String ensureProperty(Properties properties, String key, String defaultValue) {
		// Uses containsKey, so a key that is already there keeps its value even when that value is
		// empty.
		if(!properties.containsKey(key)) {
			properties.setProperty(key, defaultValue);
			return defaultValue;
		}
		return properties.getProperty(key);
	}

	protected void toggleDirectSwitchToReadWizardPanel() {
		setFinishButtonEnabled(isDirectSwitchToReadWizardPanelFeasible());
	}

	/**
	 * @return {@code true} if a profile with a title is selected and the current settings do not differ from it,
	 *         {@code false} otherwise.
	 */
	private boolean isDirectSwitchToReadWizardPanelFeasible() {
		ImportWizardComponents importWizardComponents = getImportWizardComponents();

		Profile importProfile = importWizardComponents.getProfile();
		// Direct switching requires a selected profile with a non-empty title whose settings equal
		// the current properties.
		return importProfile != null && !Strings.isNullOrEmpty(importProfile.getTitle()) // Property Profile.Parameter.TITLE exists
				&& !Profiles.isModified(importProfile, importWizardComponents.getProperties(), true);  // included Profile.Parameter.TITLE
	}

	private void switchDirectlyToReadWizardPanel() {
		ImportWizardComponents importWizardComponents = getImportWizardComponents();

		// Try to set up the input data format factory if not already set (perhaps the user has not entered the information to this or go back).
		if(importWizardComponents.getInputDataFormatFactory() == null) {
			importWizardComponents.setInputDataFormatFactory(InputDataFormatFactories.newInputDataFormatFactory(importWizardComponents));
		}
		// Present the user the current configuration.
		ImportWizardPreviewTableModelChain previewTableModel = ImportWizardPreviewTableModelChain.from(importWizardComponents.getProperties(),
				importWizardComponents.getWizard());
		try {
			// The preview model is installed and the panel switched only after the data has
			// loaded; on any failure the user stays on the current panel and an error dialog is
			// shown.
			previewTableModel.updateData(importWizardComponents.getInputDataFormatFactory().makeInputDataFormat());
			importWizardComponents.setPreviewTableModel(previewTableModel);
			switchPanel(getWizardPanel(ReadWizardPanel.class));
		} catch(Exception directSwitchFailed) {
			handleException("Fehler beim Wechseln zur Vorschau.", directSwitchFailed);
		}
	}

	protected final <T extends AbstractImportWizardPanel> T getWizardPanel(Class<T> wizardPanelType) {
		return getImportWizardComponents().getWizardPanel(wizardPanelType);
	}

	/**
	 * @return The {@link ImportWizardComponents} of this {@code ImportWizardPanel}.
	 */
	final ImportWizardComponents getImportWizardComponents() {
		// This cast relies on the panel always being built with ImportWizardComponents, as every
		// constructor requires.
		return (ImportWizardComponents)getWizardComponents();
	}

	/**
	 * @return a key listener that runs {@code store} once the user pauses typing for half a second,
	 *         e.g. to store the typed text and rebuild the preview.
	 */
	static KeyAdapter storeOnPause(ActionListener store) {
		Timer enterTimer = new Timer(500, store);
		enterTimer.setRepeats(false);
		return new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent event) {
				enterTimer.restart();
			}
		};
	}

	/**
	 * @return A default separator with all the same margins.
	 */
	static Separator createDefaultSeparator() {
		return new Separator(BorderFactory.createEmptyBorder(7, 0, 7, 0));
	}

	/**
	 * Returns a simple labeled separator. The label is left aligned.
	 * 
	 * <pre>
	 * --------------------------------------------------
	 * | label    |   Separator                         |
	 * --------------------------------------------------
	 * </pre>
	 * 
	 * @param text The text for the label.
	 * 
	 * @return A simple labeled separator.
	 */
	static JPanel createLabeledSeparator(String text) {
		// The trailing space leaves a gap between the label and the separator line.
		JLabel headerLabel = new JLabel(text + " ");
		headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
		headerLabel.setFont(headerLabel.getFont().deriveFont(Font.PLAIN));
		headerLabel.setVerticalAlignment(SwingConstants.BOTTOM);

		JSeparator separator = new JSeparator();

		// The 14-pixel first row holds the separator, which sits at its bottom edge; the label
		// spans both rows and is aligned to the bottom.
		double[][] sizes = { { TableLayout.PREFERRED, TableLayout.FILL },
				{ 14,
						TableLayout.PREFERRED } };
		JPanel panel = new JPanel(new TableLayout(sizes));
		panel.add(headerLabel, "0,0,0,1");
		panel.add(separator, "1,0,f,b");

		return panel;
	}

	protected void handleException(String messageToShow, Exception exceptionToHandle) {
		String title = "Fehler";
		logger.debug(messageToShow, exceptionToHandle);
		JOptionPane.showMessageDialog(this, messageToShow, title, JOptionPane.ERROR_MESSAGE, null);
	}

}
