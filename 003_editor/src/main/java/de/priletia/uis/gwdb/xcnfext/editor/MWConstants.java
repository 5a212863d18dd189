/*
 * Gathers the column names, link names and fixed integer codes that the editor classes share, so
 * they refer to a constant rather than a literal. The String values are bare column names grouped
 * by prefix (PN_, AUF_, MW_, PL_). Several groups repeat the same name, so equal values under
 * different prefixes resolve to the same column wherever they are looked up.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

/**
 * Any class that implements this interface can use these names unqualified. Every member is
 * implicitly public static final, and the String and int values are compile-time constants inlined
 * into the classes that use them. A changed value therefore reaches a user only after that user is
 * recompiled.
 */
public interface MWConstants {		
	
	public final static String COL_PN_PROBENAHME_ZEITPUNKT = "PROBENAHME_ZEITPUNKT";
	/**
	 * Has the same value as COL_AUF_AUFTRAGGEBER_NR, so either constant finds the same column.
	 */
	public final static String COL_PN_AUFTRAGGEBER_NR = "AUFTRAGGEBER_NR";
	public final static String COL_PN_ANLASS_NR = "ANLASS_NR";
	public final static String COL_PN_ART_NR = "ART_NR";
	public final static String COL_PN_BEPROBUNGSRUNDE = "BEPROBUNGSRUNDE";
	public final static String COL_PN_UNTERS_LABOR_NR = "UNTERS_LABOR_NR";
	public final static String COL_PN_BEARB_NR_LABOR = "BEARB_NR_LABOR";
	public final static String COL_PN_AUFBEREITUNG_NR = "AUFBEREITUNG_NR";
	public final static String COL_PN_MATERIAL_LEITUNG_NR = "MATERIAL_LEITUNG_NR";
	public final static String COL_PN_ENTNAHMEGERAET_NR = "ENTNAHMEGERAET_NR";
	public final static String COL_PN_PUMPDAUER_HH = "PUMPDAUER_HH";
	public final static String COL_PN_PUMPDAUER_MM = "PUMPDAUER_MM";
	/**
	 * PUMPDAUER is a name separate from the PUMPDAUER_HH and PUMPDAUER_MM pair, and nothing in
	 * this interface derives one from the others.
	 */
	public final static String COL_PN_PUMPDAUER = "PUMPDAUER";
	public final static String COL_PN_FOERDERSTROM = "FOERDERSTROM";
	public final static String COL_PN_BEZUGSPUNKT = "BEZUGSPUNKT";
	public final static String COL_PN_ENTNAHMETIEFE = "ENTNAHMETIEFE";
	public final static String COL_PN_WSP_BEI_ENTNAHME = "WSP_BEI_ENTNAHME";
	public final static String COL_PN_BEMERKUNG = "BEMERKUNG";
	/**
	 * Shares the value ANALYSEN_ID with COL_MW_ANALYSEN_ID.
	 */
	public final static String COL_PN_ANALYSEN_ID = "ANALYSEN_ID";
	public final static String COL_PN_SOHLTIEFE = "SOHLTIEFE";
	public final static String COL_PN_PUMPE_DAUERBETRIEB = "PUMPE_DAUERBETRIEB";
	public final static String COL_PN_VOR_PN_ABGEPUMPTE_MENGE = "VOR_PN_ABGEPUMPTE_MENGE";
	public final static String COL_PN_ABPUMP_QS_NICHT_FESTSTELLBAR = "ABPUMP_QS_NICHT_FESTSTELLBAR";
	public final static String COL_PN_RUHEWASSERSPIEGEL = "RUHEWASSERSPIEGEL";
	public final static String COL_PN_GW_NR_TEXT = "GW_NR_TEXT";
	public final static String COL_PN_LANGNAME = "LANGNAME";

	public final static String COL_AUF_AUFTRAG_NR = "AUFTRAG_NR";
	public final static String COL_AUF_MO_NR = "MO_NR";
	public final static String COL_AUF_MO_NR_AUS = "MO_NR_AUS";
	public final static String COL_AUF_ANLASS_AUS = "ANLASS_AUS";
	public final static String COL_AUF_ANLASS_IN = "ANLASS_IN";
	public final static String COL_AUF_KENNUNG = "KENNUNG";
	public final static String COL_AUF_LABOR_NR = "LABOR_NR";
	/**
	 * Repeats the value of COL_PN_AUFTRAGGEBER_NR. If only one of the two is renamed, the two
	 * prefixes no longer name the same column.
	 */
	public final static String COL_AUF_AUFTRAGGEBER_NR = "AUFTRAGGEBER_NR";
	
	/**
	 * The MW_ group repeats several PN_ names (ANALYSEN_ID, GW_NR_TEXT, LANGNAME,
	 * PROBENAHME_ZEITPUNKT). It also shares PARAMETER_NR, DIMENSION_NR, VERFAHREN_NR and both
	 * VORBEH_NR values with the PL_ group.
	 */
	public final static String COL_MW_MESSWERT	= "MESSWERT";
	public final static String COL_MW_VERFAHREN_NR	= "VERFAHREN_NR";
	public final static String COL_MW_VORBEH_NR_1 = "VORBEH_NR_1";
	public final static String COL_MW_VORBEH_NR_2 = "VORBEH_NR_2";
	public final static String COL_MW_MESSBED_1	= "MESSBED_1";
	public final static String COL_MW_TEXT	= "TEXT";
	public final static String COL_MW_STATUS	= "STATUS";
	public final static String COL_MW_ANALYSEN_ID = "ANALYSEN_ID";
	public final static String COL_MW_FREITEXT = "FREITEXT";
	public final static String COL_MW_PARAMETER_NR	= "PARAMETER_NR";
	public final static String COL_MW_DIMENSION_NR	= "DIMENSION_NR";
	/**
	 * ANZ_NACHKOMMASTELLEN, DIMENSION_NR and STANDARD_DIMENSION_NR match the example parameter
	 * string of MesswertDoubleRenderer. That renderer resolves these names with findColumn on
	 * every render, so renaming a value here breaks that lookup.
	 */
	public final static String COL_MW_ANZ_NACHKOMMASTELLEN	= "ANZ_NACHKOMMASTELLEN";
	public final static String COL_MW_STANDARD_DIMENSION_NR	= "STANDARD_DIMENSION_NR";
	public final static String COL_MW_FAKTOR_STANDARD	= "FAKTOR_STANDARD";
	public final static String COL_MW_MESSTEMP_ERFORDERLICH = "MESSTEMP_ERFORDERLICH";
	public final static String COL_MW_QUALITATIV = "QUALITATIV";
	public final static String COL_MW_ERLAUBT_0 = "ERLAUBT_0";
	public final static String COL_MW_ERLAUBT_NEGATIV = "ERLAUBT_NEGATIV";
	public final static String COL_MW_OHNE_MESSWERT = "OHNE_MESSWERT";
	public final static String COL_MW_GW_NR_TEXT = "GW_NR_TEXT";
	public final static String COL_MW_LANGNAME = "LANGNAME";
	public final static String COL_MW_PROBENAHME_ZEITPUNKT = "PROBENAHME_ZEITPUNKT";
	public final static String COL_MW_MESSREIHEN_ID = "MESSREIHEN_ID";
	public final static String COL_MW_DATZEIT = "DATZEIT";
	public final static String COL_MW_MESSWERTTYP_NR = "MESSWERTTYP_NR";
	public final static String COL_MW_HINWEIS_NR = "HINWEIS_NR";
	public final static String COL_MW_BEEINFLUSSUNG_NR = "BEEINFLUSSUNG_NR";
	public final static String COL_MW_BEEINFLUSSUNG_OHNE_MESSWERT = "BEEINFLUSSUNG_OHNE_MESSWERT";
	public final static String COL_MW_HINWEIS_OHNE_MESSWERT = "HINWEIS_OHNE_MESSWERT";
	
	/**
	 * The constant name says PARLISTE_NAME but the value is just NAME, so a lookup with it matches
	 * any column called NAME.
	 */
	public final static String COL_PL_PARLISTE_NAME = "NAME";
	public final static String COL_PL_PARAMETER_NR = "PARAMETER_NR";
	public final static String COL_PL_PARLISTE_NR = "PARLISTE_NR";
	public final static String COL_PL_DIMENSION_NR = "DIMENSION_NR";
	public final static String COL_PL_VERFAHREN_NR = "VERFAHREN_NR";
	public final static String COL_PL_VORBEH_NR_1 = "VORBEH_NR_1";
	public final static String COL_PL_VORBEH_NR_2 = "VORBEH_NR_2";
	
	/**
	 * The VAL_PARAM_ codes are plain integers in no numeric order; for example BK_PH_8_2 is 65 and
	 * BK_PH_4_3 is 64. All fifteen values are distinct, so they can serve together as switch case
	 * labels, and any comparison depends on the exact number.
	 */
	public final static int VAL_PARAM_FARBE = 5 ;
	public final static int VAL_PARAM_TRUEBUNG = 7 ;
	public final static int VAL_PARAM_GERUCH = 9 ;
	public final static int VAL_PARAM_BODENSATZ = 12 ;

	public final static int VAL_PARAM_TEMPERATUR = 4 ;
	public final static int VAL_PARAM_EL_LEITF = 14 ;
	public final static int VAL_PARAM_PH_WERT  = 15 ;
	public final static int VAL_PARAM_SAUERSTOFF = 53 ;
	public final static int VAL_PARAM_O2_SAETTIGUNG = 202 ;
	public final static int VAL_PARAM_BK_PH_8_2 = 65 ;
	public final static int VAL_PARAM_BK_PH_4_3 = 64 ;
	
	public final static int VAL_PARAM_SCHUETTUNG = 3 ;
	public final static int VAL_PARAM_SICKERWASSER_GW = 557 ;
	public final static int VAL_PARAM_NIEDERSCHLAG  = 349 ;
	public final static int VAL_PARAM_ABSTICH = 330 ;
	
	/**
	 * The eight VAL_DIM_ codes are distinct from one another. VAL_DIM_PROZENT is 1, the same
	 * number as VAL_TOPOLOGIE_STANDARD in MstConstants, and equal numbers in different groups are
	 * unrelated.
	 */
	public final static int VAL_DIM_MMOL_PRO_LITER = 196;	
	public final static int VAL_DIM_MGRAMM_PRO_LITER = 138;
	public final static int VAL_DIM_GRAD_C = 185;
	public final static int VAL_DIM_MIKROSIEMENS_PRO_CM = 222;
	public final static int VAL_DIM_PROZENT = 1;
	public final static int VAL_DIM_LITER_PRO_SEK = 90;

	public final static int VAL_DIM_METER = 28;
	public final static int VAL_DIM_ZENTIMETER = 26;

	/**
	 * Two VAL_MWTYP_ codes, 2 and 4, distinct from each other.
	 */
	public final static int VAL_MWTYP_GW_STAND_EINZEL = 2 ;
	public final static int VAL_MWTYP_SCHUETTUNG_EINZEL = 4 ;

	// Verweise auf Links
	
	public final static String LINK_PARAMLISTE_PAR = "PAR";
	
	/**
	 * This is the only link constant whose value is not simply the rest of its own name.
	 */
	public final static String LINK_PN_MESSWERTE = "GW_MESSWERT_GUETE";
		
	public final static String LINK_PAR_BEAUFTRAGT = "PAR_BEAUFTRAGT";
	public final static String LINK_PAR_FEHLEND = "PAR_FEHLEND";
	public final static String LINK_NICHT_BEAUFTRAGT = "NICHT_BEAUFTRAGT";
	
	/**
	 * Holds the three link names above in the order BEAUFTRAGT, FEHLEND, NICHT_BEAUFTRAGT. Because
	 * the array is built from those constants, a changed link value carries over. Any code that
	 * indexes it depends on this order.
	 */
	public final static String[] LINKS_PAR_AUFTRAG = {LINK_PAR_BEAUFTRAGT, LINK_PAR_FEHLEND, LINK_NICHT_BEAUFTRAGT};
	
    /**
     * Unlike COL_PL_PARAMETER_NR, this value carries the qualifier L. before the column name. It
     * fits only where L is defined as a qualifier; the bare form is for lookups by column name.
     */
    public final static String DB_COL_PL_PARAMETER_NR = "L.PARAMETER_NR";
}
