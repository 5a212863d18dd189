/*
 * Writes one protocol file per selected sampling row, filling a PNProtokollForm from the master
 * row and from the measurement rows of the GW_MESSWERT_GUETE detail panel. initRun saves and
 * clears the table selection, because writeToForm selects each row in turn to bring up its
 * measurements. finished restores that selection. body takes one progress step per row and runs
 * handleRow through invokeAndWait. handleRow builds a unique file-name tag, writes the file and
 * records it, so finished can open the single file or else its folder.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.util.FWDateTime;
import de.priletia.uis.xfw.gui.aktivitaet.StandardAktivitaet;
import de.priletia.uis.xfw.util.DocumentViewer;
import de.priletia.uis.xfw.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.TableModels;

public class PNProtokollExportAktivitaet extends StandardAktivitaet implements MWConstants {

	private final ViewPanel mViewPanel;
	private final ViewModel mModel;
	private final int[] mSelectedRows;
	private final File mFile;
	private final JTable mProbenahmeTable;
	private final ViewModel mMesswertGueteVM;
	
	/**
	 * Tags already used in this run, so that two rows with equal data still get different file
	 * names.
	 */
	private final HashSet<String> mNameTags = new HashSet<String>();
	private final List<File> mFiles = new ArrayList<File>();

	public PNProtokollExportAktivitaet(ViewPanel viewPanel, int[] selectedRows, File file) {
		super("Dateien erstellen");
		mViewPanel = viewPanel;
		mModel = viewPanel.getViewModel();
		// Construction fails at once if the panel has no JTable.
		mProbenahmeTable = viewPanel.getOptionalJTable().orElseThrow();
		mMesswertGueteVM = viewPanel.getDetailPanel("GW_MESSWERT_GUETE").getViewModel();
		mSelectedRows = selectedRows;
		mFile = file;
	}

	@Override
	public void initRun() {
		super.initRun();
		mViewPanel.saveSelection();
		mViewPanel.clearSelection();
	}
	
	@Override
	protected boolean body() throws Exception {
		setNumberOfSteps(mSelectedRows.length);
		for (int row: mSelectedRows) {
			step();
			// Each row completes before the next step starts, and an abort is honoured only
			// between rows.
			invokeAndWait(() -> handleRow(row));
			if (wasAborted())
				return false;
		}
		return true;
	}
	
	@Override
	protected void finished() {
		mViewPanel.restoreSelection();
		super.finished();
		if (wasSuccessful()) {
			final int type = JOptionPane.INFORMATION_MESSAGE;
			Object message = "Die Aktion wurde erfolgreich beendet.\n";
			final File fileToOpen;
			// With exactly one file the file itself is opened; with none or several, the folder of
			// the chosen target file is opened.
			if (mFiles.size() == 1) 
				fileToOpen = mFiles.get(0);
			else
				fileToOpen = mFile.getParentFile();
			DocumentViewer.showExportFinishDialog( getCallerWindow(), message, type, fileToOpen );
		}
	}

	private void handleRow(final int viewRowIndex) throws IOException {
		// Selected indices are view indices, so they are converted for model reads, but
		// viewRowIndex is kept for reselecting the row in writeToForm.
		final int row = mProbenahmeTable.convertRowIndexToModel( viewRowIndex );
		final ViewModel model = mModel;
		final String gwNrText = (String) TableModels.getValueAt( model, row, "GW_NR_TEXT" );
		final Date zeitpunkt = (Date) TableModels.getValueAt( model, row, "PROBENAHME_ZEITPUNKT" );
		final String laborName = XCNFUtil.getRenderedText( model, row, TableModels.findColumn( model, "UNTERS_LABOR_NR" ) );
		final String nameTag = constructFileNameTag(gwNrText, zeitpunkt, laborName, mNameTags);
		final File exportFile = FileUtils.ensureNameTag( mFile, "_" + nameTag );
		
		// The file is recorded only after write returns; if it throws, the exception ends the run
		// and the file is not listed.
		PNProtokollForm.write(exportFile, form -> writeToForm(form, viewRowIndex, row));
		mFiles.add(exportFile);
	}

	private void writeToForm(final PNProtokollForm form, final int viewRowIndex, final int row) throws IOException {
		final ViewModel model = mModel;

		// basic data
		final String gwNrText = (String) TableModels.getValueAt( model, row, "GW_NR_TEXT" );
		final Date zeitpunkt = (Date) TableModels.getValueAt( model, row, "PROBENAHME_ZEITPUNKT" );
		final String laborName = XCNFUtil.getRenderedText( model, row, TableModels.findColumn( model, "UNTERS_LABOR_NR" ) );
		form.setGwNummer( gwNrText );
		form.setMessstellenBezeichnung( (String) TableModels.getValueAt( model, row, "LANGNAME" ) );
		form.setBearbeitungsNrLabor( (String) TableModels.getValueAt( model, row, "BEARB_NR_LABOR" ) );
		form.setLaborName( laborName );
		form.setZeitpunkt( zeitpunkt );
		
		// classifications
		form.setAnlassID( (Integer) TableModels.getValueAt( model, row, "ANLASS_NR" ) );
		form.setArtID( (Integer) TableModels.getValueAt( model, row, "ART_NR" ) );
		form.setEntnahmegeraetID( (Integer) TableModels.getValueAt( model, row, "ENTNAHMEGERAET_NR" ) );
		form.setMaterialLeitungID( (Integer) TableModels.getValueAt( model, row, "MATERIAL_LEITUNG_NR" ) );

		// tape measurements
		form.setWSPbeiEntnahme( (Number) TableModels.getValueAt( model, row, "WSP_BEI_ENTNAHME" ) );
		form.setEntnahmetiefe( (Number) TableModels.getValueAt( model, row, "ENTNAHMETIEFE" ) );
		form.setEntnahmeBezugspunkt( (Integer) TableModels.getValueAt( model, row, "BEZUGSPUNKT" ) );
		form.setSohltiefe( (Number) TableModels.getValueAt( model, row, "SOHLTIEFE" ) );
		form.setRuhewasserspiegel( (Number) TableModels.getValueAt( model, row, "RUHEWASSERSPIEGEL" ) );
		// Absenkung is WSP_BEI_ENTNAHME minus RUHEWASSERSPIEGEL, for example 12.5 - 10.0 = 2.5, or
		// null when either is missing.
		form.setAbsenkung( getDifference( model, row, "WSP_BEI_ENTNAHME", "RUHEWASSERSPIEGEL" ) );

		// additional data
		form.setAufbereitungID( (Integer) TableModels.getValueAt( model, row, "AUFBEREITUNG_NR" ) );
		form.setBemerkung( (String) TableModels.getValueAt( model, row, "BEMERKUNG" ) );
		
		// extraction / pumping
		final Integer pumpdauerHours = (Integer) TableModels.getValueAt( model, row, "PUMPDAUER_HH" );
		final Integer pumpdauerMins = (Integer) TableModels.getValueAt( model, row, "PUMPDAUER_MM" );
		form.setPumpdauer( pumpdauerHours, pumpdauerMins );
		final Boolean dauerbetrieb = (Boolean) TableModels.getValueAt( model, row, "PUMPE_DAUERBETRIEB" );
		form.setPumpeDauerbetrieb( dauerbetrieb );
		final Number abpumpvolumen = (Number) TableModels.getValueAt( model, row, "VOR_PN_ABGEPUMPTE_MENGE" );
		form.setAbpumpvolumenVorPN( abpumpvolumen );
		
		// flow rate
		final Boolean nichtFeststellbar = (Boolean) TableModels.getValueAt( model, row, "ABPUMP_QS_NICHT_FESTSTELLBAR" );
		form.setAbpumpQSNichtFeststellbar( nichtFeststellbar );
		final Number foerderstromSchuettung = (Number) TableModels.getValueAt( model, row, "FOERDERSTROM" );
		// With no pump hours, no pump minutes, no volume, and continuous operation not set to TRUE
		// (null counts as not set), FOERDERSTROM is treated as a spring discharge. It is written
		// only when it is not marked undeterminable. Any pumping datum sends it to setFoerderstrom
		// instead.
		if ( pumpdauerHours == null && pumpdauerMins == null && !Boolean.TRUE.equals(dauerbetrieb) && abpumpvolumen == null ) { // Quellschuettung
			if (!Boolean.TRUE.equals( nichtFeststellbar ))
				form.setQuellschuettung( foerderstromSchuettung );
		} else { // Entnahmen oder Pumpversuche
			form.setFoerderstrom( foerderstromSchuettung );
		}

		// chemical data
		mProbenahmeTable.setRowSelectionInterval( viewRowIndex, viewRowIndex );
		mMesswertGueteVM.setMasterRows();
		mMesswertGueteVM.refresh();
		final int numberMW = mMesswertGueteVM.getRowCount();
		for (int mwRow=0; mwRow<numberMW; mwRow++) {
			handleMesswertRow( mMesswertGueteVM, mwRow, form ); 
		}
	}

	/**
	 * Skips rows that lack a parameter or that the form does not support. A value is converted
	 * only when value, expected dimension and actual dimension are all present and differ. If no
	 * conversion exists, the original value is written with its own dimension.
	 */
	private void handleMesswertRow(final ViewModel model, final int row, final PNProtokollForm form) throws IOException {
		final Integer paramID = (Integer) TableModels.getValueAt( model, row, "PARAMETER_NR" );

		if ( paramID == null || !form.supportsMesswert(paramID) )
			return;

		final Integer expectedDimID = form.getDimensionFor(paramID);
		Integer dimID = (Integer) TableModels.getValueAt( model, row, "DIMENSION_NR" );
		
		Number wert = (Number) TableModels.getValueAt( model, row, "MESSWERT" );
		if ( wert != null && expectedDimID != null && dimID != null
			 && !expectedDimID.equals( dimID ) ) {
			final Number newValue = adaptWert( wert.doubleValue(), dimID, expectedDimID );
			if ( newValue != null ) {
				wert = newValue;
	 			dimID = expectedDimID;
			}
		}
		final String beiwert = (String) TableModels.getValueAt( model, row, "TEXT" );
		form.setMesswert( paramID, wert, beiwert, dimID );
	}

	private static Number getDifference(final ViewModel model, final int row, final String colA, final String colB) {
		final Number valA = (Number) TableModels.getValueAt( model, row, colA );
		final Number valB = (Number) TableModels.getValueAt( model, row, colB );
		return valA != null && valB != null ? valA.doubleValue() - valB.doubleValue() : null;
	}

	/**
	 * Converts only between dimension ids 28 and 26 with a factor of 100, so 0.5 under 28 becomes
	 * 50 under 26. Any other differing pair returns null.
	 */
	private static Number adaptWert(final double value, final int dimID, final int targetDimID) {
		if ( dimID == targetDimID )
			return value;
		if ( dimID == 28 && targetDimID == 26 )
			return value * 100.0;
		if ( dimID == 26 && targetDimID == 28 )
			return value / 100.0;
		return null;
	}

	/**
	 * Joins the non-empty parts with '-' and passes the result through makeValidName. If that name
	 * is empty or already taken, it appends -1, -2 and so on. For example, an unchanged name
	 * "7-LabA" that is already used becomes "7-LabA-1", and an empty name becomes "-1".
	 */
	private static String constructFileNameTag(String gwNrText, Date zeitpunkt, String labor, Set<String> nameTags) {
		final char sep = '-';
		final StringBuilder sb = new StringBuilder();
		if (gwNrText != null && !gwNrText.isEmpty())
			sb.append(gwNrText).append(sep);
		if (labor != null && !labor.isEmpty())
			sb.append(labor).append(sep);
		if (zeitpunkt != null)
			sb.append( FWDateTime.wrap(zeitpunkt) ).append(sep);
		// Every appended part ends with the separator, so only the final trailing '-' is cut.
		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);
		String resultingTag;
		{
			final String suggestedCoreName = FileUtils.makeValidName( sb.toString(), sep );
			String prefix = suggestedCoreName;
			int counter = 1;
			for ( resultingTag = prefix; resultingTag.isEmpty() || nameTags.contains(resultingTag); prefix = suggestedCoreName + sep, resultingTag = prefix + counter++ );
		}
		// Recorded so that later rows in the same run avoid this tag.
		nameTags.add(resultingTag);
		return resultingTag;
	}

}
