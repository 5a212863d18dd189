package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselDarstellung;
import de.priletia.uis.fw.gui.DateEditor;
import de.priletia.uis.fw.util.FWDate;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.Zeitraum;
import de.priletia.uis.xfw.go.ZeitraumException;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.ToolTipCtrl;

import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Allgemeiner Zeilen-Adapter für alle Geschäftsobjekt-Typen.
 *
 * @param <G> Typ des Geschäftsobjekts
 */
public abstract class AbstractGeschaeftsobjektRowAdapter<G extends Geschaeftsobjekt> extends AbstractGeschaeftsobjektViewController<G>
                                                                  implements GeschaeftsobjektRowAdapter<G> {

   /**
    * Fixed at construction; getGeschaeftsobjekt and getObject both return it, and setModel refuses
    * any change.
    */
   private final G mModel;
   private final Object mInitParameter;
   
   private GeschaeftsobjektTableModel<? extends G> mContainer;

   public AbstractGeschaeftsobjektRowAdapter(Geschaeftsobjekt go, Object initParameter) {
      // Unchecked cast: a go of the wrong type is not caught here but only where the result is
      // used as G.
      mModel = (G) go;
      mInitParameter = initParameter;
   }

   
   /**
    * Liefert den vom Konstruktor erhaltenen Parameter.
    * @return Initialisierungsparameter
    */
   public final Object getInitParameter() {
      return mInitParameter;
   }
   
   /**
    * Requires initRowAdapter to have run first; with mContainer still null this throws
    * NullPointerException.
    */
   protected GeschaeftsobjektRowAdapter<G> getMasterRow() {
      return (GeschaeftsobjektRowAdapter<G>)(GeschaeftsobjektRowAdapter)mContainer.getMasterRow();
   }

   /**
    * {@inheritDoc}
    * <br/>Diese Implementierung gibt das im Konstruktor übergebene Geschäftsobjekt zurück!
    */
   @Override
   public final G getGeschaeftsobjekt() {
   	return mModel;
   }
   
   /**
    * {@inheritDoc}
    * <br/>Das Model eines Zeilen-Adapters kann nicht geändert werden; diese Methode
    * wirft immer eine {@link UnsupportedOperationException}.
    */
   @Override
   public final void setModel(G model) {
   	throw new UnsupportedOperationException();
   }

   /**
    * Keine Aktion.
    */
   @Override
   public final void load() {
   	// nichts zu tun, da RowAdapter niemals anders als mit 'model' befüllt wurde!
   }
   
   @Override
   public final void save() {
   }

   /**
    * {@inheritDoc}
    * <br/>
    * Diese Implementierung liefert den DisplayComponent der Geschäftsobjektmenge.
    */
   @Override
   public JComponent getDisplayComponent() {
      // Also depends on getContainer having been set by initRowAdapter; a container without a set
      // view yields null here.
      GeschaeftsobjektSetView<?> view = getContainer().getGOSetView();
      return view == null ? null : view.getDisplayComponent();
   }
   
	@Override
	public final boolean isInputTerminated(StringBuilder candidate) {
		// Validation is delegated to the master row, which decides per object whether it changed
		// and whether it is complete.
		GeschaeftsobjektRowAdapter<G> masterRow = getMasterRow();

		G object = getGeschaeftsobjekt();
		// An unmodified or absent object counts as finished, so only changed rows can block ending
		// the input.
		if (object != null && masterRow.isRowModified(object)) {
			boolean result = masterRow.checkRow(object, candidate);
			return result;
		}

		return true;
	}

	@Override
	public final GeschaeftsobjektTableModel<? extends G> getContainer() {
		return mContainer;
	}

	@Override
	public void initRowAdapter(GeschaeftsobjektTableModel<? extends G> container, boolean isMasterRow) {
		// isMasterRow is ignored here; subclasses overriding this should keep storing the
		// container, since getMasterRow and getContainer depend on it.
		mContainer = container;
	}

	@Override
	public abstract String getColumnName(int columnIndex);

	@Override
	public abstract int getColumnCount();

	/**
	 * Diese Implementierung liefert nur <code>Object.class</code>, ist
	 * typisches Überschreiben erforderlich.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return Object.class;
	}

	@Override
	public int getPreferredColumnWidth(int col) {
		// -1 means no preferred width; AbstractTableRowContainer passes it on to TableUtil when no
		// character count is given.
		return -1;
	}

	@Override
	public boolean isColumnVisible(int col) {
		return true;
	}

	@Override
	public int getMaximumAllowedNumOfRows() {
		// -1 stands for no row limit set by this adapter.
		return -1;
	}

	@Override
	public final G getObject() {
		return mModel;
	}

	@Override
	public TableCellEditor getCellEditor(int columnIndex) {
		return null;
	}

	@Override
	public TableCellRenderer getCellRenderer(int columnIndex) {
		return null;
	}

	@Override
	public ToolTipCtrl getToolTipCtrl(int columnIndex) {
		return null;
	}

	@Override
	public boolean isEditable(int columnIndex) {
		return false;
	}
	
	@Override
	public boolean isEditable(int columnIndex, boolean isTableEditable) {
		// A cell is editable only if both the table and the column allow it; the default
		// isEditable(int) is false, so nothing is editable until overridden.
		return isTableEditable && isEditable(columnIndex);
	}

	@Override
	public void setObjectAt(Object obj, int columnIndex) {
		// keine Aktion
	}

	@Override
	public abstract Object getObjectAt(int columnIndex);
	   
	public Object getGueltigkeitVon() {
		Zeitraum gueltigkeit = mModel.getGueltigkeit();
		if (gueltigkeit == null) 
			return null;
		// Returns null when no validity period exists; an existing period is wrapped for the date
		// column.
		return FWDate.wrap(gueltigkeit.getVon());
	}
	
   public static boolean hasGueltigkeitVon(Geschaeftsobjekt obj) {
	   Zeitraum gueltigkeit = obj.getGueltigkeit();
	   // Static so it can check any business object, not only this adapter's model.
	   return gueltigkeit != null && gueltigkeit.getVon() != null;
	}

	public Object getGueltigkeitBis() {
		Zeitraum gueltigkeit = mModel.getGueltigkeit();
		if (gueltigkeit == null) 
			return null;
		return FWDate.wrap(gueltigkeit.getBis());
	}
	
	public void setGueltigkeitVon(Object value) {
		try {
			Zeitraum gueltigkeit = mModel.getGueltigkeit();
			// Without an existing period a new one starting at value is created; otherwise only
			// the start changes and the end is kept.
			if (gueltigkeit == null) 
				gueltigkeit = new Zeitraum((Date)value);
			else
				gueltigkeit.setVon((Date)value);
			// Reassigned even when the existing period was changed in place, so the model is told
			// about the change.
			mModel.setGueltigkeit(gueltigkeit);
		} 
		catch (ZeitraumException ze) {
			String msg = "von-Datum muss kleiner oder gleich bis-Datum sein.";
			Functions.showMessageDialogC(Functions.getWindow(getDisplayComponent()), msg, 
				JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void setGueltigkeitBis(Object value) {
		// An empty end date is rejected up front with a dialog and the model stays unchanged.
		if (value == null) {
			String msg = "bis-Datum muss gesetzt sein.";
			Functions.showMessageDialogC(Functions.getWindow(getDisplayComponent()), msg, 
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		try {
			Zeitraum gueltigkeit = mModel.getGueltigkeit();
			// A new period gets value as both start and end, so it covers exactly that one day.
			if (gueltigkeit == null) 
				gueltigkeit = new Zeitraum((Date)value, (Date)value);
			else
				gueltigkeit.setBis((Date)value);
			mModel.setGueltigkeit(gueltigkeit);
		} 
		catch (ZeitraumException ze) {
			String msg = "von-Datum muss kleiner oder gleich bis-Datum sein.";
			Functions.showMessageDialogC(Functions.getWindow(getDisplayComponent()), msg, 
				JOptionPane.ERROR_MESSAGE);
		}
	}

	protected TableCellEditor getGueltigVonEditor() {
		return new DateEditor();
	}
	
	protected TableCellEditor getGueltigBisEditor() {
		return new DateEditor();
	}

	/**
	 * Erzeuge eine Fehlernachricht für die übergebenen Spalten.
	 *
	 * @param columnIndex Spaltenindizes, die betroffen sind.
	 * @return übersetzte Nachricht (Deutsch)
	 */
	protected String messageMissingValue(int... columnIndex) {
		// A single column gives the short one-line form from the superclass; zero or several give
		// a heading plus one "- name" line per column.
		if (columnIndex.length == 1)
			return messageMissingValue(getColumnName(columnIndex[0]));

		StringBuilder result = new StringBuilder("fehlende Angaben in folgenden Spalten:\n");
		for (int index : columnIndex)
			result.append("- ").append(getColumnName(index)).append('\n');

		return result.toString();
	}

   /**
    * Konvertiere einen Objekt-Wert in einen Schlüssel.
    * <ul> 
    * <li>Bei <code>null</code> wird auch <code>null</code> geliefert!</li>
    * <li>Bei einem {@link Schluessel} wird dieser geliefert</li>
    * <li>Bei einem Objekt, das {@link Schluessel} darstellt wird der Schlüssel geliefert</li>
    * <li>Unter allen anderen Umständen wird <code>null</code> geliefert</li>
    * </ul>
    * @param cellValue Objekt, das in ein {@link Schluessel} umgewandelt werden soll (kann <code>null</code> sein)
    * @return {@link Schluessel} (kann <code>null</code> sein)
    */
	public static Schluessel toSchluessel(Object cellValue) {
		// SchluesselDarstellung is checked first, so an object that is both types yields its
		// represented key.
		if (cellValue instanceof SchluesselDarstellung)
			return ((SchluesselDarstellung)cellValue).getSchluessel();
		
		if (cellValue instanceof Schluessel)
			return (Schluessel)cellValue;

		return null;
	}
}
