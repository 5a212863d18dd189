package de.priletia.uis.fw.dienste.schluessel;

/**
 * Hält alle {@link Staat}en.
 */
public class StaatSchluesselliste extends AbstractSchluesselbundliste {

    public StaatSchluesselliste() {
        super( Staat.class );
    }

    /**
     * Die Staatenliste wird stets nach Langname sortiert zurückgeliefert.
     */
    @Override
    public Schluessel[] holeAlle() {
        // The query always appends ORDER BY LANGNAME, so callers get the states sorted by long
        // name.
        return SchluesselProvider.getInstance().getAlleSchluessel( getSchluesselKlasse(), 
                                                                   "ORDER BY LANGNAME" );
    }

    /**
     * Unlike holeAlle, this returns the inherited list without the ORDER BY LANGNAME clause.
     */
    @Override
    public Schluessel[] holeAlleUnsortiert() {
        return super.holeAlle();
    }
}
