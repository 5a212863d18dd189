/*
 * Table model that shows only part of a set: either its current entries or its old ones, chosen
 * once when it is built. The filtered list is rebuilt through applyFilter and serves both the row
 * count and row lookup. Set-change events are rewritten before the superclass sees them.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeEvent;
import de.priletia.uis.xfw.go.GueltigkeitsRetriever;
import de.priletia.uis.xfw.go.impl.GOSetAdapter;

import java.util.List;

public class FilteredGeschaeftsobjektTableModel<G extends Geschaeftsobjekt> extends GeschaeftsobjektTableModel<G> {

	private static final long serialVersionUID = -2592739212252561111L;
	
	/**
	 * Fixed at construction: true keeps current entries and false keeps old ones.
	 */
	private final boolean mWantAktuelle; 

	/**
	 * Holds the rows in display order; getRowCount and getGeschaeftsobjektIntern read only this
	 * list.
	 */
	private List<G> mFiltered;
	private final boolean mInitialized;
	
	public FilteredGeschaeftsobjektTableModel(boolean isEditable, GOSetAdapter<G> set, GeschaeftsobjektRowAdapterFactory<? super G> rowFactory, boolean wantAktuelle) {
		super(isEditable, set, rowFactory);
		this.mWantAktuelle = wantAktuelle;
		// Must be set before the applyFilter call below, which would otherwise return without
		// building the list.
		this.mInitialized = true;
		applyFilter(set);
	}	
	
	@Override
	public int getRowCount() {
		return this.mFiltered.size();
	}

	@Override
	protected G getGeschaeftsobjektIntern(int rowIndex) throws IndexOutOfBoundsException {
		return this.mFiltered.get(rowIndex);
	}

	@Override
	protected void applyFilter(GOSetAdapter<G> set) {
		// skipped while the super constructor runs, before the fields are set
		if(!mInitialized) {
			return;
		}
		GueltigkeitsRetriever<G> retriever = new GueltigkeitsRetriever<G>(set);
		// The filtered list comes from a GueltigkeitsRetriever built over the given adapter.
		this.mFiltered = (this.mWantAktuelle) ? 	retriever.getAktuelle()
										 		: retriever.getAlte();
	}

	@Override
	public void geschaeftsobjektSetChanged(GeschaeftsobjektSetChangeEvent e) {
		GeschaeftsobjektSetChangeEvent event = e;
		// A non-null event is replaced by one with the same source and moreFollows flag, no object
		// and type code 3; a null event is passed on unchanged.
		if (event != null) {
			event = new GeschaeftsobjektSetChangeEvent(e.getSource(), null, 3);
			event.setMoreFollows(e.moreFollows());
		}
		super.geschaeftsobjektSetChanged(event);
	}
}
