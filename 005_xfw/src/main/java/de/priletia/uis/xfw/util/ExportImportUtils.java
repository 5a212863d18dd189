package de.priletia.uis.xfw.util;

/**
 * Hilfsklasse fuer den Import-/Export ins Format-basierte Dateiformate,
 * insbesondere den Excel-Export / Import.
 *
 */
public final class ExportImportUtils
{
   private ExportImportUtils() {}   // private constructor

   // Zeichen fuer "Formatierungen beibehalten"
   private static final char KEEP_FORMAT_TAG = '#';

   /**
    * Erzeugt einen String, bei dem das gegebene Objekt das Zeichen
    * KEEP_FORMAT_TAG vorangestellt wird. Wenn der String spaeter
    * z.B. als Zelle in Excel ins Format-basierte Dateiformate exportiert
    * wird, wird beim Import dieser String automatisch unveraendert
    * uebernommen (also nicht etwa in ein Double umgewandelt). Dies wird zum
    * Beispiel benoetigt bei Key-Objekten, damit die in Excel vorgenommene
    * Modifikationen sich auswirken.
    *
    * Der String kann wieder "untagged" werden (siehe unten).
    *
    * @param o
    * @return getaggter String oder null
    */
   public static String tag(Object o)
   {
      // null stays null, so a missing value never becomes a tag followed by "null".
      return o == null ? null : KEEP_FORMAT_TAG + String.valueOf(o);
   }

   /**
    * Entfernt fuehrende Keep-All-Formats-Zeichen aus einem String, wenn vorhanden
    * siehe oben.
    *
    * @param s
    * @return String ohne Tag
    */
   public static String untag(final String s)
   {
      // Only one leading tag is removed; a value tagged twice keeps one tag.
      return hasTag(s) ? s.substring(1) : s;
   }

   /**
    * Prueft, ob der String mit dem Zeichen fuer "keep all formats"
    * begonnen ist.
    *
    * @param s
    * @return true, wenn der String mit dem Tag beginnt
    */
   public static boolean hasTag(final String s)
   {
      // Null and empty strings count as untagged.
      return s != null && !s.isEmpty() && s.charAt(0) == KEEP_FORMAT_TAG;
   }
}
