package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.DbcError;
import de.priletia.uis.fw.dbconnect.Log;
import de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Zugriff auf die Zuordnungstabellen.
 * Auch für Spalten in Sachdatentabellen, die Zuordnungen darstellen.
 */
class ZuordnungenTab {

	private final BenutzerKontext mBenutzerKontext;
	private final ObjektartZuordnungImpl mMZImpl;
	private final String mTabName;
	private final String mSpaltenName1;
	private final String mSpaltenName2;
	private final String mTypName;

	private FWObjektArt mArt1 = null;
	private FWObjektArt mArt2 = null;

	// Variablen, die jeweils dazu verwendet werden,
	// die aktuellen Werte zwischen dem Objekt Z und SQL-Statement zu transportieren

	private List<String> mColNames = null;
	private List<String> mColValues = null;
	private List<Object> mColParams = null;

	private static final Logger logger = LoggerFactory.getLogger(ZuordnungenTab.class);

// Konstruktor und Parametersetzen -------------------------------------------

	/**
	 * Instanziert einen ZuordnungenTab
	 */
	ZuordnungenTab(ObjektartZuordnungImpl mz, BenutzerKontext bk) {

		mBenutzerKontext = bk;
		mMZImpl = mz;
		mTabName = mz.getTabName();
		mSpaltenName1 = mz.getSpaltenName1();
		mSpaltenName2 = mz.getSpaltenName2();
		mTypName = mz.getTypName();
		mArt1 = mz.getArt1();
		mArt2 = mz.getArt2();
	}

// Methoden für Zugriff auf ZuordnungenRelation -------------------------------------

	/**
	 * Fügt einer Zuordnungsrelation eine neue Zuordnung hinzu.
	 * Es findet kein Check statt, ob die Zuordnung bereits existiert.
	 */
	synchronized void add(Context context, Zuordnung z) {

		// Sachdatentabellen keep assignments as columns of an existing row, so adding becomes an
		// UPDATE instead of an INSERT.
		if (mMZImpl.istSachdatentab()) {
			addToSachdatentab(context, z);
			return;
		}

		// SQL INSERT Anweisung zusammenbauen
		mColParams = new ArrayList<Object>(20);
		sqlExecuteUpdate(context, sqlInsertKlausel(z), mColParams);
	}

	/**
	 * Setzt Attribut-Werte einer Zuordnung neu.
	 */
	synchronized void update(Context context, Zuordnung z)
		throws ZuordnungNichtGefundenException {

		// Parameters are bound in the order they were collected, but in the UPDATE text SET comes
		// before WHERE. This only lines up while at most one of the two parts adds "?"
		// placeholders; here only the key VON does.
		mColParams = new ArrayList<Object>(20);

		// Order matters: sqlIdentKlausel consumes mColNames/mColValues into a finished WHERE
		// string, and newColumns then resets them for the SET part. Parameters from both parts go
		// into the same mColParams.
		String k = sqlIdentKlausel(z);
		newColumns();
		mapUpdateAttrToColumns(z, mMZImpl.istSachdatentab());

		String s = sqlUpdateKlausel(k);
		// Null means no changeable column exists for this table type, so there is nothing to
		// update and no error is raised.
		if (s == null)
			return;

		if (sqlExecuteUpdate(context, s, mColParams) == 0)
			throw new ZuordnungNichtGefundenException();
	}

	/**
	 * Aktualisiert Namen und ggfs. Koordinaten eines Objekts in allen seinen Zuordnungen
	 */
	synchronized void updateAll(
			Context context, FWUISID uisid, ObjektInfo info) {

		// Names and coordinates are stored only in tables with Zusatzinfo.
		if (!mMZImpl.hatZusatzinfo())
			return;

		FWObjektArt art = uisid.getArt();

		ZuordnungenFilter f = new ZuordnungenFilter();

		// The change date is the current day; the user stays null without a user context, and with
		// skipNull false it is then written as null.
		java.sql.Date datum = new java.sql.Date((new java.util.Date()).getTime());
		String user = null;
		if (mBenutzerKontext != null)
			user = mBenutzerKontext.getBenutzer();

		f.setUisid1(uisid);

		// Update über linke Seite

		if (mArt1.equals(art)) {

			// Nur updaten wenn nicht Sachdatentab
			if (!mMZImpl.istSachdatentab()) {

				mColParams = new ArrayList<Object>(20);

				// Richtung 1: links
				f.setGerichtet(1);

				String k = sqlWhereKlausel(f);
				newColumns();
				if (mMZImpl.hatVerwaltungsinfo())
					mapAendInfoToColumns(datum, user, false);
				mapInfoToColumns(info, "OBJ_NAME1", "RECHTSWERT1", "HOCHWERT1", false);

				String s = sqlUpdateKlausel(k);
				if (s != null)
					sqlExecuteUpdate(context, s, mColParams);
			}

		}

		// Update über rechte Seite

		if (mArt2.equals(art)) {

			mColParams = new ArrayList<Object>(20);

			// Richtung 2: rechts
			f.setGerichtet(2);

			String k = sqlWhereKlausel(f);
			newColumns();
			if (mMZImpl.hatVerwaltungsinfo())
				mapAendInfoToColumns(datum, user, false);
			mapInfoToColumns(info, "OBJ_NAME2", "RECHTSWERT2", "HOCHWERT2", false);

			String s = sqlUpdateKlausel(k);
			if (s != null)
				sqlExecuteUpdate(context, s, mColParams);
		}

	}	

	/**
	 * Löscht eine einzelne Zuordnung
	 */
	synchronized void delete(Context context, Zuordnung z)
		throws ZuordnungNichtGefundenException {

		// In a Sachdatentabelle the row itself stays; only the assignment columns are nulled.
		if (mMZImpl.istSachdatentab()) {
			deleteFromSachdatentab(context, z);
			return;
		}

		// Temporäre Variablen für das SQL-Statement auf Instanzvariablen setzen
		mColParams = new ArrayList<Object>(20);

		String s = sqlDeleteKlausel(sqlIdentKlausel(z));

		if (sqlExecuteUpdate(context, s, mColParams) == 0)
			throw new ZuordnungNichtGefundenException();
	}

	/**
	 * Löscht alle Zuordnungen, die den Filterbedingungen entsprechen
	 */
	synchronized void deleteAll(Context context, ZuordnungenFilter filter) {
		
		if (mMZImpl.istSachdatentab()) {
			deleteAllFromSachdatentab(context, filter);
			return;
		}

		// Temporäre Variablen für das SQL-Statement auf Instanzvariablen setzen
		mColParams = new ArrayList<Object>(20);

		String s = sqlDeleteKlausel(sqlWhereKlausel(filter));
		sqlExecuteUpdate(context, s, mColParams);
	}

	/**
	 * Gibt alle Zuordnungen mit den Attributen zurück, die den Filterbedingungen entsprechen
	 */
	synchronized Vector<ZuordnungImpl> retrieveAll(
				Context context, ZuordnungenFilter filter)
	{
		// Temporäre Variablen für das SQL-Statement auf Instanzvariablen setzen
		mColParams = new ArrayList<Object>(20);

		String s = sqlSelectKlausel(sqlWhereKlausel(filter));
		return sqlExecuteQuery(context, s, mColParams, filter);
	}

	/**
	 * Gibt alle Zuordnungen mit den Attributen zurück, die den Filterbedingungen entsprechen
	 */
	synchronized ZuordnungsDienst.ResultEnumeration<Zuordnung>
		retrieveAllEnum(Context context, ZuordnungenFilter filter) {

		// Temporäre Variablen für das SQL-Statement auf Instanzvariablen setzen
		mColParams = new ArrayList<Object>(20);

		String s = sqlSelectKlausel(sqlWhereKlausel(filter));

		return new QueryResult(context, s, mColParams, filter);
	}

	/**
	 * Gibt die Zuordnung mit den Attributen zurück, die den Suchkriterien entspricht.
	 * Die Suchkriterien werden hierbei nicht durch eine Filterklasse beschrieben,
	 * sondern ergeben sich aus den Schlüsselattributen der übergebenen Zuordnung.
	 * Der Rückgabewert ist null oder die erste gefundene Zuordnung.
	 */
	synchronized ZuordnungImpl retrieveUnique(Context context, Zuordnung z) {

		mColParams = new ArrayList<Object>(20);
		String s = sqlSelectKlausel(sqlIdentKlausel(z));
		List<ZuordnungImpl> zv = sqlExecuteQuery(context, s, mColParams, null);
		if (zv.size() == 0)
			return null;
		return zv.get(0);
	}

// Methoden für Zugriff auf ZuordnungenSachdaten ------------------------------------

	/**
	 * Löscht eine Zuordnung in einer Sachdatentabelle, indem die Spalten auf null gesetzt werden;
	 * wirft ZuordnungNichtGefundenException, wenn keine Zeile betroffen ist
	 */
	private void deleteFromSachdatentab(Context context, Zuordnung z)
		throws ZuordnungNichtGefundenException {

		mColParams = new ArrayList<Object>(20);

		// The WHERE part may add a VON parameter; the SET part sets all timestamps to null without
		// parameters, so the binding order still matches.
		String k = sqlIdentKlausel(z);
		newColumns();
		mapDeleteAttrToColumns();
		String s = sqlUpdateKlausel(k);

		if (s == null)
			return;

		if (sqlExecuteUpdate(context, s, mColParams) == 0)
			throw new ZuordnungNichtGefundenException();
		
	}

	/**
	 * Setzt in einer Sachdatentabelle alle Zuordnungen, die dem Filter entsprechen, auf null
	 */
	private void deleteAllFromSachdatentab(Context context, ZuordnungenFilter filter) {

		mColParams = new ArrayList<Object>(20);
		String k = sqlWhereKlausel(filter);
		newColumns();
		mapDeleteAttrToColumns();
		String s = sqlUpdateKlausel(k);
		if (s == null)
			return;
		sqlExecuteUpdate(context, s, mColParams);
	}

	/**
	 * Fügt eine Zuordnung in einer Sachdatentabelle hinzu. Falls schon eine Zuordnung
	 * existiert, wird diese überschrieben.
	 */
	private void addToSachdatentab(Context context, Zuordnung z) {

		// A Sachdatentabelle row already exists for the left object; adding writes the second
		// column and attributes into that row and overwrites any previous assignment. Its
		// parameters come only from the SET part.
		String k = mSpaltenName1 + "=" + z.getUISID1().getNr();

		// SQL-Statement zusammenbauen
		mColParams = new ArrayList<Object>(20);
		newColumns();
		mapInsertAttrToColumns(z, true);
		String s = sqlUpdateKlausel(k);

		sqlExecuteUpdate(context, s, mColParams);
	}

// Methoden zum Abbilden der Attribute --> SQL

	/**
	 * Justiert die vector colNames und colValues auf einen neuen Vector
	 */
	private void newColumns() {
		mColNames = new Vector<String>(20);
		mColValues = new Vector<String>(20);
	}

	/**
	 * Setzt die Spaltennamen der Zuordnungstabelle in das <em>mColNames</em>-Array um.
	 * Die Reihenfolge der Spalten muss mit der Methode <em>mapToZuordnung</em> übereinstimmen!
	 */
	private void mapToColumns() {

		mColNames.add(mSpaltenName1);
		mColNames.add(mSpaltenName2);
		if (mMZImpl.hatTyp())
			mColNames.add(mTypName);
		if (mMZImpl.hatVon())
			mColNames.add("VON");
		if (mMZImpl.hatBis())
			mColNames.add("BIS");
		if (mMZImpl.hatKommentar())
			mColNames.add("KOMMENTAR");

		if (mMZImpl.hatVerwaltungsinfo()) {
			mColNames.add("EDV_VERFAHREN_NR");
			mColNames.add("ZUSTAENDIGE_DST_NR");
			mColNames.add("USER_NAME");
			mColNames.add("AENDERUNGSDATUM");
		}

		if (mMZImpl.hatZusatzinfo()) {
			mColNames.add("OBJ_NAME1");
			mColNames.add("RECHTSWERT1");
			mColNames.add("HOCHWERT1");
			mColNames.add("OBJ_NAME2");
			mColNames.add("RECHTSWERT2");
			mColNames.add("HOCHWERT2");
		}
	}

	/**
	 * Setzt die Attribute der Zuordnung für eine Einfügung in die Arrays
	 * <em>mColNames</em> und <em>mColValues</em> um.
	 */
	private void mapInsertAttrToColumns(Zuordnung z, boolean isSachdatentab) {

		// On insert, null attributes are left out so the table defaults apply; in a
		// Sachdatentabelle they are written as null so that old values of an overwritten
		// assignment get cleared.
		boolean skipNull = !isSachdatentab;

		// Sachdatentabellen besitzen keine erste Spalte
		if (!isSachdatentab)
		{
			mColNames.add(mSpaltenName1);
			mColValues.add(String.valueOf(z.getUISID1().getNr()));
		}

		mColNames.add(mSpaltenName2);
		mColValues.add(String.valueOf(z.getUISID2().getNr()));

		if (mMZImpl.hatTyp()) {
			mColNames.add(mTypName);
			mColValues.add(String.valueOf(z.getTyp()));
		}

		if (mMZImpl.hatVon() || mMZImpl.hatBis()) {

			ZuordnungAttr attr = z.getAttributes();

			if (mMZImpl.hatVon())
				mapTimestampToColumn(attr.getVon(), "VON", skipNull);
			if (mMZImpl.hatBis())
				mapTimestampToColumn(attr.getBis(), "BIS", skipNull);
		}

		if (mMZImpl.hatKommentar())
			mapKommentarToColumns(z.getKommentar(), skipNull);

		if (mMZImpl.hatVerwaltungsinfo())
			mapVerwInfoToColumns(z, skipNull);

		if (mMZImpl.hatZusatzinfo())
		{
			if (!isSachdatentab)
				mapInfoToColumns(z.getObjektInfo1(), "OBJ_NAME1", "RECHTSWERT1", "HOCHWERT1", skipNull);
			mapInfoToColumns(z.getObjektInfo2(), "OBJ_NAME2", "RECHTSWERT2", "HOCHWERT2", skipNull);
		}

	}

	/**
	 * Setzt die änderbaren Attribute der Zuordnung in die Arrays
	 * <em>mColNames</em> und <em>mColValues</em> um.
	 */
	private void mapUpdateAttrToColumns(Zuordnung z, boolean isSachdatentab) {

		if (mMZImpl.hatKommentar())
			mapKommentarToColumns(z.getKommentar(), false);
			
		if (mMZImpl.hatVerwaltungsinfo())
			mapAendInfoToColumns(z, false);

		if (mMZImpl.hatZusatzinfo())
		{
			if (!isSachdatentab)
				mapInfoToColumns(z.getObjektInfo1(), "OBJ_NAME1", "RECHTSWERT1", "HOCHWERT1", false);
			mapInfoToColumns(z.getObjektInfo2(), "OBJ_NAME2", "RECHTSWERT2", "HOCHWERT2", false);
		}
	}
			
	/**
	 * Die Werte aller gelöschten Spalten werden null gesetzt
	 */
	private void mapDeleteAttrToColumns() {

		// Column 1 identifies the row and is kept; everything that describes the assignment is
		// nulled, including the right-hand object infos.
		mColNames.add(mSpaltenName2);
		mColValues.add("null");

		if (mMZImpl.hatTyp()) {
			mColNames.add(mTypName);
			mColValues.add("null");
		}

		if (mMZImpl.hatVon() || mMZImpl.hatBis()) {
			if (mMZImpl.hatVon())
				mapTimestampToColumn(null, "VON", false);
			if (mMZImpl.hatBis())
				mapTimestampToColumn(null, "BIS", false);
		}

		if (mMZImpl.hatKommentar())
			mapKommentarToColumns(null, false);

		if (mMZImpl.hatZusatzinfo())
			mapInfoToColumns(null, "OBJ_NAME2", "RECHTSWERT2", "HOCHWERT2", false);

	}

	private void mapKommentarToColumns(String kommentar, boolean skipNull) {
		if (kommentar != null || !skipNull) {
			mColNames.add("KOMMENTAR");
			mColValues.add(sqlString(kommentar));
		}
	}

	private void mapTimestampToColumn(Timestamp t, String colName, boolean skipNull) {
		if (t != null || !skipNull) {
			mColNames.add(colName);
			if (t == null) {
				mColValues.add("null");
			} else {
				// Zeitstempel wird als Parameter des PreparedStatements übergeben
				mColValues.add("?");
				mColParams.add(t);
			}
		}
	}

	private void mapVerwInfoToColumns(Zuordnung z, boolean skipNull) {

		if (!skipNull || z.getVerfahren() != null) {
			mColNames.add("EDV_VERFAHREN_NR");
			mColValues.add(sqlSchluessel(z.getVerfahren()));
		}
		if (!skipNull || z.getDienststelle() != null) {
			mColNames.add("ZUSTAENDIGE_DST_NR");
			mColValues.add(sqlSchluessel(z.getDienststelle()));
		}
		mapAendInfoToColumns(z, skipNull);
	}

	private void mapAendInfoToColumns(Zuordnung z, boolean skipNull) {
		mapAendInfoToColumns(z.getAenderungsdatum(), z.getAenderungsuser(), skipNull);
	}

	private void mapAendInfoToColumns(Date datum, String user, boolean skipNull) {

		if (user != null || !skipNull) {
			mColNames.add("USER_NAME");
			mColValues.add(sqlString(user));
		}
		if (datum != null || !skipNull) {
			mColNames.add("AENDERUNGSDATUM");
			mColValues.add(sqlDate(datum));
		}
	}

	/**
	 * With skipNull false a null info is written as all-null columns; Rechtswert and Hochwert are
	 * always written as a pair.
	 */
	private void mapInfoToColumns(ObjektInfo info, String NameCol, String RechtsCol, String HochCol,
			boolean skipNull) {

		if (info == null) {
			if (skipNull)
				return;
			info = new ObjektInfo();
		}

		String name = info.getName();

		if (!skipNull || name != null) {
			mColNames.add(NameCol);
			mColValues.add(sqlString(name));
		}
		if (!skipNull || info.hatRechtsHochwert()) {
			mColNames.add(RechtsCol);
			mColNames.add(HochCol);

			if (info.hatRechtsHochwert()) {
				mColValues.add(sqlNumber(info.getRechtswertNumber()));
				mColValues.add(sqlNumber(info.getHochwertNumber()));
			} else {
				mColValues.add("null");
				mColValues.add("null");
			}
		}
	}

	/**
	 * Setzt die variablen Attribute -- Parameter Zuordnung -- in Abhängigkeit von den einfachen
	 * Werten in das <em>mColNames</em>-Array um. Es werden nur die <b>Schlüsselbestandteile</b>,
	 * also nicht die Attribute der Zuordnung transportiert
	 */
	private void mapKeyToColumns(Zuordnung z) {

		mColNames.add(mSpaltenName1);
		mColNames.add(mSpaltenName2);

		mColValues.add(String.valueOf(z.getUISID1().getNr()));
		mColValues.add(String.valueOf(z.getUISID2().getNr()));

		if (mMZImpl.hatTyp()) {
			mColNames.add(mTypName);
			mColValues.add(String.valueOf(z.getTyp()));
		}

		// VON gehört zum Schlüssel der Zuordnung
		if (mMZImpl.hatVon()) {
		
			Timestamp von = z.getAttributes().getVon();
			mapTimestampToColumn(von, "VON", true);
		}

		// Verfahren and Dienststelle narrow the key only when they are set.
		if (mMZImpl.hatVerwaltungsinfo()) {

			if (z.getVerfahren() != null) {
				mColNames.add("EDV_VERFAHREN_NR");
				mColValues.add(sqlSchluessel(z.getVerfahren()));
			}
			if (z.getDienststelle() != null) {
				mColNames.add("ZUSTAENDIGE_DST_NR");
				mColValues.add(sqlSchluessel(z.getDienststelle()));
			}
		}
	}

	/**
	 * Übernimmt die Attribute des akutelle Datensatzes des Query-ResultSet.
	 * Wenn ein Filter mitgegeben wird, wird geprüft, ob die Zuordnung überhaupt angefordert wurde;
	 * Zuordnungen, die nicht in Filterrichtung passen, werden als von rechts markiert
	 */
	private boolean mapToZuordnung(ZuordnungImpl z, ResultSet row, ZuordnungenFilter filter)
			throws SQLException {
		// Columns are read by position, so every hatX check here must follow the same order and
		// the same conditions as mapToColumns, or values land in the wrong attributes.
		int col = 1;

		// Zurückverweis setzen
		z.setObjektartZuordnungImpl(mMZImpl);

		// ---- Objekt-IDs -------------------------------------------------------------

		FWUISID uisid1, uisid2;

		// Beide IDs müssen gefüllt sein

		long id1 = row.getLong(col++);
		if (row.wasNull()) {
			return(false);
		}

		long id2 = row.getLong(col++);
		if (row.wasNull()) {
			return(false);
		}

		uisid1 = new FWUISID(mArt1, id1);
		uisid2 = new FWUISID(mArt2, id2);

		z.setUISID1(uisid1);
		z.setUISID2(uisid2);

		// ---- Typ -------------------------------------------------------------

		if (mMZImpl.hatTyp()) {
			z.setTyp(row.getLong(col++));
		}

		// ---- VON/BIS Parameter ----------------------------------------------------

		if (mMZImpl.hatVon()) {
			z.setVon(row.getTimestamp(col++));
		}

		if (mMZImpl.hatBis()) {
			z.setBis(row.getTimestamp(col++));
		}

		// ---- Kommentar -------------------------------------------------------------

		if (mMZImpl.hatKommentar()) {
			z.setKommentar(row.getString(col++));
		}

		// ---- Verwaltungsinformationen -----------------------------------------------

		if (mMZImpl.hatVerwaltungsinfo()) {
			// getInt gives 0 for a null column, so a missing key is looked up as ID 0.
			z.setVerfahren(FWRetrieve.unique(Verfahren.class, row.getInt(col++)));
			z.setDienststelle(FWRetrieve.unique(Dienststelle.class, row.getInt(col++)));
			z.setAenderungsuser(row.getString(col++));
			z.setAenderungsdatum(row.getDate(col++));
		}

		// ---- Objektinfos -----------------------------------------------------------

		if (mMZImpl.hatZusatzinfo()) {
			
			ObjektInfo info1 = null;
			ObjektInfo info2 = null;
			
			// Only the Rechtswert column's null state is checked; Rechtswert and Hochwert are
			// written together by mapInfoToColumns, so one being null is taken to mean both are.
			String name = row.getString(col++);
			Number rechtswert = row.getDouble(col++);
			boolean hatRechtsHoch = !row.wasNull();
			Number hochwert = row.getDouble(col++);

			info1 = new ObjektInfo(name);

			if (hatRechtsHoch) {
					info1.setRechtsHochwert(rechtswert, hochwert);
			}
			z.setObjektInfo1(info1);

			name = row.getString(col++);
			rechtswert = row.getDouble(col++);
			hatRechtsHoch = !row.wasNull();
			hochwert = row.getDouble(col++);

			info2 = new ObjektInfo(name);

			if (hatRechtsHoch) {
				info2.setRechtsHochwert(rechtswert, hochwert);
			}
			z.setObjektInfo2(info2);
		}

		// ---- gerichtete Zuordnung -----------------------------------------------
		
		boolean wantIt;

		if (filter != null) {
			
			boolean vonRechts = false;
			
			FWObjektArt fart1 = filter.getArt1();
			FWUISID fuisid1 = filter.getUisid1();
			FWObjektArt fart2 = filter.getArt2();
			FWUISID fuisid2 = filter.getUisid2();

			if (fuisid1 != null && !fuisid1.equals(uisid1)) {
				vonRechts = true;
			} else if (fuisid2 != null && !fuisid2.equals(uisid2)) {
				vonRechts = true;
			} else if (fart1 != null && !fart1.equals(mArt1)) {
				vonRechts = true;
			} else if (fart2 != null && !fart2.equals(mArt2)) {
				vonRechts = true;
			}

			z.setVonRechts(vonRechts);
			wantIt = filter.wantZuordnung(z);
		} else {
			z.setVonRechts(false);
			wantIt = true;
		}
		return wantIt;
	}

// ----- SQL - Statments ---------------------------------------------------------------

	/**
	 * Aus den beiden Vektoren <em>mColNames</em> und <em>mColValues</em> wird eine
	 * SQL-INSERT-Anweisung erstellt
	 */
	private String sqlInsertKlausel(Zuordnung z) {

		newColumns();
		mapInsertAttrToColumns(z, false);

		StringBuffer sb = new StringBuffer (200);

		sb.append("INSERT into ").append(mTabName).append(" (");
		appendSqlColNames(sb);
		sb.append(") VALUES (");
		appendSqlColValues(sb);
		sb.append(')');
		return sb.toString();
	}

	/**
	 * Aus den beiden Vektoren <em>mColNames</em> und <em>mColValues</em> wird eine SQL-UPDATE-Anweisung
	 * erstellt
	 */
	private String sqlUpdateKlausel(String whereKlausel) {

		// Returns null when no column is to be set; callers must check this before executing.
		if (mColNames.size() == 0)
			return null;

		StringBuffer sb = new StringBuffer(200);

		sb.append("UPDATE ").append(mTabName);
		sb.append(" SET ");

		appendSqlColNamesValues(sb, ",");

		if (whereKlausel != null) {
			sb.append(" WHERE ");
			sb.append(whereKlausel);
		}

		return sb.toString();
	}

	/**
	 * Aus dem übergebenen WHERE-Statement wird eine SQL-DELETE-FROM-Anweisung erstellt
	 */
	private String sqlDeleteKlausel(String whereKlausel) {

		StringBuilder sb = new StringBuilder(200);
		sb.append("DELETE FROM ").append(mTabName);
		if (whereKlausel != null) {
			sb.append(" WHERE ");
			sb.append(whereKlausel);
		}
		return sb.toString();
	}

	/**
	 * Aus den Wertean der Instanzvariablen <em>mColNames</em> wird eine SELECT-Anweisung erstellt,
	 * sowie die optionale WHERE-Klausel angehängt
	 */
	private String sqlSelectKlausel(String whereKlausel) {

		newColumns();
		mapToColumns();

		StringBuffer sb = new StringBuffer(200);
		sb.append("SELECT ");

		appendSqlColNames(sb);
		sb.append(" FROM ").append(mTabName);

		if (whereKlausel != null) {
			sb.append(" WHERE ");
			sb.append(whereKlausel);
		}

		return sb.toString();
	}

	/**
	 * Aus den Schlüsselattributen der übergebenen Instanz <em>z</em> wird eine Selektion mit AND-Verknüpfung
	 * der Attribute erzeugt.
	 * Kommt in SELECT/UPDATE/DELETE-Anweisungen vor, um eine eindeutige Identifizierung zu erlangen
	 */
	private String sqlIdentKlausel(Zuordnung z) {

		newColumns();
		mapKeyToColumns(z);

		StringBuffer sb = new StringBuffer(200);
		appendSqlColNamesValues(sb, " and ");
		if (mMZImpl.hatVon() && z.getAttributes().getVon() == null)
			sb.append(" and VON is null");

		return sb.toString();
	}

	/**
	 * Aus einem <code>ZuordnungenFilter</code> wird eine WHERE-Klausel erstellt
	 */
	private String sqlWhereKlausel(ZuordnungenFilter filter) {

		// Filter example: uisid1 of mArt1 with number 5 and direction 0 yields (spalte1=5) OR
		// (spalte2=5 if mArt2 also matches), each part being an AND of whichever column conditions
		// were set.
		SQLAusdruck cond = SQLAusdruck.und();

		// Die Klausel
		//   ist von folgender Form:
		//   (nr1sp1=... AND nr2sp2=...) OR
		//   (nr1sp2=... AND nr2sp1=...)
		//  oder Teile davon

		FWUISID uisid1, uisid2;
		int     richtung;

		uisid1 = filter.getUisid1();
		uisid2 = filter.getUisid2();

		richtung = filter.getRichtung();

		// nr1sp1 == number uisid1, spalte1, etc.
		// null impliziert, dass keine ausgewählt
		String nr1sp1 = null, nr1sp2 = null;
		String nr2sp1 = null, nr2sp2 = null;

		String c1 = null, c2 = null, objectCond = null;

		if (uisid1 != null) {
			FWObjektArt art = uisid1.getArt();
			long nr = uisid1.getNr();

			if (mArt1.equals(art)) {
				nr1sp1 = mSpaltenName1 + "=" + nr;
			}
			if (mArt2.equals(art)) {
				nr1sp2 = mSpaltenName2 + "=" + nr;
			}
		}

		if (uisid2 != null) {
			FWObjektArt art = uisid2.getArt();
			long nr = uisid2.getNr();

			if (mArt1.equals(art)) {
				nr2sp1 = mSpaltenName1 + "=" + nr;
			}
			if (mArt2.equals(art)) {
				nr2sp2 = mSpaltenName2 + "=" + nr;
			}
		}

		/* Erster Teil bei ungerichteter (0) oder linker (1) Richtung */
		if (richtung == 0 || richtung == 1) {
			objectCond = c1 = SQLAusdruck.und()
								         .add(nr1sp1)
								         .add(nr2sp2)
								         .get();
		}
		/* Zweiter Teil bei ungerichteter (0) oder rechter (2) Richtung */
		if (richtung == 0 || richtung == 2) {
			objectCond = c2 = SQLAusdruck.und()
								         .add(nr1sp2)
								         .add(nr2sp1)
								         .get();
		}
		/* Verknüpfung c1 or c2 bei ungerichteter Zuordnung */
		if (richtung == 0) {
			objectCond = SQLAusdruck.oder()
								   .add(c1)
								   .add(c2)
								   .get();
		}
		/* Ggf. Objektvergleich zufügen */
		cond.add(objectCond);


		// -------- TYP ----------

		if (mMZImpl.hatTyp()) {
			cond.gleich(mTypName, filter.getTyp());
		}

		// ----- EigenesVerfahren ---------

		if (filter.getEigenesVerfahren() && mBenutzerKontext != null
				&& mBenutzerKontext.getVerfahren() != null) {

			cond.gleich("EDV_VERFAHREN_NR", mBenutzerKontext.getVerfahren().id);
		}

		// ---------------------------------------------------------------

		return cond.get();
	}

// SQL Hilfsfunktionen ----------------------------------

	private static String sqlString(String s) {

		if (s == null)
			return "null";

		if (s.indexOf('\'') >= 0) {
			int length = s.length();
			StringBuilder sb = new StringBuilder(2 * length);
			for (int i = 0; i < length; i++) {
				char c = s.charAt(i);
				sb.append(c);
				if (c == '\'') sb.append(c);
			}
			s = sb.toString();
		}

		return "'" + s + "'";
	}

	private static String sqlDate(java.sql.Date datum) {

		if (datum == null)
			return "null";

		// java.sql.Date.toString yields yyyy-mm-dd, which matches this format mask.
		return "to_date('" + datum.toString() + "','yyyy-mm-dd')";
	}

	private static String sqlSchluessel(Schluessel s) {

		if (s == null)
			return "null";

		return String.valueOf(s.getID());
	}

	private static String sqlNumber(Number n) {

		if (n == null)
			return "null";

		// Always written as a double, e.g. 3 becomes "3.0".
		return String.valueOf(n.doubleValue());
	}

	private static StringBuffer appendSqlVector(StringBuffer sb, List<String> v) {

		Iterator<String> e = v.iterator();

		if (e.hasNext()) {
			sb.append(e.next());
		}
		while (e.hasNext()) {
			sb.append(',');
			sb.append(e.next());
		}
		return sb;
	}

	private StringBuffer appendSqlColNames(StringBuffer sb) {
		return appendSqlVector(sb, mColNames);
	}

	private StringBuffer appendSqlColValues(StringBuffer sb) {
		return appendSqlVector(sb, mColValues);
	}

	/**
	 * mColNames and mColValues must have the same length; every name consumes exactly one value.
	 */
	private StringBuffer appendSqlColNamesValues(StringBuffer sb, String seperator) {

		Iterator<String> names = mColNames.iterator();
		Iterator<String> values = mColValues.iterator();

		if (names.hasNext()) {
			sb.append(names.next()).append('=').append(values.next());
		}
		while (names.hasNext()) {
			sb.append(seperator);
			sb.append(names.next()).append('=').append(values.next());
		}
		return sb;
	}

	/**
	 * Returns the number of affected rows, which callers use to detect a missing assignment (0).
	 */
	private int sqlExecuteUpdate(Context context, String sqlKlausel, List<?> params) {

		int res = 0;
		PreparedStatement s = null;

		try {
			s = context.connection.prepareStatement(sqlKlausel);
			int count = params.size();
			for (int i = 0; i < count; ++i) {
				s.setObject(i + 1, params.get(i));
			}
		} catch (SQLException ex) {
			throw creationFailed(ex, sqlKlausel);
		}

		try {
			long start = 0;
			boolean log = Log.isEnabled() && logger.isInfoEnabled();
			if (log) {
				logger.info("SQL: " + sqlKlausel);
				start = System.currentTimeMillis();
			}

			res = s.executeUpdate();

			if (log) {
				logger.info("milliseconds: " + (System.currentTimeMillis() - start));
			}
		} catch (SQLException ex) {
			throw executeFailed(ex, sqlKlausel);
		}

		sqlClose(s);
		return res;
	}

	void sqlClose(Statement s) {
		try {
			s.close();
		} catch (SQLException ex) {
			String message = "An internal error occured while attempting to close an SQL Statement";
			throw new DbcError().with(message, ex);
		}
	}

	private Vector<ZuordnungImpl> sqlExecuteQuery(Context context, String sqlKlausel,
			List<?> params, ZuordnungenFilter filter) {

		PreparedStatement s = null;
		ResultSet result = null;

		try {
			s = context.connection.prepareStatement(sqlKlausel);
			int count = params.size();
			for (int i = 0; i < count; ++i) {
				s.setObject(i + 1, params.get(i));
			}
		} catch (SQLException ex) {
			throw creationFailed(ex, sqlKlausel);
		}

		try {
			long start = 0;
			boolean log = Log.isEnabled() && logger.isInfoEnabled();
			if (log) {
				logger.info("SQL: " + sqlKlausel);
				start = System.currentTimeMillis();
			}

			result = s.executeQuery();

			if (log) {
				logger.info("milliseconds: " + (System.currentTimeMillis() - start));
			}
		} catch (SQLException ex) {
			throw executeFailed(ex, sqlKlausel);
		}

		// The count of read rows drives the fetch size, including rows the filter rejects.
		Vector<ZuordnungImpl> zv = new Vector<ZuordnungImpl>(100);

		try {
			int resCounter = 0;
			while (result.next()) {
				ZuordnungImpl z = new ZuordnungImpl();

				// Wenn filter != null ist, wird überprüft, ob die Zuordnung angefordert wurde
				if (mapToZuordnung(z, result, filter)) {
					zv.add(z);
				}

				resCounter++;
				Context.adjustFetchSize(result, resCounter);
			}
		} catch (SQLException ex) {
			throw resultFailed(ex, sqlKlausel);
		}
		sqlClose(s);
		return zv;
	}

	private static DbcError executeFailed(SQLException ex, String sqlClause) {
		String message = "An internal error occured while attempting to execute a " +
		                 "JDBC Statement\nSQL: " + sqlClause;
		return new DbcError().with(message, ex);
	}

	private static DbcError creationFailed(SQLException ex, String sqlClause) {
		String message = "An internal error occured while attempting to create a " +
		                 "JDBC Statement\nSQL: " + sqlClause;
		return new DbcError().with(message, ex);
	}

	DbcError resultFailed(SQLException ex, String sqlClause) {
		String message = "An internal error occured while attempting to process " +
		                 "results of a JDBC Statement\nSQL: " + sqlClause;
		return new DbcError().with(message, ex);
	}

// private class -------------------------------------------------------------------------------

	private class QueryResult implements ZuordnungsDienst.ResultEnumeration<Zuordnung> {

		private PreparedStatement mStatement;
		private final String mSqlKlausel;
		private final List<?> mParams;
		private ResultSet mResultSet;
		private int mResCounter;
		private Zuordnung mCurrent;
		private final ZuordnungenFilter mFilter;
		private Throwable mError;

		public QueryResult(Context context, String sqlKlausel,
				List<?> params, ZuordnungenFilter filter) {
			mSqlKlausel = sqlKlausel;
			// The list is the one from the creating call; later calls assign a new list to
			// mColParams, so this one is not changed by them.
			mParams = params;
			mFilter = filter;
			init(context);
		}

		private void init(Context context) {
			try {
				mStatement = context.connection.prepareStatement(mSqlKlausel);
				int count = mParams.size();
				for (int i = 0; i < count; ++i) {
					mStatement.setObject(i + 1, mParams.get(i));
				}
			} catch (SQLException ex) {
				mError = creationFailed(ex, mSqlKlausel);
				return;
			}

			try {
				long start = 0;
				boolean log = Log.isEnabled() && logger.isInfoEnabled();
				if (log) {
					logger.info("SQL: " + mSqlKlausel);
					start = System.currentTimeMillis();
				}

				mResultSet = mStatement.executeQuery();

				if (log) {
					logger.info("milliseconds: " + (System.currentTimeMillis() - start));
				}
			} catch (SQLException ex) {
				mError = executeFailed(ex, mSqlKlausel);
				try {
					mStatement.close();
				} catch (SQLException ex2) {
					// Ignorieren
				}
				mStatement = null;
				return;
			}

			mResCounter = 0;
			takeNext();
		}

		@Override
		public boolean hasMoreElements() {
			return mCurrent != null;
		}

		@Override
		public Zuordnung nextElement() {
			// The element is returned before the next one is read, so hasMoreElements is already
			// correct after this call.
			Zuordnung next = mCurrent;
			if (next != null) {
				takeNext();
			}
			return next;
		}

		/**
		 * Skips rows the filter rejects until a wanted one is found or the result ends; reaching
		 * the end closes the statement.
		 */
		private void takeNext() {
			try {
				while (true) {
					if (!mResultSet.next()) {
						// Kein Fehler, aber bereits beendet
						close();
						break;
					}
					Context.adjustFetchSize(mResultSet, ++mResCounter);
					ZuordnungImpl z = new ZuordnungImpl();
					if (mapToZuordnung(z, mResultSet, mFilter)) {
						mCurrent = z;
						break;
					}
				}
			} catch (SQLException ex) {
				try {
					mStatement.close();
				} catch (SQLException ex2) {
					// Ignorieren
				}
				mError = resultFailed(ex, mSqlKlausel);
				mCurrent = null;
				mStatement = null;
			}
		}

		@Override
		public void close() {
			mCurrent = null;
			if (mStatement != null) {
				sqlClose(mStatement);
				mStatement = null;
			}
		}

		@Override
		public Throwable getError() {
			return mError;
		}
	}
}
