/*
 * Modal dialog that collects a user name and password in two LabeledPairLayout rows, sized by pack
 * and centered on the screen. OK is the default button, and Enter in the password field also goes
 * to the OK handling. OK and Cancel both hide and dispose the dialog, so callers read getUser and
 * getPassword afterwards. On first focus, each field passes focus on if it was already filled, and
 * reset applies the same skipping when the dialog is reused.
 */
package de.priletia.uis.fw.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Dialog to enter username and password.
 */
public class LoginDialog 
extends AbstractInputDialog 
{
    private static final long serialVersionUID  = 1552835639762209607L;
    private static final String     TITLE             = "Anmelden";
    private static final String     LABEL_USERNAME    = "Benutzername";
    private static final String     LABEL_PASSWORD    = "Kennwort";
    
    private final JTextField userField;
    
    private final JPasswordField passwordField;
    
    /**
     * Default constructor.
     */
    @Deprecated
    public LoginDialog() 
    { 
        // The deprecated constructors all delegate with a null owner frame, filling in null for
        // any user or password they don't take.
        this( null, null, null );
    }

    /**
     * Convenience constructor for account input.
     */
    @Deprecated
    public LoginDialog( final String user ) 
    { 
        this( null, user, null );
    }

    /**
     * Convenience constructor with user and password.
     */
    @Deprecated
    public LoginDialog( final String user, final String password )
    { 
        this( null, user, password );
    }
    
    /**
     * Constructor.
     * @param newOwner the frame for the dialog or <code>null</code>
     * @param user the user to display or <code>null</code>
     * @param password the password to display or <code>null</code>
     */
    public LoginDialog( final Frame newOwner, final String user, final String password )
    { 
        // button mode 3: OK and Cancel
        super( newOwner, TITLE, true, (byte) 3, true );
        
        // A null user gives an empty field; 28 columns fixes the preferred width that pack uses.
        userField = new JTextField( user, 28 );
        
        passwordField = new JPasswordField( password, 28 );
        
        final JPanel contentPane = new JPanel( new BorderLayout() );
        final JPanel inputPane = new JPanel( new LabeledPairLayout() );
        inputPane.add( new JLabel( LABEL_USERNAME + ":" ), LabeledPairLayout.LABEL );
        inputPane.add( userField, LabeledPairLayout.FIELD );
        passwordField.addActionListener( this::okClicked ); // convenience trigger for ok
        inputPane.add( new JLabel( LABEL_PASSWORD + ":" ), LabeledPairLayout.LABEL );
        inputPane.add( passwordField, LabeledPairLayout.FIELD );        
        contentPane.add( inputPane, BorderLayout.NORTH );
        contentPane.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        setContent( contentPane );
        
        // After pack, setResizable(false) keeps the dialog at its packed size.
        pack(); // required for next two commands
        setResizable( false );

        // place in center of screen
        final Dimension windowSize = getSize();
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centering example: on a 1920 by 1080 screen with a 400 by 150 window, x = (1920 - 400) /
        // 2 = 760 and y = (1080 - 150) / 2 = 465.
        setBounds( (screenSize.width - windowSize.width)/2
                 , (screenSize.height - windowSize.height)/2
                 , windowSize.width
                 , windowSize.height 
                 );
        // Pressing Enter where no component consumes it activates the OK button.
        getRootPane().setDefaultButton( getOkButton() );
        
        // On first focus, skip fields that are already filled in
        userField.addFocusListener( new FocusListener() 
        {
            @Override
            public void focusGained( final FocusEvent e ) 
            {
                // The listener removes itself first, so the skip happens only on the very first
                // focus gain; when the user clicks back later, focus stays in the field.
                userField.removeFocusListener( this );
                final String text = userField.getText();
                if ( ( null != text ) && ( text.length() > 0 ) )
                {
                    // A prefilled user name sends focus to the next component in focus order.
                    userField.transferFocus();                                    
                }
            }
            
            @Override
            public void focusLost( final FocusEvent e ){}
        } );
        passwordField.addFocusListener( new FocusListener() 
        {
            @Override
            public void focusGained( final FocusEvent e ){ 
                // getPassword returns a char array, so emptiness is checked by its length; a
                // preset password moves focus past the field once, just like the user field.
                passwordField.removeFocusListener( this );
                final char[] text = passwordField.getPassword();
                if ( ( null != text ) && ( text.length > 0 ) )
                { 
                    passwordField.transferFocus();                                    
                }                
            }
            
            @Override
            public void focusLost( final FocusEvent e ){}
        } );
        
        toFront();
    }

    /**
     * Prepare for user reentry.
     */
    public void reset( final String user, final String password )
    {        
        // Both fields are overwritten, so a null or empty argument clears the previous input.
        userField.setText( user );
        passwordField.setText( password );
        // With no user, focus goes to the user field. Otherwise it goes to the password field, and
        // past it as well when a password is also given.
        if ( ( null == user ) || ( user.length() == 0 ) )
        {
            userField.requestFocus();            
        }
        else
        {
            passwordField.requestFocus();            
            if ( (null != password) && ( password.length()>0 ) )
            {
                passwordField.transferFocus();                                    
            }                
        }
    }
    
    /**
     * @return Username input as entered.
     */
    public final String getUser()
    { 
        // The text is returned as typed, without trimming.
        return userField.getText(); 
    }
    
    /**
     * Fetch password.
     */
    public final String getPassword()
    {
        // passwordField.getPassword().toString() isn't working!!
        return new String( passwordField.getPassword() ); 
    }

    /**
     * Specific method for Ok button.
     */
    @Override
    public void okClicked(){ setVisible(false); dispose(); }

    /**
     * Specific method for cancel button.
     */
    @Override
    public void cancelClicked(){ setVisible(false); dispose(); }
}
