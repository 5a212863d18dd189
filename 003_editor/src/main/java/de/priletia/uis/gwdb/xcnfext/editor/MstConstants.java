/*
 * Holds the String names of link targets and table columns, four integer topology codes and a
 * default coordinate setting shared by the editor code. Column names are grouped under comments
 * that name a source table. Most groups add their own prefix after COL_, while the first group
 * mixes unprefixed names with MO_ ones. Values are bare column names, so one name can appear in
 * several groups and resolves to the same column whichever constant is used.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.xfw.service.CRS;

/**
 * Any implementing class sees every name unqualified. The String and int values are compile-time
 * constants inlined into their users, so a changed value reaches a user only once it is
 * recompiled. CRS_DEFAULT is the exception and is read at run time.
 */
public interface MstConstants {	
    /**
     * The three link names share the GW_ prefix, and their suffixes AU, MP and PN reappear below
     * as column-group prefixes.
     */
    public final static String LINK_GW_AU = "GW_AU";
    public final static String LINK_GW_MP = "GW_MP";
    public final static String LINK_GW_PN = "GW_PN";
	/**
	 * The generic X and Y names map to the columns RECHTSWERT and HOCHWERT. Code written against
	 * COL_X and COL_Y stays the same if those column names change here.
	 */
	public final static String COL_X = "RECHTSWERT";
    public final static String COL_Y = "HOCHWERT";	    
    /**
     * Holds the UTM member of the imported CRS type. It is a reference, not a constant expression,
     * so it is not inlined, and the first access to it initializes this interface.
     */
    public final static CRS CRS_DEFAULT = CRS.UTM;
    //gw_mo_new
    public final static String COL_MO_NR = "MO_NR";
    public final static String COL_AU_NR = "AU_NR";
    public final static String COL_MP_NR = "MP_NR";
    public final static String COL_GW_NR = "GW_NR";
    public final static String COL_LANGNAME = "LANGNAME";
    public final static String COL_LANGNAME_EXTERN = "LANGNAME_EXTERN";
    public final static String COL_RW_HW_HERKUNFT_NR = "RW_HW_HERKUNFT_NR";
    public final static String COL_KARTE_NR = "KARTE_NR";
    public final static String COL_KARTE_TYP = "KARTE_TYP";
    public final static String COL_STAAT_NR = "STAAT_NR";
    public final static String COL_GEMEINDE_NR = "GEMEINDE_NR";
    public final static String COL_ORTSTEIL_NR = "ORTSTEIL_NR";
    public final static String COL_KREIS = "KREIS";
    public final static String COL_GEMEINDE = "GEMEINDE";
    public final static String COL_ORTSTEIL = "ORTSTEIL";
    /**
     * Each coordinate appears both as three split columns (GRAD, MIN, SEK) and, below, as the
     * single column LAENGE or BREITE. These are separate names, and the interface defines no
     * conversion between them.
     */
    public final static String COL_BREITE_GRAD = "BREITE_GRAD";
    public final static String COL_BREITE_MIN = "BREITE_MIN";
    public final static String COL_BREITE_SEK  = "BREITE_SEK";
    public final static String COL_LAENGE_GRAD = "LAENGE_GRAD";
    public final static String COL_LAENGE_MIN  = "LAENGE_MIN";
    public final static String COL_LAENGE_SEK  = "LAENGE_SEK";
    
    public final static String COL_LAENGE = "LAENGE";
    public final static String COL_BREITE = "BREITE";    
    public final static String COL_ALIAS_1  = "ALIAS_1";
    public final static String COL_ALIAS_2  = "ALIAS_2";
    public final static String COL_DIENSTSTELLE_NR = "DIENSTSTELLE_NR";
    /**
     * The constant name mentions FREIGABE but the value is only AUTOMATISCH, so a lookup uses that
     * bare column name.
     */
    public final static String COL_FREIGABE_AUTOMATISCH = "AUTOMATISCH";
    
    /**
     * KOMMENTAR recurs with the same value as COL_MP_KOMMENTAR and COL_PNST_KOMMENTAR.
     */
    public final static String COL_MO_KOMMENTAR = "KOMMENTAR";
    public final static String COL_MO_GW_NR_TEXT = "GW_NR_TEXT";
    public final static String COL_MO_MO_TOPOLOGIE_NR = "MO_TOPOLOGIE_NR";
    public final static String COL_MO_ZUSTAENDIGE_DST_NR = "ZUSTAENDIGE_DST_NR";
    public final static String COL_MO_BESCHILDERT = "BESCHILDERT"; 
    public final static String COL_MO_UEBERPRUEFT = "UEBERPRUEFT";    
    public final static String COL_MO_UEBERPRUEFUNGS_DATUM = "UEBERPRUEFUNGS_DATUM";
    public final static String COL_MO_PFLICHTOBJEKT = "PFLICHTOBJEKT";
    public final static String COL_MO_PERSONENBEZUG = "PERSONENBEZUG";

    /**
     * These four topology codes are the only int constants here. They run consecutively from 1 to
     * 4 and are all distinct, so they can serve together as switch case labels.
     */
    public final static int VAL_TOPOLOGIE_STANDARD = 1; 
    public final static int VAL_TOPOLOGIE_MP_GETRENNT = 2;
    public final static int VAL_TOPOLOGIE_PN_GETRENNT = 3;
    public final static int VAL_TOPOLOGIE_MP_PN_GETRENNT = 4;
    
    //gw_mo_aquifer
    public final static String COL_AQ_MO_AQUIFER_ID = "MO_AQUIFER_ID";
    public final static String COL_AQ_AQUIFER_NR = "AQUIFER_NR";
    public final static String COL_AQ_GW_STOCKWERK_NR = "GW_STOCKWERK_NR";
    /**
     * Has the same value as COL_GL_DRUCKVERHAELTNIS_NR.
     */
    public final static String COL_AQ_DRUCKVERHAELTNIS_NR = "DRUCKVERHAELTNIS_NR";
    /**
     * This constant and COL_AQ_ANGEBOHRTER_WASSERSPIEGEL below share their values with the AU_
     * constants of the same suffix. Either prefix therefore finds the same column name.
     */
    public final static String COL_AQ_RUHEWASSERSPIEGEL = "RUHEWASSERSPIEGEL";
    public final static String COL_AQ_ANGEBOHRTER_WASSERSPIEGEL = "ANGEBOHRTER_WASSERSPIEGEL";
    
    //gw_mo_filterstrecke
    public final static String COL_FS_MO_FILTERSTRECKE_ID = "MO_FILTERSTRECKE_ID";
    public final static String COL_FS_VON_TIEFE = "VON_TIEFE";
    /**
     * Shares the value BIS_TIEFE with COL_HYD_BIS_TIEFE.
     */
    public final static String COL_FS_BIS_TIEFE = "BIS_TIEFE";
    public final static String COL_FS_ANZAHL_FILTER = "ANZAHL_FILTER";
    
    //gw_mo_gwleiter
    public final static String COL_GL_MO_GWLEITER_ID = "MO_GWLEITER_ID";
    public final static String COL_GL_GWLEITER_NR = "GWLEITER_NR";
    public final static String COL_GL_DRUCKVERHAELTNIS_NR = "DRUCKVERHAELTNIS_NR";
    
    //gw_mp_new    
    public final static String COL_MP_HINWEIS = "HINWEIS";
    /**
     * HINWEIS and LAGE recur as COL_PNST_HINWEIS and COL_PNST_LAGE with the same values.
     */
    public final static String COL_MP_LAGE = "LAGE";
    public final static String COL_MP_KOMMENTAR = "KOMMENTAR";
    /**
     * The value is MP_BAUFORM_NR, while the PNST_ and AU_ groups use PN_BAUFORM_NR and the bare
     * BAUFORM_NR. The three bauform constants therefore name three different columns.
     */
    public final static String COL_MP_BAUFORM_NR = "MP_BAUFORM_NR";    
    
    //gw_mp_hoehe
    public final static String COL_MPH_MP_HOEHE_ID = "MP_HOEHE_ID";
    public final static String COL_MPH_GUELTIG_AB = "GUELTIG_AB";
    public final static String COL_MPH_MP_BEZEICHNUNG = "MP_BEZEICHNUNG";
    public final static String COL_MPH_MP_HOEHE = "MP_HOEHE";
    public final static String COL_MPH_OPERATOR_NR = "OPERATOR_NR";   
    public final static String COL_MPH_HOEHENSYSTEM_NR = "HOEHENSYSTEM_NR";   
  
    //gw_pn_stamm
    public final static String COL_PNST_HINWEIS = "HINWEIS";
    public final static String COL_PNST_LAGE = "LAGE";
    public final static String COL_PNST_KOMMENTAR = "KOMMENTAR";

    public final static String COL_PNST_TRINKWASSER_DB_NR = "TRINKWASSER_DB_NR";
    public final static String COL_PNST_BESONDERE_ANFORDERUNGEN_PN = "BESONDERE_ANFORDERUNGEN_PN";    
    public final static String COL_PNST_BAUFORM_NR = "PN_BAUFORM_NR";
    
    //gw_au
    public final static String COL_AU_BAUFORM_NR = "BAUFORM_NR";
    public final static String COL_AU_GLA_NR = "GLA_NR";    
    public final static String COL_AU_LGRB_NR = "LGRB_NR";
    public final static String COL_AU_INBETRIEBNAHME = "INBETRIEBNAHME";
    public final static String COL_AU_BESEITIGUNG = "BESEITIGUNG";
    public final static String COL_AU_GELAENDEHOEHE = "GELAENDEHOEHE";
    public final static String COL_AU_HOEHENGENAUIGKEIT_NR = "HOEHENGENAUIGKEIT_NR";
    public final static String COL_AU_GEMARKUNG_NR  = "GEMARKUNG_NR"; 
    public final static String COL_AU_FLUR_NR  = "FLUR_NR";
    /**
     * FLURSTUECK_NR, FLURSTUECK_UNTERNR and FLURSTUECK_FOLGENR are three separate columns, and no
     * constant here combines them into one value.
     */
    public final static String COL_AU_FLURSTUECK_NR = "FLURSTUECK_NR";
    public final static String COL_AU_FLURSTUECK_UNTERNR = "FLURSTUECK_UNTERNR";
    public final static String COL_AU_FLURSTUECK_FOLGENR = "FLURSTUECK_FOLGENR";
    public final static String COL_AU_LAND_NR  = "LAND_NR";
    public final static String COL_AU_STRASSE_GEWANN  = "STRASSE_GEWANN";
    public final static String COL_AU_AUSB_MIN_DURCHMESSER = "AUSB_MIN_DURCHMESSER";
    public final static String COL_AU_AUSB_KOPF_DURCHMESSER = "AUSB_KOPF_DURCHMESSER";
    public final static String COL_AU_AUSB_BIS_TIEFE = "AUSB_BIS_TIEFE";
    public final static String COL_AU_AUSB_HAUPTMATERIAL_NR  = "AUSB_HAUPTMATERIAL_NR";
    public final static String COL_AU_QUELLFASSUNG_NR = "QUELLFASSUNG_NR";
    public final static String COL_AU_QUELLART_NR  = "QUELLART_NR";
    public final static String COL_AU_QUELLAUSTRITTSART_NR = "QUELLAUSTRITTSART_NR";
    public final static String COL_AU_BOHRVERFAHREN_NR = "BOHRVERFAHREN_NR";
    public final static String COL_AU_BOHR_DURCHMESSER_MIN = "BOHR_DURCHMESSER_MIN";    
    public final static String COL_AU_BOHRTIEFE  = "BOHRTIEFE";
    public final static String COL_AU_BOHRFIRMA = "BOHRFIRMA";
    public final static String COL_AU_DATUM_SOHLTIEFE = "DATUM_SOHLTIEFE";
    public final static String COL_AU_SOHLTIEFE = "SOHLTIEFE";
    /**
     * Same value as COL_AQ_RUHEWASSERSPIEGEL. Likewise, COL_AU_ANGEBOHRTER_WASSERSPIEGEL further
     * down equals COL_AQ_ANGEBOHRTER_WASSERSPIEGEL.
     */
    public final static String COL_AU_RUHEWASSERSPIEGEL = "RUHEWASSERSPIEGEL";
    public final static String COL_AU_RUHEWASSERSPIEGEL_DATUM = "RUHEWASSERSPIEGEL_DATUM";
    public final static String COL_AU_GRUNDWASSER_ANGETROFFEN_NR = "GRUNDWASSER_ANGETROFFEN_NR";
    public final static String COL_AU_GRUNDWASSER_ANGETROFFEN_DATUM = "GRUNDWASSER_ANGETROFFEN_DATUM";
    public final static String COL_AU_AKTENZEICHEN = "AKTENZEICHEN";   
    public final static String COL_AU_BOHR_ERG_VORH = "BOHR_ERG_VORH";
    public final static String COL_AU_DRUCKPRUEF_ERG_VORH = "DRUCKPRUEF_ERG_VORH"; 
    public final static String COL_AU_HERSTELLER_SONDE = "HERSTELLER_SONDE";
    public final static String COL_AU_LGRB_UEBERNAHME_DATUM = "LGRB_UEBERNAHME_DATUM";
    public final static String COL_AU_ANGEBOHRTER_WASSERSPIEGEL = "ANGEBOHRTER_WASSERSPIEGEL";
    
    
    
	//gw_ews_anlage   
    public final static String COL_EWS_ZWECK_NR = "EWS_ZWECK_NR";	
    public final static String COL_EWS_MEDIUM_NR = "EWS_MEDIUM_NR";	
	public final static String COL_EWS_FUELLMENGE = "EWS_FUELLMENGE";
	public final static String COL_EWS_KONZENTRATION = "EWS_KONZENTRATION";
	public final static String COL_EWS_ANZ_BOHRUNGEN = "EWS_ANZ_BOHRUNGEN";
	public final static String COL_EWS_ENTZUGSLEISTUNG = "EWS_ENTZUGSLEISTUNG";
	public final static String COL_EWS_SONDENLAENGE = "EWS_SONDENLAENGE";
	public final static String COL_EWS_ENTZUGSLEISTUNG_KUEHLEN = "EWS_ENTZUGSLEISTUNG_KUEHLEN";
	public final static String COL_EWS_PACKER = "EWS_PACKER";
	public final static String COL_EWS_VERLORENER_PACKER = "EWS_VERLORENER_PACKER";
	public final static String COL_EWS_VERPRESSSCHLAEUCHE_ANZ = "EWS_VERPRESSSCHLAEUCHE_ANZ";
	public final static String COL_EWS_VERPRESSLANZE = "EWS_VERPRESSLANZE";
	public final static String COL_EWS_BEMERKUNG_BAUSTOFF = "EWS_BEMERKUNG_BAUSTOFF";
	public final static String COL_EWS_SONDENDURCHMESSER = "EWS_SONDENDURCHMESSER";
	public final static String COL_EWS_SACHVERST_GEFORDERT = "EWS_SACHVERST_GEFORDERT";
	public final static String COL_EWS_SACHVERST_NAME = "EWS_SACHVERST_NAME";
	public final static String COL_EWS_GEOLOG_AUFNAHME = "EWS_GEOLOG_AUFNAHME";
	public final static String COL_EWS_VERFUELLMENGE_SOLL = "EWS_VERFUELLMENGE_SOLL";
	public final static String COL_EWS_VERFUELLMENGE_IST = "EWS_VERFUELLMENGE_IST";
	public final static String COL_EWS_HILFSVERROHRUNG_LAENGE = "EWS_HILFSVERROHRUNG_LAENGE";
	public final static String COL_EWS_HILFSVERROHRUNG_DURCHM = "EWS_HILFSVERROHRUNG_DURCHM";
	public final static String COL_EWS_KONTROLLIERT = "EWS_KONTROLLIERT";
	public final static String COL_EWS_DOTIERTER_BAUSTOFF = "EWS_DOTIERTER_BAUSTOFF";	
	public final static String COL_EWS_KIES_SAND = "EWS_KIES_SAND";	
	public final static String COL_EWS_EINBRINGTIEFE = "EWS_EINBRINGTIEFE";
	
	//gw_au_hydro_lgrb
	public final static String COL_HYD_AU_HYDRO_LGRB_ID = "AU_HYDRO_LGRB_ID";
	public final static String COL_HYD_PROFIL_NR = "PROFIL_NR";
	public final static String COL_HYD_BIS_TIEFE = "BIS_TIEFE";
	
	//gw_au_nutzung
	public final static String COL_NZG_AU_NUTZUNG_ID = "AU_NUTZUNG_ID";
	public final static String COL_NZG_NUTZUNG_NR = "NUTZUNG_NR";
	public final static String COL_NZG_NUTZUNG_VON = "NUTZUNG_VON";
	public final static String COL_NZG_NUTZUNG_BIS = "NUTZUNG_BIS";
	
	//gw_au_verfuellung
	public final static String COL_VF_AU_VERFUELLUNG_ID = "AU_VERFUELLUNG_ID";
	/**
	 * AUSBAU_TIEFE is a different name from AUSB_BIS_TIEFE in the AU_ group, so the two constants
	 * are not interchangeable.
	 */
	public final static String COL_VF_AUSBAU_TIEFE  = "AUSBAU_TIEFE";
	public final static String COL_VF_BOHR_DURCHMESSER = "BOHR_DURCHMESSER";
	public final static String COL_VF_VERFUELLUNG_NR = "VERFUELLUNG_NR";
}
