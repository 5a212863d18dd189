/*
 * Holds one business object addressed by an FWUISID and fills it from its table row: reload()
 * takes the table and ID column from the Objektart key of the id's art, selects the row whose ID
 * column equals the id, and stores each column as an FWAttribut under its upper-cased name. The
 * columns go both into an array in column order and into a lookup map. The typed getters all read
 * through getAttribut and convert the values leniently, returning null when a column is absent or
 * has an unexpected type. Before a successful reload the collections are empty, so those getters
 * return null and getIdentificationName falls back to the id. The database connection comes from
 * the current Context.
 */
package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.Log;
import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Objektart;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.fw.sql.SqlUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FWGenericFachObjekt implements FWFachObjekt
{
	public static final String ATTR_KURZNAME = "KURZNAME";
	public static final String ATTR_LANGNAME = "LANGNAME";
	public static final String ATTR_RECHTSWERT = "RECHTSWERT";
	public static final String ATTR_HOCHWERT = "HOCHWERT";
	public static final String ATTR_USER = "USER_NAME";
	public static final String ATTR_ANLAGEDATUM = "ANLAGEDATUM";
	public static final String ATTR_ANLAGEUSER = "ANLAGEUSER_NAME";
	public static final String ATTR_AENDERUNGSDATUM = "AENDERUNGSDATUM";
	public static final String ATTR_AENDERUNGSUSER = "AENDERUNGSUSER_NAME";
	public static final String ATTR_DIENSTSTELLE = "ZUSTAENDIGE_DST_NR";
	public static final String ATTR_VERFAHREN = "EDV_VERFAHREN_NR";

	private static final Logger logger = LoggerFactory.getLogger(FWGenericFachObjekt.class);

	private final Long mID;
	private final FWUISID mUISID;
	private final Objektart mObjektart;
	/**
	 * Starts empty rather than null, so getAttribute() and the getters work before the first
	 * reload.
	 */
	private FWAttribut[] mAttributes = new FWAttribut[0];
	private Map<String, FWAttribut> mAttributeMap = new HashMap<>();
	/**
	 * Set only from outside through setLoadException; a successful reload resets it to null.
	 */
	private FWException mLoadException;
	private final String mIdentName;

	public FWGenericFachObjekt(FWUISID uisid)
	{
		this(uisid, null);
	}

	public FWGenericFachObjekt(FWUISID uisid, String identName)
	{
		mUISID = uisid;
		mID = mUISID.getNr();
		// Can be null; reload rejects that case, and getLangname and the table lookups guard
		// against it.
		mObjektart = mUISID.getArt().getSchluessel();
		mIdentName = identName;
	}

	@Override
	public final Object getID()
	{
		return mID;
	}

	@Override
	public final long getId()
	{
		return mID;
	}

	@Override
	public final FWUISID getFWUISID()
	{
		return mUISID;
	}

	public final Objektart getObjektart()
	{
		return mObjektart;
	}

	@Override
	public String getIdentificationName()
	{
		// Each name source is tried in turn: the explicit name, then Langname, then Kurzname, then
		// the id as a decimal string. An object with no names and id 4711 is shown as "4711".
		String name = mIdentName;
		if (name == null) { name = getLangname(); }
		if (name == null) { name = getKurzname(); }
		if (name == null) { name = String.valueOf(getId()); }
		return name;
	}

	@Override
	public String toString()
	{
		return getIdentificationName();
	}

	/** Liefert das Attribut KURZNAME, aus den Sachdaten.
	 *
	 */
	public String getKurzname()
	{
		FWAttribut attr = getAttribut(ATTR_KURZNAME);
		return stringValue(attr);
	}

	public String getLangname()
	{
		// The type-specific name column wins only when that column exists in the loaded row. If it
		// exists but holds null, null is returned without falling back to LANGNAME.
		String spalteName = mObjektart == null ? null : mObjektart.getSpalteObjektname();
		if (spalteName != null) {
			FWAttribut attr = getAttribut(spalteName);
			if (attr != null) {
				return stringValue(attr);
			}
		}

		FWAttribut attr = getAttribut(ATTR_LANGNAME);
		return stringValue(attr);
	}

	public Number getRechtswert()
	{
		FWAttribut attr = getAttribut(ATTR_RECHTSWERT);
		return numberValue(attr);
	}

	public Number getHochwert()
	{
		FWAttribut attr = getAttribut(ATTR_HOCHWERT);
		return numberValue(attr);
	}

	@Override
	public String getBenutzer()
	{
		FWAttribut attr = getAttribut(ATTR_ANLAGEUSER);
		// USER_NAME is used only when the ANLAGEUSER_NAME column is missing entirely, not when its
		// value is null.
		if (attr == null) { attr = getAttribut(ATTR_USER); }
		return stringValue(attr);
	}

	@Override
	public Verfahren getVerfahren()
	{
		FWAttribut attr = getAttribut(ATTR_VERFAHREN);
		// intValue also parses the text of non-Integer values, so a BigDecimal 12 becomes 12,
		// while 12.0 yields null and therefore no key.
		Integer id = intValue(attr);
		return id == null ? null : AbstractSchluessel.fuerId(Verfahren.class, id);
	}

	@Override
	public Dienststelle getDienststelle()
	{
		FWAttribut attr = getAttribut(ATTR_DIENSTSTELLE);
		Integer id = intValue(attr);
		return id == null ? null : AbstractSchluessel.fuerId(Dienststelle.class, id);
	}

	@Override
	public Timestamp getAnlagedatum()
	{
		FWAttribut attr = getAttribut(ATTR_ANLAGEDATUM);
		return timestampValue(attr);
	}

	@Override
	public Timestamp getAenderungsdatum()
	{
		FWAttribut attr = getAttribut(ATTR_AENDERUNGSDATUM);
		return timestampValue(attr);
	}

	/** Liefert alle Sachdaten-Attribute, des FachObjektes.
	 *
	 */
	public final FWAttribut[] getAttribute()
	{
		return mAttributes;
	}

	/** Liefert Attribut mit dem übergebenen Namen, aus den Sachdaten.
	 *
	 *  @param name Gross-/Kleinschreibung wird ignoriert
	 */
	public FWAttribut getAttribut(String name)
	{
		// reload stores every key upper-cased, which makes this lookup case-insensitive. A null
		// name finds nothing because no null key is ever stored.
		if (name != null) {
			name = name.toUpperCase();
		}
		return mAttributeMap.get(name);
	}

	/** Liefert die akutelle DB-Connection
	 *
	 */
	protected Connection getConnection()
	{
		return Context.current().connection;
	}

	/** Lädt alle Sachdaten des FachObjektes neu.
	 *
	 */
	public synchronized void reload() throws FWEntitaetNichtGefundenException, FWException
	{
		// The three checks run in order, and each one fails with a message naming the missing
		// piece before any SQL is run.
		if (mObjektart == null) {
			throw new FWException("Objektart-Schl\u00fcssel unbekannt f\u00fcr Objektart " + mUISID.getArt());
		}

		String sachdatentab = getSachdatentab();
		if (sachdatentab == null || sachdatentab.length() == 0) {
			throw new FWException("Sachdatentabelle unbekannt f\u00fcr Objektart " + mObjektart.getLangname());
		}

		String spaltenname = getSpaltenname();
		if (spaltenname == null || spaltenname.length() == 0) {
			throw new FWException("ID-Spaltenname unbekannt f\u00fcr Sachdatentabelle " + sachdatentab + " und Objektart " + mObjektart.getLangname());
		}

		// The only value spliced into the SQL is mID, a long, so it is always numeric. The table
		// and column names come from the Objektart key.
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ");
		sb.append(sachdatentab);
		sb.append(" where ");
		sb.append(spaltenname);
		sb.append(" = ");
		sb.append(mID);
		String sqlClause = sb.toString();

		String errormessage = "Fehler beim Ausf\u00fchren des SQL Statements:\n" + sqlClause;
		Statement jdbcStatement = null;
		try
		{
			Connection connection = getConnection();
			jdbcStatement = connection.createStatement();
			
			long start = 0;
			// Timing is measured and logged only when both the framework log switch and the
			// logger's info level are on.
			boolean log = Log.isEnabled() && logger.isInfoEnabled();
			if (log) {
				logger.info("SQL: " + sqlClause);
				start = System.currentTimeMillis();
			}
			
			ResultSet res = jdbcStatement.executeQuery(sqlClause);
			
			if (log) {
				logger.info("milliseconds: " + (System.currentTimeMillis() - start));
			}
			
			ResultSetMetaData metaData = res.getMetaData();
			int numberOfColumns = metaData.getColumnCount();

			// Only the first row is read; any further rows with the same ID are ignored.
			if (res.next())
			{
				FWAttribut[] attributes = new FWAttribut[numberOfColumns];
				Map<String, FWAttribut> attributeMap = new HashMap<>();

				for (int i = 1; i <= numberOfColumns; i++)
				{
					// If two columns share a name after upper-casing, the later one replaces the
					// earlier in the map, while the array keeps both.
					String name = metaData.getColumnName(i).toUpperCase();
					Object val  = res.getObject(i);

					FWAttribut attr = new FWAttribut(name, val);
					attributes[i - 1] = attr;
					attributeMap.put(name, attr);
				}
				
				// Closing here and nulling the variable keeps the finally block from closing the
				// statement a second time.
				res.close();
				jdbcStatement.close();
				jdbcStatement = null;

				// The fields are replaced only after the whole row has been read, so a failure
				// part way through leaves the previous attributes in place.
				mAttributes = attributes;
				mAttributeMap = attributeMap;
				mLoadException = null;
			}
			else
			{
				// An empty result means the object does not exist. The statement is still closed
				// in finally.
				throw new FWEntitaetNichtGefundenException(mUISID, null);
			}
		}

		catch (SQLException ex)
		{
			// The SQL text is put into the message so the failing query is visible in the
			// DBException.
			throw new FWDBException(errormessage, ex);
		}
		finally
		{
			// Errors on this cleanup close are swallowed so they cannot hide the exception already
			// in flight.
			if (jdbcStatement != null) { try { jdbcStatement.close(); } catch (SQLException ex) { }}
		}
	}

	/** Liefert, falls beim Laden aufgetreten, die Ausnahme, die bei der letzten Ausführung von reload() aufgetreten ist. 
	 * 	
	 *  @return mLoadException; ggf. <code>null</code>.
	 */
	public final FWException getLoadException()
	{
		return mLoadException;
	}
	
	/** Setzt die Ausnahme, die bei der letzten Ausführung von reload() aufgetreten ist. 
	 *  Falls <code>reload()</code> ohne einen Fehler durchgelaufen ist, wird nun <code>mLoadException</code> auf <code>null</code> gesetzt.
	 */
	public final void setLoadException(FWException ex)
	{
		mLoadException = ex;
	}

	/** Liefert den Namen der Tabelle, in der die Sachdaten liegen.
	 *
	 */
	protected String getSachdatentab()
	{
		return mObjektart == null ? null : mObjektart.getSachdatentab();
	}

	/** Liefert den Spaltennamen der stabilen ID dieser Objektart.
	 *
	 */
	protected String getSpaltenname()
	{
		return mObjektart == null ? null : mObjektart.getSpaltenname();
	}

	// ==========

	private String stringValue(FWAttribut attr)
	{
		Object val = attr == null ? null : attr.getValue();
		return val == null ? null : val.toString(); 
	}

	private Number numberValue(FWAttribut attr)
	{
		Object val = attr == null ? null : attr.getValue();
		// Unlike intValue, text values are not parsed here; anything that is not a Number yields
		// null.
		return val instanceof Number ? (Number) val : null; 
	}

	private Integer intValue(FWAttribut attr)
	{
		Object val = attr == null ? null : attr.getValue();
		if (val == null) { return null; }
		if (val instanceof Integer) { return (Integer) val; }
		try {
			return Integer.valueOf(val.toString());
		}
		catch (Exception ex) {
			return null;
		}
	}

	private Timestamp timestampValue(FWAttribut attr)
	{
		Object val = attr == null ? null : attr.getValue();
		// java.sql.Timestamp extends java.util.Date, so it must be tested first. Other Date values
		// are converted through SqlUtil.
		if (val instanceof Timestamp) { return (Timestamp) val; }
		if (val instanceof Date) { return SqlUtil.dateToTimestamp((Date) val); }
		return null;
	}
}
