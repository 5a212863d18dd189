/*
 * Collects a title, a creation date and a list of entry objects, then writes them as text: header
 * lines first, then each entry's toString followed by mEmptyLines blank lines. The three store
 * methods wrap the target in a buffered ExtPrintWriter and share write. store(File) also creates
 * missing parent directories and closes the file, while the stream and writer variants only flush
 * and leave closing to the caller. Subclasses can override write and writeHeader.
 */
package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.gui.FormatProvider;
import de.priletia.uis.fw.io.ExtPrintWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Vector;

/**
 * Allg. Klasse zum Protokollieren
 * Es koennen eigene Hilfsklassen ableitet werden
 */
public class DefaultProtokoll implements Protokoll
{
   private String    mTitle         = null;
   private Date      mDate          = null;
   /**
    * getEntries hands out this vector itself, so entries added through it are written as well.
    */
   private final Vector<Object> mEntries  = new Vector<>();
   /**
    * Blank lines after each entry; insertEmptyLines replaces the count, and 0 or a negative value
    * writes entries back to back.
    */
   protected int     mEmptyLines    = 1;


   /**
    * Erzeugt ggf. das Verzeichnis
    */
   protected static File ensureDirectory(String dirstr)
   {
      File dir = new File(dirstr);
      if(!dir.exists()) {
         // Creates every missing level of the path, not just the last one.
         dir.mkdirs();
      } else if (!dir.isDirectory()) {
         // Hier wird eine Protokoll-Exception gebraucht -> Sie ist aber noch nicht eingefuehrt
      }
      return dir;
   }

   /* (non-Javadoc)
    * @see de.priletia.uis.xfw.util.Protokoll#setTitle(java.lang.String)
    */
   @Override
   public void setTitle(String value)
   {
      mTitle = value;
   }
   /* (non-Javadoc)
    * @see de.priletia.uis.xfw.util.Protokoll#getTitle()
    */
   @Override
   public String getTitle()
   {
      return mTitle;
   }

   /* (non-Javadoc)
    * @see de.priletia.uis.xfw.util.Protokoll#setDate(java.util.Date)
    */
   @Override
   public void setDate(Date value)
   {
      mDate = value;
   }
   /* (non-Javadoc)
    * @see de.priletia.uis.xfw.util.Protokoll#getDate()
    */
   @Override
   public Date getDate()
   {
      return mDate;
   }

   /* (non-Javadoc)
    * @see de.priletia.uis.xfw.util.Protokoll#getEntries()
    */
   @Override
   public Vector<Object> getEntries()
   {
      return mEntries;
   }

   /* (non-Javadoc)
    * @see de.priletia.uis.xfw.util.Protokoll#store(java.io.File)
    */
   @Override
   public void store(File file) throws IOException {
      if (file.getParent() != null) {
         ensureDirectory(file.getParent());
      }
      // FileWriter uses the platform default encoding; try-with-resources closes the writer, and
      // with it the file, even when write throws.
      try (ExtPrintWriter pw=new ExtPrintWriter(new BufferedWriter(new FileWriter(file)))) {
         write(pw);
      }
   }

   /* (non-Javadoc)
    * @see de.priletia.uis.xfw.util.Protokoll#store(java.io.OutputStream)
    */
   @Override
   public void store(OutputStream stream) throws IOException
   {
      // OutputStreamWriter without a charset also uses the platform default; the flush is needed
      // because the buffered writer is not closed here.
      final ExtPrintWriter printWriter = new ExtPrintWriter(new BufferedWriter(new OutputStreamWriter(stream)));
      write(printWriter);
      printWriter.flush();
   }

   /* (non-Javadoc)
    * @see de.priletia.uis.xfw.util.Protokoll#store(java.io.Writer)
    */
   @Override
   public void store(Writer writer) throws IOException
   {
      final ExtPrintWriter printWriter = new ExtPrintWriter(new BufferedWriter(writer));
      write(printWriter);
      printWriter.flush();
   }

   /* (non-Javadoc)
    * @see de.priletia.uis.xfw.util.Protokoll#add(java.lang.Object)
    */
   @Override
   public void add(Object val) {
      mEntries.addElement(val);
   }

   /* (non-Javadoc)
    * @see de.priletia.uis.xfw.util.Protokoll#isEmpty()
    */
   @Override
   public boolean isEmpty() {
      return mEntries.isEmpty();
   }

   /* (non-Javadoc)
    * @see de.priletia.uis.xfw.util.Protokoll#insertEmptyLines(int)
    */
   @Override
   public void insertEmptyLines(int value) {
      mEmptyLines = value;
   }

   /**
    * Schreibt Kopf und Eintraege, jeweils gefolgt von Leerzeilen.
    * @param pw
    */
   protected void write(ExtPrintWriter pw) {
      Object val;
      // Kopf
      writeHeader(pw);

      for (Object element : mEntries) {
         val = element;
         pw.sprintln(formatEntry(val));
         // Leerzeilen
         for(int zeilen=0; zeilen<mEmptyLines ;zeilen++) {
            pw.println();
         }
      }
   }

   protected void writeHeader(ExtPrintWriter pw) {
      String title = getTitle();
      Date date = getDate();

      if(title != null) {
         pw.sprintln(title);
      }
      if(date != null) {
         pw.sprintln("Protokoll erstellt am: " + FormatProvider.getDateTimeFormat().format(date) );
      }
      // A blank line separates the header from the entries only when a title or date was printed.
      if(title != null  ||  date != null) {
         pw.println();
      }
   }

   /**
    * Formatiert einen eingegebenen Entryeintrag
    */
   private String formatEntry(Object val) {
      // Null entries become empty lines, still followed by the blank lines.
      if(val == null)   return "";
      return val.toString();
   }
}
