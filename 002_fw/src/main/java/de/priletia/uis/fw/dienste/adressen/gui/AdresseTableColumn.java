package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Adresse;

/**
 * Liefert die Daten für eine Spalte nach Schema von <code>Adresse</code>n.
 */
interface AdresseTableColumn {
	
	/**
	 * Liefert den Namen der Spalte.
	 * 
	 * @return Name der Spalte.
	 */
	public String getName();

	/**
	 * Liefert die Kategorie der Spalte
	 * 
	 * @return Kategorie der Spalte.
	 */
	public String getCategory();

	/**
	 * Setzt die Kategorie der Spalte
	 * 
	 * @param category Kategorie der Spalte.
	 */
	public void setCategory(String category);

	/**
	 * Setzt einen neuen Namen für diese Spalte.
	 * 
	 * @param name Zu benutzender Name für diese Spalte
	 */
    void setName(String name);

    /**
     * Liefert die bevorzugte Breite der Spalte.
     * 
     * @return Bevorzugte Breite.
     */
    public int getPreferredWidth();

    /**
     * Breite der Spalte.
     * 
     * @param preferredWidth Bevorzugte Breite.
     */
    public void setPreferredWidth(int preferredWidth);

    /**
     * Liefert den Wert dieser Spalte für die übergebene
     * <code>Adresse</code>.
     * 
     * @param object Adresse der Zeile.
     * 
     * @return Objekt, das konkret für diese Zelle dargestellt werden muss.
     */
    public Object getValue(Adresse object);

    /**
     * Interner Name der Spalte, anhand dessen sie identifiziert wird.
     * 
     * @return Interner Name der Spalte.
     */
    String getInternalName();

}
