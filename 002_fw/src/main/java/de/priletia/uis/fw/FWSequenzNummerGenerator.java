/*
 * Draws the next number for a table from a sequence named S_<table>_ID, optionally
 * schema-qualified, by running SELECT ... nextval FROM DUAL on the given Context's connection. Any
 * SQLException is wrapped in an FWSequenzNummerError that carries the query text.
 */
package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *	Liefert Nummern für die Adressierung von Entitäten anhand der ID aus der Oracle-Sequenz "S_$Tabelle$_ID".
 */
public class FWSequenzNummerGenerator
{
	private final static Logger logger = LoggerFactory.getLogger(FWSequenzNummerGenerator.class);

	// Liefert die nächste verfügbare Nummer aus der Oraclesequenz "S_$Tabelle$_ID". 
	public static long naechsteNummerFuer(String einTabellenName, Context einContext)
	{
		return naechsteNummerFuer(null, einTabellenName, einContext);
	}
	
	public static long naechsteNummerFuer(String einSchemaName, String einTabellenName, Context einContext)
	{
		// The schema is taken from the argument, or else from the table name. Table "UIS.MESSORT"
		// with schema null gives "UIS.S_MESSORT_ID", with schema "X" gives "X.S_MESSORT_ID", and
		// with an empty schema gives "S_MESSORT_ID". Without a dot, dot is -1, so substring(0)
		// keeps the whole name.
		int dot = einTabellenName.indexOf('.');
		// Schema-Prefix: einSchemaName übernehmen oder aus einTabellenName extrahieren
		String prefix;
		if (einSchemaName != null) {
			prefix = einSchemaName.isEmpty() ? "" : einSchemaName + ".";
		}
		else {
			prefix = dot == -1 ? "" : einTabellenName.substring(0, dot + 1);
		}
		// Tabellennamen (ggf. ohne Schema-Prefix) extrahieren
		String sequenceName = prefix + "S_" + einTabellenName.substring(dot + 1) + "_ID";
		return nextNumberFromSequence(sequenceName, einContext);
	}
	
	private static long nextNumberFromSequence(String sequenceName, Context einContext)
	{
		String clause = "SELECT " + sequenceName + ".nextval from DUAL";
		try
		{
			Statement stmt = einContext.connection.createStatement();

			// Zeitmessung incl. Logging
			long start = 0;
			// Query timing is logged only when both the framework log switch and the logger's info
			// level are on.
			boolean log = Log.isEnabled() && logger.isInfoEnabled();
			if (log) {
				logger.info("SQL: " + clause);
				start = System.currentTimeMillis();
			}
			
			ResultSet results = stmt.executeQuery(clause);
			
			if (log) {
				logger.info("milliseconds: " + (System.currentTimeMillis() - start));
			}
			
			// The query yields a single row, and its first column holds the sequence value.
			results.next();
			long answer = results.getLong(1);
			stmt.close();
			return answer;
		}
		catch (SQLException e)
		{
			throw new FWSequenzNummerError("SQL: " + clause, e);
		}
	}
	
}
