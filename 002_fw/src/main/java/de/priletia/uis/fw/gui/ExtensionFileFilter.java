package de.priletia.uis.fw.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Dateifilter fuer Datei-Auswahldialoge, der Verzeichnisse und Dateien mit
 * einer der angegebenen Endungen zeigt (ohne Unterscheidung von Gross- und
 * Kleinschreibung).
 */
public class ExtensionFileFilter extends FileFilter
{
    private final String[] mExtensions;
    private final String mDescription;

    /**
     * @param extension Endung (ohne Punkt als ersten Character)
     * @param description Beschreibung
     */
    public ExtensionFileFilter(String extension, String description)
    {
        // Pass the extension without a leading dot.
        this(new String[] { extension }, description);
    }

    /**
     * @param extensions alle zulaessigen Endungen (ohne Punkt als ersten Character)
     * @param description Beschreibung
     */
    public ExtensionFileFilter(String[] extensions, String description)
    {
        // Cloned, so later changes to the caller's array do not change the filter. A null array
        // throws a NullPointerException here.
        mExtensions = extensions.clone();
        mDescription = description;
    }

    /**
     * Verzeichnisse werden immer gezeigt, damit man im Dialog wechseln kann.
     */
    @Override
    public boolean accept(File f)
    {
        // Directories always pass, so the user can still change folders in the dialog.
        return f.isDirectory() || FWFileChooserUtil.hasExtension(f, mExtensions);
    }

    @Override
    public String getDescription()
    {
        return mDescription;
    }
}
