/*
 * Document-type key that carries a MIME type, a category and a list of file extensions separated
 * by whitespace. getExtensions parses that list once into a cached array with leading dots
 * removed. hasExtension, getDefaultExtension and the format tests all read that cache.
 */
package de.priletia.uis.fw.dienste.schluessel;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Dokumenttyp extends AbstractSchluessel {
    public static final String TABLE = "UIS_DOKUMENTTYP";

    public static final String ID = "DOKUMENTTYP_NR";
    public static final String ATTR_MIME_TYPE = "MIME_TYPE";
    public static final String ATTR_EXTENSION_LIST = "EXTENSION_LIST";
    public static final String ATTR_KATEGORIE = "KATEGORIE";

    public String mimeType;
    public String extensionList;
    public String kategorie;
    private String[] mExtensions;

    public String getMIMEType() {
        return mimeType;
    }

    /**
     * Parses on the first call and caches the result under the object lock; later changes to
     * extensionList have no effect. For example, " .jpg jpeg  .jpe" gives {jpg, jpeg, jpe}, and a
     * null list gives an empty array.
     */
    public synchronized String[] getExtensions() {
        if (mExtensions != null) return mExtensions;

        List<String> tmp = new ArrayList<String>();
        if (extensionList != null) {
            StringTokenizer st = new StringTokenizer(extensionList);
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                // Tokens are never empty, so charAt(0) is safe; only one leading dot is removed,
                // so "..x" becomes ".x".
                if (token.charAt(0) == '.') token = token.substring(1);
                tmp.add(token);
            }
        }

        mExtensions = tmp.toArray(new String[tmp.size()]);
        return mExtensions;
    }

    public String getDefaultExtension() {
        String[] list = getExtensions();
        // Returns the first listed extension, or null when the list is null or empty.
        return list.length == 0 ? null : list[0];
    }

    public String getKategorie() {
        return kategorie;
    }


    public boolean hasExtension(String ext) {
        if (ext == null || ext.isEmpty()) return false;
        // One leading dot is ignored and case does not matter, so ".PDF" matches a stored "pdf";
        // null or empty input is never a match.
        String extToCheck = ext.charAt(0) == '.' ? ext.substring(1) : ext;

        String[] list = getExtensions();
        for (String element : list)
            if (element.equalsIgnoreCase(extToCheck))
                return true;
        return false;
    }

    public boolean isGIF() {
        return hasExtension("gif");
    }

    public boolean isJPEG() {
        return hasExtension("jpeg") ||
                hasExtension("jpg") ||
                hasExtension("jpe");
    }

    public boolean isTiff() {
        return hasExtension("tif") || hasExtension("tiff");
    }

    public boolean isPNG() {
        return hasExtension("png");
    }

    public boolean isBMP() {
        return hasExtension("bmp") || hasExtension("dib");
    }

    public boolean isPDF() {
        return hasExtension("pdf");
    }

}
