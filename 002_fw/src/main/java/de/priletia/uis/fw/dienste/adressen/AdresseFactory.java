package de.priletia.uis.fw.dienste.adressen;

/**
 * Factory fuer alle Objekte der Adressen-Komponente.
 * Diese Klasse dient als Factory, die die echten (Sub)Klassen ueber die Factory-Methoden liefert.
 */
public class AdresseFactory {
  /**
   * Liefert die Klasse AdresseImpl.
   * @return AdresseImpl
   */
  public Class<? extends AdresseImpl> getAdresseClass() {
    // Subclasses may override these methods to supply their own implementation classes; callers
    // should go through the factory rather than naming AdresseImpl.
    return AdresseImpl.class;
  }

  /**
   * Liefert die Klasse ZuordSuchbegriffImpl.
   * @return ZuordSuchbegriffImpl
   */
  public Class<? extends ZuordSuchbegriffImpl> getZuordSuchbegriffClass() {
    return ZuordSuchbegriffImpl.class;
  }

  /**
   * Erzeugt ein Adresse-Objekt (AdresseImpl)
   * @return Adresse-Objekt
   */
  public AdresseImpl createAdresse() {
    return new AdresseImpl();
  }

  /**
   * Erzeugt ein ZuordSuchbegriff-Objekt (ZuordSuchbegriffImpl)
   * @return ZuordSuchbegriff-Objekt
   */
  public ZuordSuchbegriffImpl createZuordSuchbegriff() {
    return new ZuordSuchbegriffImpl();
  }
}
