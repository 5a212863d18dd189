package xcnf.core.view.form;

import java.awt.Color;

import javax.swing.JComponent;

import xcnf.core.view.column.Modifier;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.CriteriaSaveModel;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.table.DataModel;

/**
 * Interface für die Darstellung eines Eingabemaskenelements
 *
 */
public interface MaskItem {

	/**
	 * Setzt Parameter für diese Maskenkomponente
	 * 
	 * @param params
	 *            Parameter als Text ohne Trennzeichen
	 */
	default void setParams(final String params) {
	}

	/**
	 * Setzt Model in dem der Wert steht
	 * 
	 * @param data
	 *            enthält die Daten
	 * @param column
	 *            Index der Spalte
	 */
	void setModel(DataModel data, int column);

	/**
	 * Setzt den Container für Dialoge
	 * 
	 * @param panel
	 *            Komponente für Anzeige von Dialogen
	 */
	void setSelectDialogPanel(SelectDialogPanel panel);

	/**
	 * Setzt Farbe für bearbeitbare Felder
	 * 
	 * @param color
	 *            Farbe für bearbeitbare Felder
	 * @see java.awt.Color
	 */
	void setEditColor(Color color);

	/**
	 * Liefert eine zu Komponente gehörende Ueberschrift
	 * 
	 * @return Label-Komponente
	 */
	JComponent getLabel();

	/**
	 * Liefert die Feldkomponente
	 * 
	 * @return Feldkomponente
	 */
	MaskField getMaskField();

	/**
	 * Defaults to the Swing component of the mask field, so implementations normally need to
	 * supply only getMaskField.
	 */
	default JComponent getField() {
		return getMaskField().getComponent();
	}

	/**
	 * Liefert die Anzahl an Zeilen die die Komponente belegen soll
	 * 
	 * @return 0 oder kleiner wenn automatische Berechnung ausreicht, ansonten
	 *         Anzahl 1..x.
	 */
	int getLines();

	/**
	 * Lädt den Feldwert aus dem Model
	 * 
	 * @param row
	 *            Index der Zeile in der Tabelle mit Formulardaten
	 */
	void loadValue(int row);

	/**
	 * Liefert true wenn kein Inhalt
	 * 
	 * @return true wenn kein Inhalt
	 */
	boolean isEmpty(int row);

	/**
	 * Löscht den Inhalt
	 */
	void clearValue();

	/**
	 * Sibling of clearValue. This interface does not define how the two differ; see the
	 * implementations.
	 */
	void clearItem();

	/**
	 * Liefert den Index der Spalte
	 * 
	 * @return index der Zielspalte
	 */
	int getColumn();

	/**
	 * Liefert das Daten-Model
	 * 
	 * @return model daten
	 */
	DataModel getDataModel();

	/**
	 * Lädt die Auswahlkriterien in die Eingabezeile
	 * 
	 * @param savedCriteria
	 *            anzuwendende Kriterien
	 */
	void loadCriteria(CriteriaSaveModel savedCriteria);

	/**
	 * Sichert die eingegebenen Kriterien
	 * 
	 * @param savedCriteria
	 *            zu sichernde Kriterien
	 * @param dataSessionId
	 *            session id
	 */
	void saveCriteria(CriteriaSaveModel savedCriteria, long dataSessionId);

	/**
	 * Legt den Kontrollmodus fest
	 * 
	 * @param enabled
	 *            true bewirkt enabled = false
	 */
	default void setMode(boolean enabled, boolean negated, Modifier modifier) {
	}

	/**
	 * Does nothing by default. Items that keep a mode can reapply it here.
	 */
	default void reloadMode() {
	}

	/**
	 * Setzt den Darstellungsmodus
	 * 
	 * @param selectMode
	 *            Darstellungsmodus
	 */
	default void setSelectMode(boolean selectMode) {
	}

	/**
	 * Verschiebt den Fokus auf dieses Element
	 */
	void setFocus();

	/**
	 * macht ausgewählten aktiven Button nicht bearbeitbar
	 */
	default void setReadOnly() {
	}

}
