/*
 * Opens files and URLs for the user and shows the dialogs offered after an export. Local files go
 * through java.awt.Desktop when it is available. Otherwise they go through openFile.bat or
 * openURL.bat from the application's bin directory, started with the path as one quoted argument.
 * The showExportFinishDialog variants let the user open the exported file, several files, or their
 * shared directory. That choice goes to showFile, which reports IOExceptions through ErrorHandler
 * instead of throwing them.
 */
package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.util.FWUtility;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.List;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Universelle Methoden zum Anzeigen eines Dokumentes.
 */
public class DocumentViewer
{
	private DocumentViewer ()
	{
	} // private

    private static final Logger logger = LoggerFactory.getLogger(DocumentViewer.class);

   /**
    * Oeffnen einer Datei (als URL) mit dem Windows-File-Manager.
    * @throws InterruptedException 
    */
   public static void showDocument(URL url) throws IOException, InterruptedException
   {
      // checkFile decides the branch: a non-null File means the URL names a local file and
      // openFile.bat is used, otherwise the URL text is passed to openURL.bat.
      final File   docFile = FWUtility.checkFile(url);
      final String batName;
      final String docString;
      if(docFile != null) {
         batName  = "openFile.bat";
         docString = docFile.toString();
      }
      else {
         batName   = "openURL.bat";
         docString = url.toString();
      }
      exec(batName,docString);
   } // showDocument

   /**
    * Oeffnen einer Datei (lokal) ueber den Desktop oder die Batch-Datei.
    * @throws InterruptedException 
    */
   public static void showDocument(File file) throws IOException, InterruptedException
   {
       if (Desktop.isDesktopSupported()) {
           URI uri = file.toPath().toUri();
           logger.trace("Open URI: {}", uri);
           // browse with a file URI hands the file to the desktop's default handler.
           Desktop.getDesktop().browse(uri);
       } else {
           // Keine Desktop-Unterstuetzung
           exec("openFile.bat", file.getAbsolutePath());
       }
   } // showDocument

   private static void exec(String batName, String param) throws IOException
   {
      final File path = AppSettings.getInstance().getBinVerzeichnis();
      final File batFile = new File(path,batName);
      // The script must exist and be readable in the bin directory, otherwise
      // FileNotFoundException names the missing path.
      if (!batFile.canRead())
      {
         throw new FileNotFoundException(batFile.toString());
      }
      final StringBuffer sb = new StringBuffer();
      // The quotes keep a path with spaces together as a single argument for the script.
      sb.append("\"");
      sb.append(param);
      sb.append("\"");
      final String[] cmd = new String[2];
      cmd[0] = batFile.toString();
      cmd[1] = sb.toString();
      // The process is started and not waited for, so this returns before the document is open.
      Runtime.getRuntime().exec(cmd);
   } // exec

   /**
    * Zeigt Daten eines Dateiverzeichnisses an -
    * Beispiel: Export-Verzeichnis.
    */
   public static void showExportFinishDialog(Component parentComponent, Object message,
                                             int messageType, File dir) {
      showExportFinishDialog(parentComponent, message, messageType, dir, "Datei öffnen");
   }

   /**
    * Zeigt Daten eines Dateiverzeichnisses an -
    * Beispiel: Export-Verzeichnis.
    *
    * @param optionName     Beschriftung der Schaltflaeche zum oeffnen
    *                       der jeweiligen Datei.
    */
   public static void showExportFinishDialog(Component parentComponent, Object message,
                                             int messageType, File dir,
                                             String optionName) {
      // Without a file or directory there is nothing to open, so only a plain message dialog is
      // shown.
      if(dir == null) {
         JOptionPane.showMessageDialog(parentComponent,
                                       message,
                                       Functions.getTitle(), messageType);
         return;
      }

      final File parentDir = dir.getParentFile();
      Object[] options;
      final int defaultOption;
      final int detailsOption;
      final int dirOption;

      // A plain file with a parent gets three buttons: OK, open the file, and open its directory;
      // a directory, or a file without a parent, gets two.
      if(!dir.isDirectory()  &&  parentDir != null) {
         options = new Object[] {"OK", optionName,
                                 "Verzeichnis öffnen"};
         defaultOption = 0;
         detailsOption = 1;
         dirOption     = 2;
         final int option = JOptionPane.showOptionDialog(parentComponent,  // parent
               message,                                     // message
               Functions.getTitle(),                        // title
               JOptionPane.DEFAULT_OPTION,                  // optionType
               messageType,                                 // messageType (-1 == PlainMessage)
               null,                                        // Icon
               options,                                     // options
               options[defaultOption]);                     // initialValue
         // showOptionDialog returns the index of the pressed button, or -1 when the dialog is
         // closed, which matches no option, so nothing is opened.
         if(option == detailsOption) {
            showFile(parentComponent, dir);
         } else if(option == dirOption) {
            showFile(parentComponent, parentDir);
         }
      } else {
         // For a directory the second button opens the directory itself; for a file without a
         // parent it opens the file.
         options = new Object[] {"OK", dir.isDirectory() ?
                                 ("Verzeichnis öffnen") : optionName};
         defaultOption = 0;
         detailsOption = 1;
         final int option = JOptionPane.showOptionDialog(parentComponent,  // parent
               message,                                     // message
               Functions.getTitle(),                        // title
               JOptionPane.DEFAULT_OPTION,                  // optionType
               messageType,                                 // messageType (-1 == PlainMessage)
               null,                                        // Icon
               options,                                     // options
               options[defaultOption]);                     // initialValue
         if(option == detailsOption) {
            showFile(parentComponent, dir);
         }
      }
   }

   /**
    * Zeigt Daten einer Liste von Dateien an.
    */
   public static void showExportFinishDialog(final Component parentComponent,
                                             final Object message,
                                             final int messageType,
                                             final List<? extends File> files) {
      // An empty list shows the message only; a single file gets the single-file dialog with
      // "Datei öffnen".
      if(files.isEmpty()) {
         JOptionPane.showMessageDialog(parentComponent,
                                       message,
                                       Functions.getTitle(), messageType);
         return;
      }
      if(files.size() == 1) {
         showExportFinishDialog(parentComponent, message, messageType, files.get(0), "Datei öffnen");
         return;
      }

      // Gemeinsames Verzeichnis aller Dateien, sonst null
      final File dir0 = files.get(0).getParentFile();
      final File dir;
      // The label turns the if into a breakable block: the first file with a different parent sets
      // dir to null and skips dir = dir0, so dir is assigned exactly once on every path. For a/x
      // and a/y dir is a; for a/x and b/y it is null.
      dirLoop:
      if(dir0 != null) {
         for (File file : files) {
            if(!dir0.equals(file.getParentFile())) {
               dir = null;
               break dirLoop;
            }
         }
         dir = dir0;
      } else {
         dir = null;
      }

      final Object[] options;
      // The directory button is offered only when all files share one parent.
      if(dir != null) {
         options = new Object[] {"OK",
                                 "Dateien öffnen",
                                 "Verzeichnis öffnen"};
      } else {
         options = new Object[] {"OK",
                                 "Dateien öffnen"};
      }
      final int defaultOption = 0;
      final int detailsOption = 1;
      final int dirOption     = 2;
      final int option        = JOptionPane.showOptionDialog(parentComponent,  // parent
            message,                                     // message
            Functions.getTitle(),                        // title
            JOptionPane.DEFAULT_OPTION,                  // optionType
            messageType,                                 // messageType (-1 == PlainMessage)
            null,                                        // Icon
            options,                                     // options
            options[defaultOption]);                     // initialValue
      // Option 2 exists only with three buttons, hence the dir check before opening the directory.
      if(option == detailsOption) {
         showFiles(parentComponent, files);
      }
      else if(dir != null  &&  option == dirOption) {
         showFile(parentComponent, dir);
      }
   }


   /**
    * Bearbeitet IOExceptions
    */
   public static void showFile(Component caller, File file)
   {
      try
      {
         // A null file is ignored without any message.
         if (file != null)
         {
            showDocument(file);
         }
      }
      catch (IOException ex)
      {
         // Open errors are shown through ErrorHandler on the caller's window instead of
         // propagating.
         ErrorHandler.handle("Fehler beim Öffnen von " + file, ex,
                             Functions.getWindow(caller));
      } catch (InterruptedException e) {
          // TODO was tun?
      }
   } // showFile


   public static void showFiles(Component caller, Iterable<? extends File> files)
   {
      // Files are opened in iteration order; a failure for one is reported and the loop continues
      // with the next.
      for (File file : files)
      {
         showFile(caller, file);
      }
   }
}
