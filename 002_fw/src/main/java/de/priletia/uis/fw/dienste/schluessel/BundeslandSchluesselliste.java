/*
 * Resolves the states of a country and the country of a state by means of the numeric VE_KENNZ
 * codes of Verwaltungseinheit rows. The codes encode the country id in the digits from 10^8 upward
 * and the state number in the digits from 10^6 upward.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.dbconnect.Context;

import java.util.List;
import java.util.Vector;

public class BundeslandSchluesselliste extends AbstractSchluesselbundliste
{
    public BundeslandSchluesselliste()
    {
        super(Bundesland.class);
    }

    public Schluesselbund[] holeAlleFuer(Schluesselbund einStaat)
    {
        int id = ((Integer)einStaat.getID()).intValue();
        // The bounds select codes that start with the country id: for id 8 they are 799999999 and
        // 900000000, both exclusive.
        long lower = ((long)id)*100000000-1;
        long upper = (id+1)*100000000L;
        final String tableName = Context.current().schema.entityFor(Verwaltungseinheit.class).tableName();
        // The clause starts with a comma and uses alias x for the key table, so it adds the
        // Verwaltungseinheit table as y to the query's table list.
        StringBuilder clause = new StringBuilder(",");
        clause.append(tableName).append(" y WHERE (y.");
        clause.append("VE_KENNZ").append('>').append(lower);
        clause.append(") AND (y.");
        clause.append("VE_KENNZ").append('<').append(upper);
        clause.append(") AND (y.");
        clause.append("OAC").append('=').append(4);
        clause.append(") AND (y.");
        // For country 8 and state number 8 this requires VE_KENNZ = 8000000 + 800000000 =
        // 808000000, which lies inside the bounds above; only rows with OAC 4 match.
        clause.append("VE_KENNZ").append("=x.").append(Bundesland.ID);
        clause.append("*1000000 + ").append(id*100000000L);
        clause.append(") ORDER BY x.").append("LANGNAME");

        Vector<?> v = FWRetrieve.all(getSchluesselKlasse(), clause.toString());
        int size = v.size();
        Schluesselbund[] list = new Schluesselbund[size];
        v.copyInto(list);
        return list;
    }


    public Staat holeRingFuer(Schluesselbund einBundesland)
    {
        // A null long name puts the text null into the literal.
        String langname = einBundesland.getLangname();
        StringBuilder clause = new StringBuilder("WHERE ");
        clause.append("LANGNAME").append("='");
        // quotes are doubled so the name cannot break out of the SQL literal
        clause.append(langname == null ? null : langname.replace("'", "''")).append('\'');

        List<Verwaltungseinheit> veList = FWRetrieve.all(Verwaltungseinheit.class,
                                                     clause.toString());
        if (veList.isEmpty()) return null;

        // Integer division strips the lower digits, so 808000000 / 100000000 gives country id 8;
        // only the first matching row is used.
        int id = (int)(veList.get(0).ve_kennz/100000000);
        return FWRetrieve.unique(Staat.class, id);
    }
}
