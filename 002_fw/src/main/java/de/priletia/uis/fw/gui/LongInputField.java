package de.priletia.uis.fw.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Text field to show long integer values.
 */
public class LongInputField extends FWTextField
{
    private static final long serialVersionUID = -8057527746739444893L;
    private static final Logger logger = LoggerFactory.getLogger( LongInputField.class );
    private static final int DEFAULT_COLUMNS = 8;
    protected NumberFormat mFormat  = NumberFormat.getIntegerInstance();
    private final MyAdapter mAdapter = new MyAdapter();
    
    /**
     * Default constructor with standard length.
     */
    public LongInputField() { this( -1 ); }
    
    /**
     * Convenience constructor with maximal length.
     * @param maxDigits Number of allowed digits.<br/>
     * <ul>
     * <li><code>maxDigits &lt;= 0</code>: no restrictions in length, field with default size.
     * </ul>
     */
    public LongInputField( int maxDigits ) 
    {
        this( maxDigits, 0 );
    }

    /**
     * Fortgeschrittener Konstruktor mit Angabe der min/max Stellen.
     */
    public LongInputField( int maxDigits, int minDigits )
    {
        // Column count only sets the preferred width; maxDigits <= 0 also means no length limit
        // below.
        super( maxDigits <= 0 ? DEFAULT_COLUMNS : maxDigits ); // preferredsize kann durch setPreferredSize verändert werden.
        if ( maxDigits > 0 )
        {
            LimitedLengthDocument doc = new LimitedLengthDocument( maxDigits );
            // Overlong input is rejected with a beep rather than cut.
            doc.setTruncateOnInsert( false );
            setDocument( doc );
        }
        addKeyListener( new OnlyNumberJTextFieldKeyAdapter() );
        addFocusListener ( mAdapter );
        
        // Without grouping, formatted values stay parseable by Long.parseLong in getValue.
        mFormat.setGroupingUsed( false );
        if ( minDigits > 0 ) { mFormat.setMinimumIntegerDigits( minDigits ); }
    }
    
    /**
     * Use own ActionListener for cleaning and formatting in case the field is an EventSource.
     */
    public void useInternalActionListener(){ removeActionListener( mAdapter ); addActionListener( mAdapter ); }
        
    /**
     * Returns the entered value.
     * @return value entered or zero if none.
     */
    public long getValue() 
    {
        long retVal = 0;     
        if ( getText().length() > 0 ) 
        {
            try { retVal = Long.parseLong( getText() ); }
            catch ( NumberFormatException e ) 
            { 
                if ( logger.isDebugEnabled() ) { logger.debug( "getValue: could not parse: " + getText() ); } 
            }
        }
        return retVal;
    }
    
    /**
     * Convenience method to force display with correct style.
     * Can be overwritten to add display changes.
     * @param value for display.
     */
    public void setValue( long value )
    { 
        setText( format( value ) ); 
    }

    public void setLongValue( Long i )
    {
        setText( format( i ) ); 
    }

    public Long getLongValue()
    {
        // Empty text maps to null, distinct from 0; unparseable text still maps to 0.
        return getText().length() == 0 ? null : getValue();
    }
    
    protected String format( Long n )
    {
        return n==null?"":format( n.longValue() );
    }
    protected String format( long n )
    {
        return mFormat.format( n );
    }
    
    /**
     * Convenience method to restore original formatting of input after external validation.
     */
    public void checkValue()
    {
        // Reformats the text as parsed, e.g. "007" becomes "7", or "007" again with minDigits 3;
        // unparseable text becomes "0".
        String text = format( getLongValue() );
        if( !text.equals( getText() ) )
        {
            setText( text );
        }
    }

    private class MyAdapter extends FocusAdapter implements ActionListener
    {
        
        @Override
        public void focusLost( FocusEvent e ) 
        {
            // Temporary focus loss, as when switching windows, leaves the text untouched.
            if ( e.isTemporary() ) { return; }
            checkValue();
        }
        
        @Override
        public void actionPerformed( ActionEvent event )
        {
            checkValue();
        }
    }
}
