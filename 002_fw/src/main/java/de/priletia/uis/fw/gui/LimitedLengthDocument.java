package de.priletia.uis.fw.gui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Dokument, das die Länge eines Textfeldes begrenzen kann.<br/> 
 *
 */
@SuppressWarnings("javadoc")
public class LimitedLengthDocument extends PlainDocument 
{
    private static final long serialVersionUID = 6184226984806142272L;
    private final int           maxLen;
    private boolean           truncateOnInsert = true;
    
    public LimitedLengthDocument( int maxLen ) 
    {
        this.maxLen = maxLen;
    }

    public boolean isTruncateOnInsert() 
    {
        return truncateOnInsert;
    }

    public void setTruncateOnInsert( boolean truncateOnInsert ) 
    {
        this.truncateOnInsert = truncateOnInsert;
    }

    @Override
    public void insertString( int offs, String str, AttributeSet attributes ) throws BadLocationException 
    {
        // Negative when the document already holds more than maxLen characters, in which case
        // every non-empty insertion takes the rejecting branch.
        final int remaining = maxLen - getLength();
        if ((str == null) || (str.length() <= remaining)) 
        { 
            // A null string is passed on unchanged to PlainDocument.
            super.insertString( offs, str, attributes );
        }
        else 
        {
            if ( isTruncateOnInsert() )
            {
                // Inserts the whole string first and then cuts from position maxLen, so the tail
                // of the document is dropped, not necessarily the inserted text; e.g. maxLen 5,
                // "abc" plus "defg" at offset 0 gives "defga".
                super.insertString( offs, str, attributes );
                final int cutLength = getLength() - maxLen; 
                if ( cutLength > 0 ) { remove( maxLen, cutLength ); }
            }
            // Fehler melden.
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
