/*
 * Declares how the key-lookup entities map to the database: each entity class is bound to a table,
 * its primary key columns and its attribute columns through the fluent Entity(...)...end() builder
 * inherited from SchemaMapping. Before any entity is declared, describe() builds a schema prefix
 * from the UISUSR system property. Every table name except the version table is that prefix plus a
 * fixed name. Every entity here is handled by SchluesselEntityFactory, which pins loaded entities
 * in its own cache and throws FWError on insert, update or delete, so these mappings are only ever
 * read through.
 */
package de.priletia.uis.fw.dienste.schluessel.modell;

public class Schema extends de.priletia.uis.fw.dbconnect.SchemaMapping
{
	/**
	 * UISUSR is read each time this method runs, so a value set after the call never reaches the
	 * table names built here.
	 */
	protected void describe() 
    {
        //
        // Präfix, um die Tabellennamen der Schlüssel global
        // anpassen zu können.
        //
        String PREFIX;
        String UISUSR_PROPERTY = "UISUSR";
        String UISUSR_DEFVALUE = "";
        // The empty default means an unset property gives no prefix at all, and the table names
        // then stay unqualified.
        String UISUSR = System.getProperty( UISUSR_PROPERTY, UISUSR_DEFVALUE );

        PREFIX = UISUSR.trim();
        // The value is trimmed first, and the dot is appended only if something remains and it
        // does not already end in one. For example, " app " becomes "app." and "app." stays
        // "app.", so both give "app.UIS_BUNDESLAND". A blank value gives "" and plain
        // "UIS_BUNDESLAND".
        if ( PREFIX.length() != 0 && !PREFIX.endsWith( "." ) ){
            PREFIX = PREFIX  + ".";
        }


        // Marked abstract and given no table; it declares id, kurzname and langname, and only id
        // has no column. Each concrete entity below repeats KURZNAME and LANGNAME explicitly and
        // maps id to its own key column.
        Entity( de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel.class ).isAbstract().factory(SchluesselEntityFactory.class)
        .primaryKey( "id" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .end();
        
        // Basic key-table pattern: a single-column key id on a table-specific _NR column plus
        // KURZNAME and LANGNAME. Most later entries follow it and add their extra columns.
        Entity( de.priletia.uis.fw.dienste.schluessel.Bundesland.class ).mapsTo(PREFIX + "UIS_BUNDESLAND") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "BUNDESLAND_NR" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .end();

        // adresseNr is a plain attribute on ADRESS_NR and not a refersTo link, unlike the typ key
        // of Kartenblatt.
        Entity( de.priletia.uis.fw.dienste.schluessel.Dienststelle.class ).mapsTo(PREFIX + "UIS_DIENSTSTELLE") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "DIENSTSTELLE_NR" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .attribute( "adresseNr" ).mapsTo( "ADRESS_NR" )
        .end();

        // grunddimension is a plain attribute on GRUNDDIMENSION_NR. The attribute cvuaNr maps to
        // CVUA_DIM_NR here, but to CVUA_VERF_NR in Messverfahren and to CVUA_PAR_NR in Parameter,
        // so the column must be checked per entity.
        Entity( de.priletia.uis.fw.dienste.schluessel.UISDimension.class ).mapsTo(PREFIX + "UIS_DIMENSION") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "DIMENSION_NR" )
        .attribute( "grunddimension" ).mapsTo( "GRUNDDIMENSION_NR" )
        .attribute( "umrechnungsfaktor" ).mapsTo( "UMRECHNUNGSFAKTOR" )
        .attribute( "einheit" ).mapsTo( "EINHEIT" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .attribute( "cvuaNr" ).mapsTo( "CVUA_DIM_NR" )
        .end();    
        
        Entity( de.priletia.uis.fw.dienste.schluessel.Dokumenttyp.class ).mapsTo(PREFIX + "UIS_DOKUMENTTYP") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "DOKUMENTTYP_NR" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .attribute( "mimeType" ).mapsTo( "MIME_TYPE" )
        .attribute( "extensionList" ).mapsTo( "EXTENSION_LIST" )
        .attribute( "kategorie" ).mapsTo( "KATEGORIE" )
        .end();   
        
        // gemeindeNr uses GEMEINDE_NR, the same column name that is the key of Gemeinde below, but
        // it is declared only as an attribute. RECHTSWERT and HOCHWERT recur in Gemeinde, Staat
        // and Verwaltungseinheit.
        Entity( de.priletia.uis.fw.dienste.schluessel.Gemarkung.class ).mapsTo(PREFIX + "UIS_GEMARKUNG") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "GEMARKUNG_NR" )
        .attribute( "gemeindeNr" ).mapsTo( "GEMEINDE_NR" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .attribute( "rechtswert" ).mapsTo( "RECHTSWERT" )
        .attribute( "hochwert" ).mapsTo( "HOCHWERT" )
        .end();

        Entity( de.priletia.uis.fw.dienste.schluessel.Gemeinde.class ).mapsTo(PREFIX + "UIS_GEMEINDE") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "GEMEINDE_NR" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .attribute( "rechtswert" ).mapsTo( "RECHTSWERT" )
        .attribute( "hochwert" ).mapsTo( "HOCHWERT" )
        .end();

        // The key column is FG_ID rather than an _NR column, and only langname is mapped here,
        // with no kurzname.
        Entity( de.priletia.uis.fw.dienste.schluessel.Gewaessereinzugsgebiet.class ).mapsTo(PREFIX + "UIS_GEWAESSEREINZUGSGEBIET") .factory(SchluesselEntityFactory.class)
        .primaryKey("id").mapsTo("FG_ID")
        .attribute("fgkz").mapsTo("FGKZ_NR")
        .attribute("flaeche").mapsTo("FLAECHE")
        .attribute("langname").mapsTo("LANGNAME")
        .end();

        // Two-column key, so a lookup needs both typ and kartenblattNr. typ refers to
        // RWHWHerkunft, whose own key column below has the same name RW_HW_HERKUNFT_NR, so
        // changing that mapping affects this key. luX to roY carry the MER_ corner columns.
        Entity( de.priletia.uis.fw.dienste.schluessel.Kartenblatt.class ).mapsTo(PREFIX + "UIS_KARTENBLATT") .factory(SchluesselEntityFactory.class)
        .primaryKey("typ").mapsTo("RW_HW_HERKUNFT_NR").refersTo(de.priletia.uis.fw.dienste.schluessel.RWHWHerkunft.class)
        .primaryKey("kartenblattNr").mapsTo("KARTE_NR")
        .attribute("kurzname").mapsTo("KURZNAME")
        .attribute("langname").mapsTo("LANGNAME")
        .attribute("luX").mapsTo("MER_LU_X")
        .attribute("luY").mapsTo("MER_LU_Y")
        .attribute("roX").mapsTo("MER_RO_X")
        .attribute("roY").mapsTo("MER_RO_Y")
        .end();

        // The entity is Landkreis but the table is UIS_KREIS, with key column KREIS_NR.
        Entity( de.priletia.uis.fw.dienste.schluessel.Landkreis.class ).mapsTo(PREFIX + "UIS_KREIS") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "KREIS_NR" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .end();    
        
        Entity( de.priletia.uis.fw.dienste.schluessel.Messobjekt.class ).mapsTo(PREFIX + "UIS_SL_MESSOBJEKT") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "MESSOBJEKT_NR" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .end();    
        
        Entity( de.priletia.uis.fw.dienste.schluessel.Messtyp.class ).mapsTo(PREFIX + "UIS_SL_MESSTYP") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "MESSTYP_NR" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .end();    
        
        Entity( de.priletia.uis.fw.dienste.schluessel.Messverfahren.class ).mapsTo(PREFIX + "UIS_SL_MESSVERFAHREN") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "MESSVERFAHREN_NR" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .attribute( "cvuaNr").mapsTo("CVUA_VERF_NR")
        .end();    
        
        // Two-column key ffc plus oac. hatGeodaten maps to GEODATENTAB, so here the attribute name
        // does not follow the column name.
        Entity( de.priletia.uis.fw.dienste.schluessel.Objektart.class ).mapsTo(PREFIX + "UIS_OBJEKTART") .factory(SchluesselEntityFactory.class)
        .primaryKey("ffc").mapsTo("FFC")
        .primaryKey("oac").mapsTo("OAC")
        .attribute("kurzname").mapsTo("KURZNAME")
        .attribute("langname").mapsTo("LANGNAME")
        .attribute("sachdatentab").mapsTo("SACHDATENTAB")
        .attribute("spaltenname").mapsTo("SPALTENNAME")
        .attribute("spalteObjektname").mapsTo("SPALTE_OBJEKTNAME")
        .attribute("hatGeodaten").mapsTo("GEODATENTAB")
        .end(); 
		        
        // casNr and egNr sit next to the third cvuaNr variant, CVUA_PAR_NR.
        Entity( de.priletia.uis.fw.dienste.schluessel.Parameter.class ).mapsTo(PREFIX + "UIS_PARAMETER") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "PARAMETER_NR" )
        .attribute( "casNr" ).mapsTo( "CAS_NR" )
        .attribute( "egNr" ).mapsTo( "EG_NR" )
        .attribute( "cvuaNr").mapsTo("CVUA_PAR_NR")
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .end();    
        
        // Its key column RW_HW_HERKUNFT_NR is the target of the Kartenblatt typ key above.
        // genauigkeit is its only extra attribute.
        Entity( de.priletia.uis.fw.dienste.schluessel.RWHWHerkunft.class ).mapsTo(PREFIX + "UIS_RW_HW_HERKUNFT") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "RW_HW_HERKUNFT_NR" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .attribute( "genauigkeit" ).mapsTo( "GENAUIGKEIT" )
        .end();    
        
        // Besides the coordinates, it maps three ISO 3166 code columns (alpha-2, alpha-3, numeric)
        // and TLD.
        Entity( de.priletia.uis.fw.dienste.schluessel.Staat.class ).mapsTo(PREFIX + "UIS_STAAT") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "STAAT_NR" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .attribute( "rechtswert" ).mapsTo( "RECHTSWERT" )
        .attribute( "hochwert" ).mapsTo( "HOCHWERT" )
        .attribute( "iso3166alpha2" ).mapsTo( "ISO3166_ALPHA2" )
        .attribute( "iso3166alpha3" ).mapsTo( "ISO3166_ALPHA3" )
        .attribute( "iso3166num" ).mapsTo( "ISO3166_NUMERISCH" )
        .attribute( "tld" ).mapsTo( "TLD" )
        .end();

        // The table GW_SL_ORTSTEIL does not follow the UIS_ naming used elsewhere but still gets
        // PREFIX. The key is gemeindeNr plus ortsteilNr.
        Entity( de.priletia.uis.fw.dienste.schluessel.Teilgemeinde.class ).mapsTo(PREFIX + "GW_SL_ORTSTEIL") .factory(SchluesselEntityFactory.class)
        .primaryKey( "gemeindeNr" ).mapsTo( "GEMEINDE_NR" )
        .primaryKey( "ortsteilNr" ).mapsTo( "ORTSTEIL_NR" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .end();    
                
        // The only mapping without PREFIX: schema UIS is hard-coded in the name, so UISUSR never
        // changes it. The key is the triple version, release and revision.
        Entity( de.priletia.uis.fw.dienste.schluessel.UISDatabaseVersion.class ) .mapsTo("UIS.UIS_DB_VERSION_INFO").factory(SchluesselEntityFactory.class)
		.primaryKey( "version" ).mapsTo( "VERSION" )
		.primaryKey( "release" ).mapsTo( "RELEASE" )
		.primaryKey( "revision" ).mapsTo( "REVISION" )
		.attribute("kurzname").mapsTo("KURZNAME")
		.attribute("langname").mapsTo("LANGNAME")
		.end();
      
        // Verfahren maps to UIS_EDV_VERFAHREN with key column EDV_VERFAHREN_NR.
        Entity( de.priletia.uis.fw.dienste.schluessel.Verfahren.class ).mapsTo(PREFIX + "UIS_EDV_VERFAHREN") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "EDV_VERFAHREN_NR" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .end();  
        
        // Three-column key ffc, oac and ve_kennz. The mer_ attributes use lowercase names with
        // underscores for the same MER_ columns that Kartenblatt calls luX to roY.
        Entity( de.priletia.uis.fw.dienste.schluessel.Verwaltungseinheit.class ).mapsTo(PREFIX + "UIS_VE_VERZEICHNIS_OAC") .factory(SchluesselEntityFactory.class)
        .primaryKey( "ffc" ).mapsTo( "FFC" )
        .primaryKey( "oac" ).mapsTo( "OAC" )
        .primaryKey( "ve_kennz" ).mapsTo( "VE_KENNZ" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .attribute( "rechtswert" ).mapsTo( "RECHTSWERT" )
        .attribute( "hochwert" ).mapsTo( "HOCHWERT" )
        .attribute( "mer_lu_x" ).mapsTo( "MER_LU_X" )
        .attribute( "mer_lu_y" ).mapsTo( "MER_LU_Y" )
        .attribute( "mer_ro_x" ).mapsTo( "MER_RO_X" )
        .attribute( "mer_ro_y" ).mapsTo( "MER_RO_Y" )
        .end();  
        
        // Last mapping: Vorbehandlung maps to UIS_SL_MESSVORBEHANDLUNG, whose key column is
        // shortened to MESSVORB_NR.
        Entity( de.priletia.uis.fw.dienste.schluessel.Vorbehandlung.class ).mapsTo(PREFIX + "UIS_SL_MESSVORBEHANDLUNG") .factory(SchluesselEntityFactory.class)
        .primaryKey( "id" ).mapsTo( "MESSVORB_NR" )
        .attribute( "kurzname" ).mapsTo( "KURZNAME" )
        .attribute( "langname" ).mapsTo( "LANGNAME" )
        .end();  
    }
}
