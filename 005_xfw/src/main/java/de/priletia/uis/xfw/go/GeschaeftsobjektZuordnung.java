package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;

/**
 * Interface fuer Geschaeftsobjektzuordung.
 */
public interface GeschaeftsobjektZuordnung extends Geschaeftsobjekt {
	Object getUniqueValue();

	/**
	 * The object is derived from the Zuordnungsart; setZugeordnetObjektInfo instead passes it
	 * directly.
	 */
	void setZugeordnet(FWUISID pZugeordnet); // Objekt wird automatisch von der Zuordnungsart bestimmt

	FWUISID getZugeordnet();

	void setZugeordnetObjektInfo(ObjektInfo objektInfo); // Objekt wird direkt uebergeben

	ObjektInfo getZugeordnetObjektInfo();

	void setZuordnungstyp(Integer pZuordnungstyp);

	Integer getZuordnungstyp();

	/**
	 * Takes over the values of another Zuordnung into this one.
	 */
	void copyFrom(GeschaeftsobjektZuordnung pOther);

	boolean hatTyp();

	boolean hatVonBis();

	Object getObjektartZuordnung();
}
