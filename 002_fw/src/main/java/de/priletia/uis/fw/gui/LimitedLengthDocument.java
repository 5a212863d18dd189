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
                // Inserts only the part of the string that still fits; the cut from position maxLen
                // only takes effect if the document already held more than maxLen characters.
                if ( remaining > 0 ) { super.insertString( offs, str.substring( 0, remaining ), attributes ); }
                final int cutLength = getLength() - maxLen; 
                if ( cutLength > 0 ) { remove( maxLen, cutLength ); }
            }
            // Fehler melden.
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
