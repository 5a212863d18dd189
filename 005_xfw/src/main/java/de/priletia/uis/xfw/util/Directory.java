package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.FWException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Klasse, die Hilfsfunktionen zum Suchen in einem Verzeichnis bereitstellt.
 *
 */
public class Directory
{
   private final File mDir;
   private Map<String,Object> mNameMap;

   public Directory(File dir)
   {
      mDir = Objects.requireNonNull(dir);
   }

   public final File getDir()
   {
      return mDir;
   }

   /**
    * Erzeugt eine Fileliste fuer spaetere Suchvorgaenge.
    * @return this
    * @throws FWException
    */
   public Directory read() throws FWException
   {
      createNameMap();
      return this;
   }

   /**
    * Liefert den ersten Eintrag zurueck, der in der read-Funktion zum Directory-Objekt
    * gefunden wurde, bei dem der Parameter 'fileName'
    * - komplett mit dem Dateinamen uebereinstimmt (dabei wird die Gross-/Kleinschreibung beachtet)
    *   oder
    * - komplett mit dem Dateinamen (aber ohne Beachtung der Gross-/Kleinschreibung) uebereinstimmt.
    * @param fileName Name der Datei mit oder ohne Suffix (z.B. "de.priletia.uis.xfw.xfw.jar").
    * @return Dateiname oder null.
    */
   public String getFirstByName(String fileName)
   {
      final String  lowerName = fileName.toLowerCase();
      // read() must have been called first; before that the map is null and this throws.
      Object        entry     = mNameMap.get(lowerName);
      String        entryName;
      List<String>  entryList;

      if(entry instanceof String) {
         entryName = (String) entry;
         // A single entry can also be stored under a base name, so the full name is checked again
         // without case.
         return lowerName.equals(entryName.toLowerCase()) ? entryName : null;
      }
      else if(entry instanceof List<?>) {
         @SuppressWarnings("unchecked")
         List<String> elist = (List<String>) entry;
         entryList = elist;
         // The exact, case-sensitive match is tried first; a match ignoring case is only used as a
         // fallback.
         for (String elem : entryList) {
            if(fileName.equals(elem)) {
               return elem;
            }
         }
         for (String elem : entryList) {
            if(lowerName.equals(elem.toLowerCase())) {
               return elem;
            }
         }
      }
      return null;
   }

   /**
    * Liefert den ersten Eintrag zurueck, der in der read-Funktion zum Directory-Objekt
    * gefunden wurde, bei dem der Parameter 'baseName'
    * mit dem Basis-Namen (Dateiname ohne Suffix) uebereinstimmt (Gross-/Kleinschreibung wird nicht beachtet)
    * @param baseName Name des Modul mit oder ohne Suffix (z.B. "de.priletia.uis.xfw.jar" oder "de.priletia.uis.xfw.jar" )
    * @return Dateiname oder null.
    */
   public String getFirstByBasename(String baseName)
   {
      final String lowerName = baseName.toLowerCase();

      // Keys include both the full lower-case names and the names without extension, so "x.jar"
      // and "x" both find "X.jar".
      Object entry = mNameMap.get(lowerName);
      String entryName;
      List<String> entryList;
      if(entry instanceof String) {
         entryName = (String) entry;
         return entryName;
      }
      else if(entry instanceof List<?>) {
         @SuppressWarnings("unchecked")
         List<String> elist = (List<String>) entry;
         entryList = elist;
         // With several matches the first name in directory listing order is returned.
         return entryList.get(0);
      }
      return null;
   }

   private void createNameMap() throws FWException
   {
      mNameMap = new HashMap<>();
      String[] names = mDir.list();
      if(null == names) {
         throw new FWException("Verzeichnis existiert nicht oder nicht zugreifbar:\n" + mDir);
      }
      for (String name : names) {
         String lowerName = name.toLowerCase();
         addToNameMap(lowerName, name);
         String baseName = FileUtils.stripExtension(lowerName);
         // This is a reference test: it relies on stripExtension returning the same instance when
         // there is nothing to strip, and otherwise it would add the name twice.
         if(baseName != lowerName) {
            addToNameMap(baseName, name);
         }
      }
   }

   /**
    * A key maps to one String while it has one entry and turns into a List once it has a second.
    */
   private void addToNameMap(String keyName, String entryName)
   {
      final Object entry = mNameMap.get(keyName);
      List<String> list;
      if(entry == null) {
         mNameMap.put(keyName, entryName);
      }
      else if(entry instanceof List) {
         ((List)entry).add(entryName);   // OK, logischerweise List<String>
      }
      else {
         list = new ArrayList<>();
         list.add((String)entry);
         list.add(entryName);
         mNameMap.put(keyName, list);
      }
   }
}
