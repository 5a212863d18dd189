package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.Log;
import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Konkrete Implementation eines ObjektartZuordnungschlüssels
 *
 */
public class ObjektartZuordnungImpl extends AbstractSchluessel implements ObjektartZuordnung
{

	/**
	 * der 1. Formatfamiliencode
	 */
	private int mFfc1;

	/**
	 * der 2. Formatfamiliencode
	 */
	private int mFfc2;

	/**
	 * der 1. Objektartcode
	 */
	private int mOac1;

	/**
	 * der 2. Objektartcode
	 */
	private int mOac2;

	/**
	 * der Tabellenname
	 */
	private String mTabName;

	/**
	 * der 1. Spaltenname
	 */
	private String mSpaltenName1;

	/**
	 * der 2. Spaltenname
	 */
	private String mSpaltenName2;

	/**
	 * der Spaltenname der Spalte, die den Typ trägt
	 */
	private String mTypName;

	/**
	 * Flag, ob die Mappingzeile ein Kommentar hat
	 */
	private boolean mHatKommentar;

	/**
	 * Returned unchanged by hatZusatzinfo, even for Sachdaten tables.
	 */
	private boolean mHatZusatzInfo;

	/**
	 * Hidden by hatVerwaltungsinfo when the entry is a Sachdaten table.
	 */
	private boolean mHatVerwInfo;

	/** Ist diese Zuordnung auf die Sachdatentabelle? */
	private boolean mIsSachdatentab;

	/**
	 * Flags, ob die Zuordnungstabelle eine Spalte VON bzw. BIS hat (null: noch nicht ermittelt).
	 */
	private Boolean mHatVon, mHatBis;

	/**
	 * Used only for the SQL logging and the errors in processQuery.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ObjektartZuordnungImpl.class);

	/**
	 * 
	 * @return Objektart mit dem getOac1() und getFfc1().
	 */
	@Override
	public FWObjektArt getArt1()
	{
		return new FWObjektArt(this.mFfc1, this.mOac1);
	}

	/**
	 * 
	 * @return Objektart mit dem getOac2() und getFfc2().
	 */
	@Override
	public FWObjektArt getArt2()
	{
		return new FWObjektArt(this.mFfc2, this.mOac2);
	}

	/**
	 * 
	 * @param art
	 *            Vorgegebene Art, muss sein: art1||art2
	 * @return Die andere Art. (art2||art1)
	 */
	@Override
	public FWObjektArt getAndereArt(FWObjektArt art)
	{
		final FWObjektArt art1, art2;

		art1 = this.getArt1();
		art2 = this.getArt2();
		if (art.equals(art1))
		{
			return art2;
		}
		else if (art.equals(art2))
		{
			return art1;
		}
		// Returns null when art matches neither side; callers must handle that case.
		return null;
	}

	/**
	 * 
	 * @return getTabName()
	 */
	@Override
	public String getZuordnungTabName()
	{
		return getTabName();
	}

	/**
	 * 
	 * @return getSpaltenName1()
	 */
	@Override
	public String getZuordnungSpalte1()
	{
		return getSpaltenName1();
	}

	/**
	 * 
	 * @return getSpaltenName2()
	 */
	@Override
	public String getZuordnungSpalte2()
	{

		return getSpaltenName2();
	}

	/**
	 * 
	 * @return getTypName()
	 */
	@Override
	public String getZuordnungTypSpalte()
	{
		return getTypName();
	}

	/**
	 * 
	 * @return getHatKommentar(), außer bei Sachdatentabellen
	 */
	@Override
	public boolean hatKommentar()
	{
		// For a Sachdaten table this is always false, whatever the stored flag says.
		return !this.mIsSachdatentab && this.mHatKommentar;
	}

	/**
	 * 
	 * @return getHatZusatzInfo()
	 */
	@Override
	public boolean hatZusatzinfo()
	{
		return this.mHatZusatzInfo;
	}

	/**
	 * 
	 * @return getHatVerwInfo(), außer bei Sachdatentabellen
	 */
	@Override
	public boolean hatVerwaltungsinfo()
	{
		// For a Sachdaten table this is always false, whatever the stored flag says.
		return !this.mIsSachdatentab && this.mHatVerwInfo;
	}

	/**
	 * 
	 * @return true, wenn der Typname belegt ist
	 */
	@Override
	public boolean hatTyp()
			{
		return this.mTypName != null;
			}

	/**
	 * The method is synchronized so that two threads do not both run the metadata query for the
	 * same object.
	 */
	@Override
	public synchronized boolean hatVon()
	{
		if (this.mIsSachdatentab)
		{
			return false;
		}

		// The column check runs only on first use; processQuery always sets both flags, so one
		// query answers hatVon and hatBis.
		if (this.mHatVon == null)
		{
			this.processQuery();
		}

		return this.mHatVon == null ? false : this.mHatVon;
	}

	/**
	 * Works like hatVon and shares its cached query result.
	 */
	@Override
	public synchronized boolean hatBis()
	{
		if (this.mIsSachdatentab)
		{
			return false;
		}

		if (this.mHatBis == null)
		{
			this.processQuery();
		}

		return this.mHatBis == null ? false : this.mHatBis;
	}

	@Override
	public boolean istSachdatentab()
	{
		return this.mIsSachdatentab;
	}

	/**
	 * Liefert den 1. Objektartcode.
	 * 
	 * @return mOac1.
	 */
	public final int getOac1()
	{
		return this.mOac1;
	}

	/**
	 * Liefert den 2. Objektartcode.
	 * 
	 * @return mOac2.
	 */
	public final int getOac2()
	{
		return this.mOac2;
	}

	/**
	 * Liefert den 1. Formatfamiliencode.
	 * 
	 * @return mFfc1.
	 */
	public final int getFfc1()
	{
		return this.mFfc1;
	}

	/**
	 * Liefert den 2. Formatfamiliencode.
	 * 
	 * @return mFfc2.
	 */
	public final int getFfc2()
	{
		return this.mFfc2;
	}

	/**
	 * Liefert den Tabellennamen.
	 * 
	 * @return mTabName.
	 */
	public final String getTabName()
	{
		return this.mTabName;
	}

	/**
	 * Liefert den 1. Spaltennamen.
	 * 
	 * @return mSpaltenName1.
	 */
	public final String getSpaltenName1()
	{
		return this.mSpaltenName1;
	}

	/**
	 * Liefert den 2. Spaltennamen.
	 * 
	 * @return mSpaltenName2.
	 */
	public final String getSpaltenName2()
	{
		return this.mSpaltenName2;
	}

	/**
	 * Liefert den Namen der Spalte, die den Typ trägt.
	 * 
	 * @return mTypName.
	 */
	public final String getTypName()
	{
		return this.mTypName;
	}

	/**
	 * Liefert Flag, ob ein Kommentar existiert.
	 * 
	 * @return mHatKommentar.
	 */
	public final boolean getHatKommentar()
	{
		return this.mHatKommentar;
	}

	/**
	 * Liefert Flag, ob Zusatzinfo vorhanden ist.
	 * 
	 * @return mHatZusatzInfo.
	 */
	public final boolean getHatZusatzInfo()
	{
		return this.mHatZusatzInfo;
	}

	/**
	 * Liefert Flag, ob Verwaltungsinfo.
	 * 
	 * @return mHatVerwInfo.
	 */
	public final boolean getHatVerwInfo()
	{
		return this.mHatVerwInfo;
	}

	/**
	 * Setzt den 1. Objektartcode.
	 * 
	 * @param oac1
	 *            1. Objektartcode.
	 */
	public final void setOac1(int oac1)
	{
		this.mOac1 = oac1;
	}

	/**
	 * Setzt den 2. Objektartcode.
	 * 
	 * @param oac2
	 *            2. Objektartcode.
	 */
	public final void setOac2(int oac2)
	{
		this.mOac2 = oac2;
	}

	/**
	 * Setzt den 1. Formatfamiliencode.
	 * 
	 * @param ffc1
	 *            1. Formatfamiliencode.
	 */
	public final void setFfc1(int ffc1)
	{
		this.mFfc1 = ffc1;
	}

	/**
	 * Setzt den 2. Formatfamiliencode.
	 * 
	 * @param ffc2
	 *            2. Formatfamiliencode.
	 */
	public final void setFfc2(int ffc2)
	{
		this.mFfc2 = ffc2;
	}

	/**
	 * Setzt den Tabellennamen.
	 * 
	 * @param tabname
	 *            Tabellenname.
	 */
	public final void setTabName(String tabname)
	{
		this.mTabName = tabname;
	}

	/**
	 * Setzt den 1. Spaltennamen.
	 * 
	 * @param spaltenname1
	 *            1. Spaltenname.
	 */
	public final void setSpaltenName1(String spaltenname1)
	{
		this.mSpaltenName1 = spaltenname1;
	}

	/**
	 * Setzt den 2. Spaltennamen.
	 * 
	 * @param spaltenname2
	 *            2. Spaltenname.
	 */
	public final void setSpaltenName2(String spaltenname2)
	{
		this.mSpaltenName2 = spaltenname2;
	}

	/**
	 * Setzt den Typspaltennamen.
	 * 
	 * @param typName
	 *            Typspaltenname.
	 */
	public final void setTypName(String typName)
	{
		this.mTypName = typName;
	}

	/**
	 * Setzt Flag, ob ein Kommentar existiert.
	 * 
	 * @param hatKommentar
	 *            Hat Kommentar.
	 */
	public final void setHatKommentar(boolean hatKommentar)
	{
		this.mHatKommentar = hatKommentar;
	}

	/**
	 * Setzt Flag, ob Zusatzinfo vorhanden ist.
	 * 
	 * @param hatZusatzInfo
	 *            Hat Zusatzinfo.
	 */
	public final void setHatZusatzInfo(boolean hatZusatzInfo)
	{
		this.mHatZusatzInfo = hatZusatzInfo;
	}

	/**
	 * Setzt Flag, ob Verwaltungsinfo.
	 * 
	 * @param hatVerwInfo
	 *            mHatVerwInfo.
	 */
	public final void setHatVerwInfo(boolean hatVerwInfo)
	{
		this.mHatVerwInfo = hatVerwInfo;
	}

	public final boolean getIstSachdatentabImpl()
	{
		return this.mIsSachdatentab;
	}

	public final void setIstSachdatentabImpl(boolean v)
	{
		this.mIsSachdatentab = v;
	}

	/**
	 * Shows the long name of the key; this may be null if none was loaded.
	 */
	@Override
	public String toString()
	{
		return this.getLangname();
	}

	/**
	 * Ermittelt über die Metadaten einer leeren Abfrage, ob die Zuordnungstabelle Spalten VON und BIS hat.
	 */
	private void processQuery()
	{
		final String query;
		boolean myhasVon;
		boolean myhasBis;
		ResultSet results = null;
		Statement stmt = null;

		// The condition "0=1" returns no rows but still returns the column metadata. The table
		// name is inserted into the SQL as it is.
		query = "select * from " + this.getTabName() + " where 0=1";
		// Flags already set to true stay true.
		myhasVon = this.mHatVon != null && this.mHatVon ? true : false;
		myhasBis = this.mHatBis != null && this.mHatBis ? true : false;
		try
		{
			stmt = Context.current().connection.createStatement();
			long start = 0l;
			// Timing is measured only when both the framework log and the info level are on.
			boolean log = Log.isEnabled() && logger.isInfoEnabled();
			if (log)
			{
				logger.info("SQL: " + query);
				start = System.currentTimeMillis();
			}
			results = stmt.executeQuery(query);
			if (log)
			{
				logger.info("milliseconds: " + (System.currentTimeMillis() - start));
			}

			// Ergebnisse beziehen
			ResultSetMetaData metaData = results.getMetaData();
			int colCount = metaData.getColumnCount(); // Anzahl der Spalten

			for (int i = 1; i <= colCount; i++) // Beachte Spalten-Indizierung, fuer erste Spalte 1
			{
				String colName = metaData.getColumnName(i);

				// Column names are compared ignoring case, because databases may report them in
				// any case.
				if ("VON".equalsIgnoreCase(colName))
					myhasVon = true;

				if ("BIS".equalsIgnoreCase(colName))
					myhasBis = true;
			}
		}
		catch (Exception e)
		{
			// On any failure the flags remain false and are cached, so the query is not retried.
			logger.error("", e);
		}
		finally
		{
			// Closing the statement also closes its ResultSet under JDBC; a close error is
			// ignored.
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException e)
				{
				}
			}
		}

		// Both flags are always set here, so later calls skip the query.
		this.mHatVon = myhasVon;
		this.mHatBis = myhasBis;

	}
}
