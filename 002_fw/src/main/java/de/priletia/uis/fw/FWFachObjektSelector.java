package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.Log;
import de.priletia.uis.fw.dienste.schluessel.Objektart;
import de.priletia.uis.fw.dienste.schluessel.ObjektartAttribut;
import de.priletia.uis.fw.dienste.schluessel.ObjektartSchluesselliste;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselComparator;
import de.priletia.uis.fw.dienste.schluessel.Schluesselliste;
import de.priletia.uis.fw.dienste.schluessel.SchluessellisteProvider;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Die Selector-Klasse erlaubt den Zugriff auf vorhandene Fachobjekte, ohne dass
 * diese spezifisch programmiert werden müssen. Details des Zugriffs sind
 * unabhängig von den Fachobjekten festgelegt.
 */
public class FWFachObjektSelector
{
	/**
	 * Fallback column names when the object type defines no key or name column.
	 */
	private static final String LANGNAME = "LANGNAME";
	private static final String ID = "ID";

	private static final Logger logger = LoggerFactory.getLogger(FWFachObjektSelector.class);
	
	protected Connection getConnection()
	{
		return Context.current().connection;
	}
	
	//-------------------------------------------------------------------------

	public String getKeyColumnName(Objektart art)
	{
		String result = art.getSpaltenname();
		if (result == null) result = ID;
		
		return result;
	}

	public String getNameColumnName(Objektart art)
	{
		String result = art.getSpalteObjektname();
		if (result == null) result = LANGNAME;
		
		return result;
	}
	
	/**
	 * Bestimmen der Attribute zu einem Fachobjekt.
	 * 
	 * Die Rückgabe enthält nur die Objektattribute, die sichtbar sind.
	 * 
	 * @param art Objektart aus dem Schlüsselvektor.
	 * @return zu Attributen zugehörige Objektattribute.
	 */
	public final ObjektartAttribut[] getAttributes(Objektart art)
	{
		return getAttributes(art, false);
	}

	/**
	 * Bestimmen der Attribute zu einem Fachobjekt.
	 * 
	 * @param art Objektart aus dem Schlüsselvektor.
	 * @param all true wenn auch nicht-sichtbare Attribute
	 * @return zu Attributen zugehörige Objektattribute.
	 */
	public ObjektartAttribut[] getAttributes(Objektart art, boolean all)
	{
		FWObjektArt oac = new FWObjektArt(art);
		ObjektartAttribut.Set attrSet = ObjektartAttribut.Set.getFor(oac);
		
		String table = art.getSachdatentab();
		
		// Without a data table only the key attribute is returned.
		if (table == null)
		{
			ObjektartAttribut idname = attrSet.get(getKeyColumnName(art));
			return new ObjektartAttribut[] {idname};
		}
		
		int dot = table.indexOf('.');
		String schemaName = null;
		String tableName = table;
		
		// A qualified name such as "SCHEMA.TABLE" is split at the first dot for the metadata
		// lookup; without a dot any schema matches.
		if (dot >= 0)
		{
			schemaName = table.substring(0, dot);
			tableName = table.substring(dot + 1);
		}

		List<ObjektartAttribut> attributes = new ArrayList<>();

		ResultSet rsc = null;
		
		try
		{
			Connection connection = getConnection();
			DatabaseMetaData dbmd = connection.getMetaData();
			rsc = dbmd.getColumns(null, schemaName, tableName, null);
			
			while (rsc.next())
			{
				// Column 4 of DatabaseMetaData.getColumns is COLUMN_NAME.
				String attr = rsc.getString(4);
				ObjektartAttribut oa = attrSet.get(attr);
				if (!all && !oa.isSichtbar()) continue;
				
				attributes.add(oa);
			}
		}
		
		catch (SQLException ex){logger.error("", ex);}
		
		finally
		{
			if (rsc != null) try {rsc.close();} catch (SQLException ignore) {}
		}

		Collections.sort(attributes, SchluesselComparator.byName());
		
		ObjektartAttribut[] result = new ObjektartAttribut[attributes.size()];
		attributes.toArray(result);

		return result;
	}
	
	/**
	 * Bestimmt die möglichen Werte des Objektattributs.
	 * 
	 * @param art Objektart aus dem Schlüsselvektor.
	 * @param attribute needed attribute
	 * @return array of results
	 */
	public Object[] getAttributeValues(Objektart art, ObjektartAttribut attribute)
	{
		return getAttributeValues(art, attribute.getSpaltenname());
	}

	/**
	 * Bestimmt die möglichen Werte im Objektattribut.
	 * 
	 * Für jeden nicht fehlenden Wert gibt es ein Ergebnis.
	 * 
	 * @param art Objektart aus dem Schlüsselvektor.
	 * @param columnName needed attribute
	 * @return array of results
	 */
	public Object[] getAttributeValues(Objektart art, String columnName)
	{
		String table = art.getSachdatentab();
		if (table == null) return new Object[0];

		StringBuffer sb = new StringBuffer();
		sb.append("select distinct ");
		// Column and table names are concatenated into the SQL unchecked, so they must come from
		// the object type definitions.
		sb.append(columnName);
		sb.append(" from ");
		sb.append(table);
		String sqlClause = sb.toString();

		List<Object> values = new ArrayList<>();
		
		Statement statement = null;
		
		try
		{
			Connection connection = getConnection();
			statement = connection.createStatement();
			long start = 0;
			boolean log = Log.isEnabled() && logger.isInfoEnabled();
			if (log)
			{
				logger.info("SQL: " + sqlClause);
				start = System.currentTimeMillis();
			}
			ResultSet res = statement.executeQuery(sqlClause);
			if (log) logger.info("milliseconds: " + (System.currentTimeMillis() - start));
			int resCounter = 0;
			
			while (res.next())
			{
				Object val = res.getObject(1);
				// NULL values are dropped, so the result may be shorter than the number of
				// distinct rows.
				if (val != null) values.add(val);
				++resCounter;
				// The row count is passed on each row so the fetch size can be adapted as the
				// result grows.
				Context.adjustFetchSize(res, resCounter);
			}
			
			res.close();
		}
		catch (SQLException ex) {logger.error("", ex);}
		finally
		{
			if (statement != null) try {statement.close();} catch (SQLException ignore) {}
		}

		Object[] result = new Object[values.size()];
		values.toArray(result);

		return result;
	}
	
	
	/**
	 * Bestimmt die UISIDs zu den Objekten, die im Attribut übereinstimmen.
	 * 
	 * @param art Objektart aus dem Schlüsselvektor.
	 * @param attribute Attribut
	 * @param value Wert für die Einschränkung
	 * @return alle UISIDs, die den Wert haben
	 */
	public List<FWUISID> getUISIDs(Objektart art, ObjektartAttribut attribute, Object value)
	{
		return getUISIDs(art, attribute.getSpaltenname(), value);
	}

	/**
	 * Bestimmt die UISIDs zu den Objekten, die im Attribut übereinstimmen.
	 * 
	 * @param art Objektart aus dem Schlüsselvektor.
	 * @param columnName Name des Attributs
	 * @param value Wert für die Einschränkung
	 * @return alle UISIDs, die den Wert haben
	 */
	public List<FWUISID> getUISIDs(Objektart art, String columnName, Object value)
	{
		FWObjektArt fwart = new FWObjektArt(art);
		List<FWUISID> result = new ArrayList<>();
		FWUISID uisid = null;
		
		// wenn die ID direkt übergeben wird, einfach die nehmen
		String idname = getKeyColumnName(art);
		// If the key column is queried with a numeric value the id is taken directly without a
		// query, even if no such row exists; a non-numeric value falls through to the query.
		if (idname.equalsIgnoreCase(columnName) && (value != null))
		{
			try
			{
				long nr = Long.parseLong(value.toString());
				result.add(new FWUISID(fwart, nr));
				return result;
			}
			catch (NumberFormatException ignore){}
		}
		
		String table = art.getSachdatentab();
		if (table == null) return result;

		StringBuffer sb = new StringBuffer();
		sb.append("select ");
		sb.append(idname);
		sb.append(" from ");
		sb.append(table);
		// A null value selects every row of the table, since "= NULL" would match nothing.
		if (value != null)
		{
			sb.append(" where ");
			sb.append(columnName);
			sb.append(" = ?");
		}
		String sqlClause = sb.toString();

		PreparedStatement statement = null;
		
		try
		{
			Connection connection = getConnection();
			statement = connection.prepareStatement(sqlClause);
			
			if (value != null) statement.setObject(1, value);
			
			long start = 0;
			boolean log = Log.isEnabled() && logger.isInfoEnabled();
			if (log)
			{
				logger.info("SQL: " + sqlClause);
				start = System.currentTimeMillis();
			}
			ResultSet res = statement.executeQuery();
			if (log) logger.info("milliseconds: " + (System.currentTimeMillis() - start));
			int resCounter = 0;
			
			while (res.next())
			{
				Object id = res.getObject(1);
				// Ids that are not numbers, including NULL, are skipped.
				if (id instanceof Number)
				{
					uisid = new FWUISID(fwart, ((Number) id).longValue());
					result.add(uisid);
				}
				
				++resCounter;
				Context.adjustFetchSize(res, resCounter);
			}
			
			res.close();
		}
		catch (SQLException ex) {logger.error("", ex);}					
		finally
		{
			if (statement != null) try {statement.close();} catch (SQLException ignore) {}
		}

		return result;
	}
	
	//-------------------------------------------------------------------------

	/**
	 * Liste der über diesen Selector abarbeitbaren Objektarten.
	 * 
	 * Es wird nur FFC 10 benutzt.
	 * 
	 * @return erfassbare Objektarten
	 */
	public Schluessel[] getRelevanteObjektarten()
	{
		Schluesselliste artlist = SchluessellisteProvider.getInstance().getSchluesselliste(ObjektartSchluesselliste.class);
		Schluessel[] result = artlist.holeAlleUnsortiert();
		List<Objektart> rel = new ArrayList<>(result.length);
		
		for (Schluessel element : result)
		{
			Objektart art = (Objektart) element;
			// Only object types with FFC 10 are kept; order follows holeAlleUnsortiert.
			if (art.getFFC() == 10) rel.add(art);
		}
		
		result = new Schluessel[rel.size()];
		rel.toArray(result);
		
		return result;
	}
}
