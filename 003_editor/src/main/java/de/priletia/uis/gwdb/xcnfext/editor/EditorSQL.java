/*
 * Supplies DELETE statements for the editor as SQL strings, either as fixed constants or built by
 * helpers. Each helper appends an IN condition over the given IDs through
 * SqlTools.appendInCondition. sqlDeleteNichtBeauftragt narrows SQL_DELETE_NICHT_BEAUFTRAGT to
 * chosen analyses.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.jdbc.SqlTools;

/**
 * SQL-Anweisungen für den Editor
*/
public abstract class EditorSQL
{

	/**
	 * The private constructor blocks instances; only the static members are used.
	 */
	private EditorSQL()
	{}
	
	public static String sqlDeleteNichtBeauftragt(Iterable<?> analysenIDs)
	{
		StringBuilder command = new StringBuilder(SQL_DELETE_NICHT_BEAUFTRAGT);
		// " AND " is needed because the constant already ends in a complete where clause.
		SqlTools.appendInCondition(command.append(" AND "), "ANALYSEN_ID", analysenIDs);
		return command.toString();
	}

	public static String sqlDeleteAuftraegeForMessorte(Iterable<?> messorteIDs)
	{
		StringBuilder command = new StringBuilder("delete from GW_AUFTRAG WHERE ");
		// The order's location is MO_NR_AUS when set, else MO_NR, matching the join in
		// SQL_DELETE_NICHT_BEAUFTRAGT.
		SqlTools.appendInCondition(command, "nvl(MO_NR_AUS, MO_NR)", messorteIDs);
		return command.toString();
	}

	public static String sqlDeleteParameterForAuftragParamlisten(Iterable<?> paramListenIDs)
	{
		StringBuilder command = new StringBuilder("delete from GW_ZUORD_PL_PARAMETER WHERE ");
		SqlTools.appendInCondition(command, "PARLISTE_NR", paramListenIDs);
		return command.toString();
	}
	

	/**
	 * DELETE der nicht beauftragten Analysen aus der Messreihe
	 */
	public static final String SQL_DELETE_NICHT_BEAUFTRAGT = "" +
		"delete from GW_MESSWERT_GUETE where " +
		"(MESSREIHEN_ID, ANALYSEN_ID) IN " +
		"(select MW.MESSREIHEN_ID, MW.ANALYSEN_ID from GW_MESSWERT_GUETE MW join GW_MESSREIHENKOPF MR on MW.MESSREIHEN_ID = MR.MESSREIHEN_ID " +
		  "where not exists (" +
			  "select 1 from GW_ZUORD_PL_PARAMETER Z join GW_AUFTRAG A on Z.PARLISTE_NR = A.PARLISTE_NR  " +
			   "where Z.PARAMETER_NR = MR.MESSGROESSE_NR AND nvl(A.MO_NR_AUS,A.MO_NR) = MR.MESSORT_NR" +
		  ")" + 
		 ")";
	

	/**
	 * Removes series heads with no rows in either value table, so heads emptied by an earlier
	 * value delete go only if this runs after it.
	 */
	public static final String SQL_DELETE_MESSREIHEN_OHNE_MESSWERTE = "" +
		"delete from GW_MESSREIHENKOPF MR " +
		 "where not exists (select 1 from GW_MESSWERT_GUETE M where M.MESSREIHEN_ID = MR.MESSREIHEN_ID) " +
		   "and not exists (select 1 from GW_MESSWERT_MENGE M where M.MESSREIHEN_ID = MR.MESSREIHEN_ID)";
	
}
