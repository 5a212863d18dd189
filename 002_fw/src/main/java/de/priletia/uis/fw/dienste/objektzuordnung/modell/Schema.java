/*
 * Registers the database mapping for ObjektartZuordnungImpl after importing two other schema
 * mappings. It maps the entity to table UIS_ZUORD_OBJEKTART, with SchluesselEntityFactory creating
 * instances, and binds each field to its column. The table name gets a schema prefix when the
 * UISUSR system property is set.
 */
package de.priletia.uis.fw.dienste.objektzuordnung.modell;

import de.priletia.uis.fw.dbconnect.SchemaMapping;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnungImpl;
import de.priletia.uis.fw.dienste.schluessel.modell.SchluesselEntityFactory;

public class Schema extends SchemaMapping {
    
    protected void describe() {
        importFrom(de.priletia.uis.fw.modell.Schema.class);
        importFrom(de.priletia.uis.fw.dienste.schluessel.modell.Schema.class);

        final String UISUSR_PROPERTY = "UISUSR";
        final String UISUSR_DEFVALUE = "";
        String UISUSR = System.getProperty(UISUSR_PROPERTY, UISUSR_DEFVALUE);
        // The prefix is trimmed and gets one trailing dot, so " ABC " becomes "ABC." and "ABC."
        // stays as it is; an unset or blank property leaves the table name unqualified.
        String PREFIX = UISUSR.trim();
        if (PREFIX.length() != 0 && !PREFIX.endsWith(".")) {
            PREFIX = PREFIX + ".";
        }
        
        Entity(ObjektartZuordnungImpl.class).mapsTo(PREFIX+"UIS_ZUORD_OBJEKTART").factory(SchluesselEntityFactory.class)
            .primaryKey("id").mapsTo("OBJEKT_ZUORDNUNG_NR")
            .attribute("oac1").mapsTo("OAC1")
            .attribute("oac2").mapsTo("OAC2")
            .attribute("ffc1").mapsTo("FFC1")
            .attribute("ffc2").mapsTo("FFC2")
            .attribute("kurzname").mapsTo("KURZNAME")
            .attribute("langname").mapsTo("LANGNAME")
            .attribute("tabName").mapsTo("ZUORDTAB").attribute("spaltenName1").mapsTo("SPALTENNAME1")
            .attribute("spaltenName2").mapsTo("SPALTENNAME2").attribute("typName").mapsTo("TYP_SPALTE")
            .attribute("hatKommentar").mapsTo("KOMMENTAR")
            .attribute("hatZusatzInfo").mapsTo("ZUSATZINFO")
            .attribute("hatVerwInfo").mapsTo("VERWINFO")
            .attribute("istSachdatentabImpl").mapsTo("IS_SACHDATENTAB")
            .end();
    }
}
