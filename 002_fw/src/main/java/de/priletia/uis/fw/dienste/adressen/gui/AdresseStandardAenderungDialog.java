/*
 * Implements a dialog for editing an address, or a new one. The constructor and show both attach
 * the service's user context to the address attributes and load them into a panel from GUIFactory.
 * okClicked validates the panel and saves its fields into those attributes. It then either
 * replaces the stored address through the service or creates a new one, and it leaves the dialog
 * open when the service call fails.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.FWErrorHandler;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.adressen.Adresse;
import de.priletia.uis.fw.dienste.adressen.AdresseAttr;
import de.priletia.uis.fw.gui.AbstractInputDialog;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Dialog zum Aendern einer Adresse.
 * 
 * @see de.priletia.uis.fw.gui.AbstractInputDialog
 * 
 */

public
class AdresseStandardAenderungDialog extends AbstractInputDialog
{
	private static final long serialVersionUID = -2270430310106330139L;

	private final Adressdienst      iDienstkontext;     // Dienstkontext...
	private Adresse            iAdresse;           // Aktuelle Adresse...
	private AdresseAttr iAdrKonfiguration;  // Adressenkonfiguration...
	private final AdresseStandardPanel iPanel; // Panel...
	
	/**
	 * Constructor for AdresseStandardAenderungDialog.
	 */
	public AdresseStandardAenderungDialog(Frame einFrame, boolean modal, Adressdienst einDienstkontext) 
	{
		this ( einFrame, modal, einDienstkontext, null );
	}

	/**
	 * Constructor for AdresseStandardAenderungDialog.
	 */
	public AdresseStandardAenderungDialog(Frame einFrame, boolean modal, Adressdienst einDienstkontext, Adresse eineAdresse) 
	{
		super(einFrame, "Adresse \u00e4ndern", modal, (byte) 3, true);

		// Dienstkontext...
		iDienstkontext = einDienstkontext;
		
		// Adresse...
		if ( eineAdresse != null )
			checkAccess ( eineAdresse );
		iAdresse = eineAdresse;
		// With no address, a fresh AdresseAttr is edited and iAdresse stays null, which makes
		// okClicked create a new address instead of replacing one.
		iAdrKonfiguration = iAdresse == null ? new AdresseAttr () : iAdresse.getAttribute ();
		iAdrKonfiguration.setBenutzerKontext ( iDienstkontext.getBenutzerKontext() );
		
		// Panel...
		iPanel = guiFactory ().createAdresseStandardPanel (
					iDienstkontext, iAdrKonfiguration, true, false
				);

		iPanel.doLoad ();

		setContent ( iPanel );
		setResizable ( true );
	}
	
	/**
	 * Eine GUIFactory liefern.
	 */
	protected GUIFactory guiFactory () {
		// Subclasses can override this method to supply the factory that builds the panel.
		return GUIFactory.of ( iDienstkontext );
	}
	
	/**
	 * Eingaben pruefen, speichern und die Adresse ersetzen bzw. neu erstellen.
	 */
	@Override
	public void okClicked() 
	{
		if ( ! iPanel.doValidate () )
			return;
		
		// doSave writes the panel fields into iAdrKonfiguration, which the service calls below
		// receive. It runs outside the try, so its exceptions bypass FWErrorHandler.
		iPanel.doSave ();
		
		try {
			
			final FWUISID uisid = iAdresse == null ? null : iAdresse.getFWUISID ();
			
			if ( uisid != null ) {
				
				// If pruefeAendern returns false, nothing is stored and the dialog still closes
				// below.
				boolean canUpdate = iDienstkontext.pruefeAendern ( this, iAdresse );
				if ( canUpdate )
					iDienstkontext.ersetzteAdresse ( uisid, iAdrKonfiguration );
				
			} else {
				iDienstkontext.erstelleAdresse ( iAdrKonfiguration );
			}
			
		} catch ( Throwable e ) {
			(new FWErrorHandler ()).doShowError ( 
					"Beim \u00c4ndern der Adresse ist ein Fehler aufgetreten.", e, this );
			return;
		}
		
		// Reached only when no error occurred, so the dialog stays open after an error.
		setVisible ( false );
		dispose ();
		
	}
	
	/**
	 * Dialog schliessen, sofern das Panel den Abbruch zulaesst.
	 */
	@Override
	public void cancelClicked() 
	{
		if ( iPanel.doCancel () ) {
			setVisible ( false );
			dispose ();
		}
	}
	
	/**
	 * Adresse anzeigen.
	 */
	public void show ( Adresse eineAdresse )
	{
		// Rebinds both fields and the panel model to the new address, then reloads the panel
		// before showing it.
		checkAccess ( eineAdresse );
		iAdresse = eineAdresse;
		iAdrKonfiguration = iAdresse.getAttribute ();
		iAdrKonfiguration.setBenutzerKontext ( iDienstkontext.getBenutzerKontext() );
		iPanel.setModel ( iAdrKonfiguration );
		iPanel.doLoad ();
		setVisible ( true );
	}
	
	/**
	 * Returns true when checkWrite throws no FWDBException. Otherwise it shows the exception
	 * message as a warning over the dialog's owner and returns false.
	 */
	protected boolean checkAccess ( Adresse eineAdresse ) {
		try {
			iDienstkontext.getAccessCtrl ().checkWrite ( eineAdresse, iDienstkontext.getBenutzerKontext() );
			return true;
			
		} catch ( FWDBException ex ) {
			JOptionPane.showMessageDialog ( getOwner(), ex.getMessage(), getTitle(),
											JOptionPane.WARNING_MESSAGE );
			return false;
		}
	}
	
}
