package de.priletia.uis.fw.gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Hilfsmethoden und Konstanten für Datei-Auswahldialoge.
 * 
 */
public class FWFileChooserUtil
{
    /**
     * Shared by all choosers and static; stays null until saveDir or setDefaultDir is called,
     * which makes JFileChooser open in its default directory.
     */
    private static File mDefaultDir;
    
    public static final String SAVE_TITLE = "Speichern unter...";
    public static final String EXPORT_TITLE = "Exportieren unter...";
    public static final String IMPORT_TITLE = "Import-Datei wählen...";
    public static final String SELECT_TITLE = "Datei wählen...";

    public static final String SAVE_BUTTON = "Speichern";
    public static final String EXPORT_BUTTON = "Exportieren";
    public static final String IMPORT_BUTTON = "Importieren";
    public static final String SELECT_BUTTON = "Wählen";
    
    public static final String HTML_FILE_EXT = "html";
    public static final String CSV_FILE_EXT = "csv";
    public static final String PDF_FILE_EXT = "pdf";
    public static final String TXT_FILE_EXT = "txt";
    public static final String XML_FILE_EXT = "xml";
    
    public static final FileFilter HTML_FILE_FILTER = new ExtensionFileFilter(new String[]{"htm", HTML_FILE_EXT}, "HTML-Datei");
    public static final FileFilter CSV_FILE_FILTER = new ExtensionFileFilter(CSV_FILE_EXT, "CSV-Datei");
    public static final FileFilter PDF_FILE_FILTER = new ExtensionFileFilter(PDF_FILE_EXT, "PDF-Datei");
    public static final FileFilter TXT_FILE_FILTER = new ExtensionFileFilter(TXT_FILE_EXT, "TXT-Datei");
    public static final FileFilter XML_FILE_FILTER = new ExtensionFileFilter(XML_FILE_EXT, "XML-Datei");
    public static final FileFilter DIRECTORY_FILE_FILTER = new FileFilter()
    {
        @Override
        public boolean accept(File f)
        {
            return f.isDirectory();
        }

        @Override
        public String getDescription()
        {
            return new String("Verzeichnisse");
        }
    };

    
    public static JFileChooser getFileChooser()
    {
        return getFileChooser(SELECT_TITLE, SELECT_BUTTON, null);
    }

    public static JFileChooser getFileChooser(final String title,
            final String button, final FileFilter filter)
    {
        return getFileChooser(title, button, filter, mDefaultDir);
    }

    public static JFileChooser getFileChooser(final String title,
            final String button, final FileFilter filter, final File dir)
    {
        final JFileChooser c = new JFileChooser(dir);
        
        c.setFileSelectionMode(JFileChooser.FILES_ONLY);
        c.setMultiSelectionEnabled(false);
        
        c.setDialogTitle(title);
        c.setApproveButtonText(button);

        if (filter != null)
        {
            c.addChoosableFileFilter(filter);
            // Sets the filter as active only if adding it did not already select it.
            if (!filter.equals(c.getFileFilter()))
            {
                c.setFileFilter(filter);
            }
        }
        
        return c;
    }

    public static void saveDir(final JFileChooser c)
    {
        mDefaultDir = c.getCurrentDirectory(); 
    }

    public static void setDefaultDir(final File dir)
    {
        mDefaultDir = dir;
    }
    
    public static File getDefaultDir()
    {
        return mDefaultDir;
    }
    
    /**
     * Prüft, ob die Datei eine der möglichen Endungen hat.
     * 
     * @param file
     *            Die zu prüfende Datei.
     * @param extArray
     *            Alle möglichen Endungen als String-Array(ohne Punkt als ersten
     *            Character)
     * @return true wenn die Datei Endung der übergebenen extArray entspricht,
     *         sonst false.
     */
    public static boolean hasExtension(final File file, final String[] extArray)
    {
        if (file == null || extArray == null)
        {
            return false;
        }

        final String name = file.getName();
        // The last dot is used, so "a.tar.gz" has suffix "gz". A trailing dot gives an empty
        // suffix.
        final int dot = name.lastIndexOf('.');

        if (dot < 0)
        {
            return false;
        }

        final String suffix = name.substring(dot + 1);

        for (String ext : extArray)
        {
            // An empty string in extArray makes charAt(0) throw StringIndexOutOfBoundsException.
            if (ext.charAt(0) == '.') // Wenn Punkt am Anfang der Extension
            {                         // steht, wird der Punkt ignoriert.
                ext = ext.substring(1);
            }
            if (suffix.equalsIgnoreCase(ext))
            {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Prüft, ob die Datei die übergebene Endung hat.
     * 
     * @param file
     *            Die zu prüfende Datei.
     * @param ext
     *            Die Endung (ohne Punkt als ersten Character).
     * @return true wenn die übegenene Endung ext die Endung der Datei ist,
     *         sonst false.
     */
    public static boolean hasExtension(final File file, String ext)
    {
        if (file == null || ext == null)
        {
            return false;
        }

        final String name = file.getName();
        final int dot = name.lastIndexOf('.');

        if (dot < 0)
        {
            return false;
        }

        final String suffix = name.substring(dot + 1);
        // An empty ext also throws here.
        if (ext.charAt(0) == '.') // Wenn Punkt am Anfang der Extension steht,
        {                         // wird der Punkt ignoriert.
            ext = ext.substring(1);
        }

        return suffix.equalsIgnoreCase(ext);
    }    

    /**
     * Stellt sicher, dass die übergebene Datei die angegebene Endung hat. Wenn
     * dies bereits der Fall ist, so wird unverändert file zurückgeliefert.
     * Ansonsten wird eine neue Datei mit der angehängen Endung zurückgeliefert.
     * 
     * @param file
     *            die zu prüfende Datei.
     * @param ext
     *            die Endung, die zwingend notwendig ist.
     * @return file oder eine neue Datei, deren Name file plus Endung ist.
     */
    public static File ensureExtension(final File file, String ext)
    {
        if (file == null || ext == null || hasExtension(file, ext))
        {
            return file;
        }

        // After this line ext always starts with a dot, so only the first return is reached;
        // "report" with "pdf" becomes "report.pdf".
        if (!ext.startsWith("."))
        {
            ext = "." + ext;
        }
        
        final String pathname = file.getPath();
        if (ext.charAt(0) == '.') // Wenn Punkt am Anfang der Extension steht,
        {                         // wird der Punkt NICHT erneut hinzugefügt.
            return new File(pathname + ext);
        }

        return new File(pathname + "." + ext);
    }
}
