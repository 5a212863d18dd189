package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWFachObjektProvider;
import de.priletia.uis.fw.FWGenericFachObjekt;
import de.priletia.uis.fw.FWGenericFachObjektProvider;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektZuordnung;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter für eine Zuordnungszeile, d.h. für Zuordnungsobjekte.
 */
public class ZuordnungsRowAdapter<G extends GeschaeftsobjektZuordnung>
		extends AbstractGeschaeftsobjektRowAdapter<G> {

	/**
	 * Titles für die Spalten
	 */
	private static final String[] titles = new String[] {
		"ID",
		"Name",
		"Kurzname",
	};

	/**
	 * ID des zugeordneten Objektes
	 */
	private final Object mZugeordnetID;
	/**
	 * Provider zum Laden des zugeordneten Objektes
	 */
	private final FWFachObjektProvider mProvider;
	/**
	 * zugeordnetes Objekt
	 */
	private FWFachObjekt mObject;
	/**
	 * Map für bereits gelesene Objekte, nur in der Masterzeile belegt
	 */
	private Map<FWUISID, FWFachObjekt> mIdMap;

	/**
	 * Konstruktor mit Controlling.
	 * 
	 * @param go
	 *            Geschäftsobjekt, das im RowAdapter dargestellt wird
	 * @param initParameter
	 *            Parameter, der der Fabrik zum Erzeugen der RowAdapter
	 *            übergeben wurde
	 */
	public ZuordnungsRowAdapter(Geschaeftsobjekt go, Object initParameter) {
		this(go, FWGenericFachObjektProvider.getInstance(), initParameter);
	}

	/**
	 * Konstruktor mit Controlling.
	 * 
	 * @param go
	 *            Geschäftsobjekt, das im RowAdapter dargestellt wird
	 * @param provider
	 *            Provider zum Lesen der zugeordneten Objekte
	 * @param initParameter
	 *            Parameter, der der Fabrik zum Erzeugen der RowAdapter
	 *            übergeben wurde
	 */
	protected ZuordnungsRowAdapter(Geschaeftsobjekt go,
			FWFachObjektProvider provider, Object initParameter) {
		super(go, initParameter);
		final GeschaeftsobjektZuordnung gz = 
				(GeschaeftsobjektZuordnung)getGeschaeftsobjekt();
		// The master row has no business object, so the ID stays null there.
		final FWUISID uisid = gz == null ? null : gz.getZugeordnet();
		mZugeordnetID = uisid == null ? null : uisid.getNr();
		mProvider = provider;
	}

	/**
	 * Überschrieben, um das zugeordnete Objekt zu laden.
	 */
	@Override
	public void initRowAdapter(
			GeschaeftsobjektTableModel<? extends G> container,
			boolean isMasterRow) {
		// Only the master row owns the cache of loaded objects. Every data row shares it, so each
		// assigned ID is loaded at most once per master row.
		super.initRowAdapter(container, isMasterRow);
		if (isMasterRow) {
			mIdMap = new HashMap<>();
		} else {
			// A data row assumes the master row was initialised first, because it reads the
			// master's mIdMap.
			final FWUISID uisid = ((GeschaeftsobjektZuordnung)getGeschaeftsobjekt()).getZugeordnet();
			if (uisid == null) {
				return;
			}
			@SuppressWarnings("unchecked")
			final ZuordnungsRowAdapter<G> master = 
					(ZuordnungsRowAdapter<G>) getMasterRow();
			Map<FWUISID, FWFachObjekt> idMap = master.mIdMap;
			if (idMap.containsKey(uisid)) {
				mObject = idMap.get(uisid);
			} else {
				// A failed load is logged and cached as null, so it is not retried for the same
				// ID. The row then shows the name from ObjektInfo instead.
				try {
					mObject = mProvider.load(uisid);
				} catch (Throwable t) {
					ErrorHandler.logError("Fehler beim Laden des Objekts mit ID "+uisid, t);
				}
				idMap.put(uisid, mObject);
			}
		}
	}

	@Override
	public Object getObjectAt(int column) {
		Object ret = null;
		// The loaded object is assumed to be an FWGenericFachObjekt, otherwise this cast throws.
		final FWGenericFachObjekt obj = (FWGenericFachObjekt) getZugeordnetObjekt();
		switch (column) {
		case 0:
			ret = getZugeordnetID();
			break;
		case 1:
			if (obj != null) {
				ret = obj.getLangname();
			} else {
				final ObjektInfo info = getZugeordnetObjektInfo();
				if (info != null) {
					ret = info.getName();
				}
			}
			break;
		case 2:
			if (obj != null) {
				ret = obj.getKurzname();
			}
			break;
		}
		return ret;
	}

	/**
	 * Update ist nicht unterstützt.
	 */
	@Override
	public void setObjectAt(Object value, int column) {
		// tue nichts...
	}

	/**
	 * Es ist kein direktes Editieren vorgesehen.
	 */
	@Override
	public boolean isEditable(int column) {
		return false;
	}

	/**
	 * Liefert den Spaltennamen.
	 */
	@Override
	public String getColumnName(int column) {
		// Valid columns are 0 to 2. Other indices throw here, while getObjectAt returns null for
		// them.
		return titles[column];
	}

	/**
	 * Liefert die Spaltenanzahl.
	 */
	@Override
	public int getColumnCount() {
		return titles.length;
	}

	/**
	 * Liefert die in der Zuordnung enthaltenen ObjektInfo oder null.
	 *
	 * @return the ObjektInfo
	 */
	protected final ObjektInfo getZugeordnetObjektInfo() {
		return ((GeschaeftsobjektZuordnung)getGeschaeftsobjekt()).getZugeordnetObjektInfo();
	}
	
	/**
	 * Liefert die Zugeordnet-ID zur Übertragung in die Tabelle.
	 */
	protected final Object getZugeordnetID() {
		return mZugeordnetID;
	}

	/**
	 * Liefert das zugeordneteObjekt.
	 */
	protected final FWFachObjekt getZugeordnetObjekt() {
		return mObject;
	}
}
