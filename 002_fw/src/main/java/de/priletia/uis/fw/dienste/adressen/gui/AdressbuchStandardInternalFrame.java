/*
 * Implements an internal address-book frame that ties a fixed set of Swing actions to an address
 * table and to an Adressdienst service. The constructor hands the action array to the base class,
 * attaches a mouse adapter that triggers the shared PropertiesAction, and registers a listener
 * that mirrors service events into the table. The actions open dialogs for creating, viewing,
 * modifying, copying and searching addresses, and delete the selection after a confirmation.
 * Changes do not touch the table directly: actions call the service, the service fires events, and
 * the adaptor updates the table.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.FWErrorHandler;
import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.adressen.AdressdienstEvent;
import de.priletia.uis.fw.dienste.adressen.AdressdienstListener;
import de.priletia.uis.fw.dienste.adressen.Adresse;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

public class AdressbuchStandardInternalFrame extends AdressbuchAbstractInternalFrame {
	
	private static final long serialVersionUID = -5427389275562287464L;
	/**
	 * Declared before predefinedActions because field initializers run in textual order, so the
	 * array below holds this same non-null instance. The array entry, the table's mouse adapter
	 * and ModifAction's read-only fallback therefore all share one PropertiesAction.
	 */
	private final Action mPropertiesAction = new PropertiesAction();
	private AdressbuchStandardPreferencesDialog mPrefDialog;
	
	public AdressbuchStandardInternalFrame ( Frame einFrame,  Adressdienst einDienstkontext ) {
		super ( einFrame, einDienstkontext );
		// predefinedActions is set by a field initializer, which only runs after super(...)
		// returns, so the actions are handed over here rather than through the super constructor.
		super.initialize ( predefinedActions );
		AdresseStandardTableMouseAdapter mouseAdapter =
			new AdresseStandardTableMouseAdapter ( table, mPropertiesAction );
		table.addMouseListener ( mouseAdapter );
		// Registering with the service means that changes made from any dialog reach the table
		// through the service's events.
		AdressdienstToTableAdaptor tableAdapter =
			new AdressdienstToTableAdaptor(table);
		einDienstkontext.addAdressdienstListener ( tableAdapter );
	}
	
	private final Action [] predefinedActions = new Action [] {
		new NewAction ( ), new DeleteAction ( ), mPropertiesAction, new ModifAction ( ),
		new CopyAction (),
		new SearchAction ( ), new ImportAction ( ), new ExportAction ( ),
		new PreferencesAction ( ), new ActualizeAction ( )
	};
	
	protected class NewAction extends AbstractAction {

		private static final long serialVersionUID = -1350756346031622254L;
		
		public NewAction ( ) {
			super ( "NewAction" );
		}
		
		@Override
		public void actionPerformed ( ActionEvent e ) {
			final AdresseStandardEingabeDialog dialog =
					new AdresseStandardEingabeDialog ( getApplicationFrame ( ), true,
										getDienstkontext () );
			dialog.pack ();
			dialog.setLocationRelativeTo ( getAddressbookFrame() );
			dialog.setVisible ( true );
		}
		
	}
	
	protected class DeleteAction extends AbstractAction {

		private static final long serialVersionUID = -2148300149672880712L;
		
		public DeleteAction ( ) {
			super ( "DeleteAction" );
		}
		
		/**
		 * Called once for each selected address, and subclasses can override it. Addresses for
		 * which it returns false are simply left out of the deletion.
		 */
		protected boolean checkDelete ( Component comp, Adresse adr ) {
			return getDienstkontext ().pruefeLoeschen ( comp, adr );
		}
		
		@Override
		public void actionPerformed ( ActionEvent e ) {
			final AdresseStandardTable table = AdressbuchStandardInternalFrame.this.table;
			final List<? extends Adresse> selectedAdressen = table.getSelectedAdressen ();
			final int selectedSize = selectedAdressen.size ();
			String msg = null;
			if ( selectedSize == 1 ) {
				msg = "Soll die selektierte Adresse\nwirklich gel\u00f6scht werden?";
			} else if ( selectedSize > 1 ) {
				msg = "Sollen die "+selectedSize+" selektierten Adressen\nwirklich gel\u00f6scht werden?";
			}
			// n starts at 0, the value of JOptionPane.YES_OPTION. With an empty selection no
			// dialog appears, and the branch below runs on an empty list, which deletes nothing.
			int n = 0;
			if ( msg != null )
				n = JOptionPane.showConfirmDialog ( getApplicationFrame(), msg, null,
													JOptionPane.YES_NO_OPTION,
													JOptionPane.WARNING_MESSAGE
												);
			if ( n == JOptionPane.YES_OPTION ) {
				try {
					// Allowed addresses are collected first and passed to loescheAdressen in one
					// call. The selection is cleared only when at least one address was handed on.
					final Vector<Adresse> toBeDeleted = new Vector<Adresse> ( selectedSize );
					for ( Adresse adresse: selectedAdressen ) {
						if ( ! checkDelete ( getApplicationFrame(), adresse ) )
							continue;
						toBeDeleted.addElement ( adresse );
					}
					if ( ! toBeDeleted.isEmpty () ) {
						getDienstkontext ().loescheAdressen ( toBeDeleted );
						table.getSelectionModel ().clearSelection ();
					}
				} catch ( Throwable err ) {
					(new FWErrorHandler ()).doShowError (
							"Beim L\u00f6schen ist ein Fehler aufgetreten.\n"+
							"Die selektierten Adressen wurden nicht gel\u00f6scht.",
							err, getApplicationFrame()
						);
				}
			}
		}
		
	}
	
	protected class PropertiesAction extends AbstractAction {
		
		private static final long serialVersionUID = 2691720396808636514L;
		
		public PropertiesAction ( ) {
			super ( "PropertiesAction" );
		}
		
		@Override
		public void actionPerformed ( ActionEvent e ) {
			final AdresseStandardAnzeigeDialog dialog =
					new AdresseStandardAnzeigeDialog ( getApplicationFrame(), true,
										getDienstkontext () );
			dialog.pack ();
			dialog.setLocationRelativeTo ( getAddressbookFrame() );
			final Adresse adresse = table.getSelectedAdresse ();
			dialog.show ( adresse );
		}
		
	}
	
	protected class ModifAction extends AbstractAction {
		
		private static final long serialVersionUID = 753538878213258168L;
		
		public ModifAction ( ) {
			super ( "ModifAction" );
		}
		
		@Override
		public void actionPerformed ( ActionEvent e ) {
			final Adresse adresse = table.getSelectedAdresse ();
			final Adressdienst dienst = getDienstkontext ();
			// Without write permission the user may fall back to the read-only view. The same
			// event goes to the shared PropertiesAction, and this action returns either way.
			if ( ! dienst.getAccessCtrl ().isWritable ( adresse, dienst.getBenutzerKontext() ) ) {
				String message = "Keine Berechtigung zur Bearbeitung der Adresse.\n";
				message += "Soll die Adresse zum Ansehen ge\u00f6ffnet werden?";
				final String messageTitle = getTitle ();
				final int option =
						JOptionPane.showConfirmDialog ( getApplicationFrame(), message, messageTitle,
														JOptionPane.YES_NO_OPTION,
														JOptionPane.WARNING_MESSAGE
													);
				if ( option == JOptionPane.YES_OPTION ) {
					mPropertiesAction.actionPerformed ( e );
				}
				return;
			}
			final AdresseStandardAenderungDialog dialog =
					new AdresseStandardAenderungDialog ( getApplicationFrame(), true,
										getDienstkontext () );
			dialog.pack ();
			dialog.setLocationRelativeTo ( getAddressbookFrame() );
			dialog.show ( adresse );
		}
		
	}
	
	protected class CopyAction extends AbstractAction {
		
		private static final long serialVersionUID = -1930421748754056591L;
		
		public CopyAction ( ) {
			super ( "CopyAction" );
		}
		
		@Override
		public void actionPerformed ( ActionEvent e ) {
			final AdresseStandardKopieDialog dialog =
					new AdresseStandardKopieDialog ( getApplicationFrame(), true,
										getDienstkontext () );
			dialog.pack ();
			dialog.setLocationRelativeTo ( getAddressbookFrame() );
			final Adresse adresse = table.getSelectedAdresse ();
			dialog.show ( adresse );
		}
		
	}
	
	protected class SearchAction extends AbstractAction {
		
		private static final long serialVersionUID = -3642428923756734967L;
		/**
		 * Kept between invocations so that an existing search dialog is shown again rather than
		 * rebuilt.
		 */
		private AdresseStandardSucheDialog mDialog;
		
		public SearchAction ( ) {
			super ( "SearchAction" );
		}
		
		@Override
		public void actionPerformed ( ActionEvent e ) {
			// The dialog is reused only while its owner is still the current application frame.
			// Otherwise the old dialog is disposed and a new one is built for the new owner.
			if ( mDialog != null && mDialog.getOwner() == getApplicationFrame() ) {
				mDialog.setVisible ( true );
				return;
			} else if ( mDialog != null ) {
				mDialog.dispose ();
				mDialog = null;
			}
			final AdresseStandardSucheDialog dialog =
					new AdresseStandardSucheDialog ( getApplicationFrame(), true,
										getDienstkontext (), AdressbuchStandardInternalFrame.this ) {
				
				private static final long serialVersionUID = 1L;
				
				@Override
				protected void initAdrKonfiguration () {
					// mDialog is assigned only after the first setVisible returns, so the base
					// initialisation runs while this dialog is first built and shown. Once it is
					// stored, later calls on it skip reinitialising, so its search settings
					// survive reopening.
					if ( this == SearchAction.this.mDialog )
						return;
					super.initAdrKonfiguration ();
				}
				
			};
			dialog.pack ();
			dialog.setLocationRelativeTo ( getAddressbookFrame() );
			dialog.setVisible ( true );
			mDialog = dialog;
		}
		
	}
	
	protected class ImportAction extends AbstractAction {
		
		private static final long serialVersionUID = 3583435336382030646L;
		
		public ImportAction ( ) {
			super ( "ImportAction" );
		}
		
		@Override
		public void actionPerformed ( ActionEvent e ) {
			JOptionPane.showMessageDialog ( getApplicationFrame(),
					"Zur Zeit ist der Import noch nicht m\u00f6glich.", null,
					JOptionPane.INFORMATION_MESSAGE );
		}
		
	}
	
	protected class ExportAction extends AbstractAction {
		
		private static final long serialVersionUID = 9127794263658974912L;
		
		public ExportAction ( ) {
			super ( "ExportAction" );
		}
		
		@Override
		public void actionPerformed ( ActionEvent e ) {
			JOptionPane.showMessageDialog ( getApplicationFrame(),
					"Zur Zeit ist der Export noch nicht m\u00f6glich.", null,
					JOptionPane.INFORMATION_MESSAGE );
		}
		
	}
	
	protected class PreferencesAction extends AbstractAction {
		
		private static final long serialVersionUID = -3252384092049269768L;
		
		public PreferencesAction ( ) {
			super ( "PreferencesAction" );
		}
		
		@Override
		public void actionPerformed ( ActionEvent e ) {
			// Capturing the bounds of an open dialog lets the replacement appear in the same place
			// and size. The old dialog is closed through its own closeClicked first.
			Rectangle r = null;
			if ( mPrefDialog != null ) {
				r = mPrefDialog.getBounds ();
				mPrefDialog.closeClicked ( e );
			}
			// false is passed as the modal flag, so this call returns at once and the address book
			// stays usable while the dialog is open.
			mPrefDialog = new AdressbuchStandardPreferencesDialog ( getApplicationFrame(), false,
										AdressbuchStandardInternalFrame.this );
			mPrefDialog.pack ();
			if ( r != null )
				mPrefDialog.setBounds ( r );
			else
				mPrefDialog.setLocationRelativeTo ( getAddressbookFrame() );
			mPrefDialog.setVisible ( true );
		}
		
	}
	
	protected class ActualizeAction extends AbstractAction {
		
		private static final long serialVersionUID = -1534276667216280147L;
		
		public ActualizeAction() {
			super ( "ActualizeAction" );
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// No table refresh happens here: the service notifies its listeners, and
			// AdressdienstToTableAdaptor.aktualisieren calls table.actualize().
			getDienstkontext ().fireAktualisieren ();
		}

	}

	/**
	 * Translates each service event into the matching table call. The payload from getData() is
	 * cast to the type the event implies, a single Adresse or a list, so a payload of another type
	 * raises ClassCastException.
	 */
	private static class AdressdienstToTableAdaptor implements AdressdienstListener {
		
		private final AdresseStandardTable table;
		
		public AdressdienstToTableAdaptor ( AdresseStandardTable table ) {
			this.table = table;
		}
		
		@Override
		public void adresseErstellt ( AdressdienstEvent e ) {
			table.addAdresse ( (Adresse) e.getData() );
		}
		
		@Override
		public void adressenGefunden ( AdressdienstEvent e ) {
			table.addAdressen ( (List<? extends Adresse>) e.getData() );
		}
		
		@Override
		public void adresseGeaendert ( AdressdienstEvent e ) {
			table.adresseUpdated ( (Adresse) e.getData() );
		}
		
		/**
		 * A replaced address is treated like a changed one; both go to adresseUpdated.
		 */
		@Override
		public void adresseErsetzt ( AdressdienstEvent e ) {
			table.adresseUpdated ( (Adresse) e.getData() );
		}
		
		@Override
		public void adresseGeloescht ( AdressdienstEvent e ) {
			table.removeAdresse ( (Adresse) e.getData() );
		}
		
		@Override
		public void adressenGeloescht ( AdressdienstEvent e ) {
			table.removeAdressen ( (List<? extends Adresse>) e.getData() );
		}
		
		@Override
		public void aktualisieren ( AdressdienstEvent e ) {
			table.actualize ();
		}
		
	}
	
}
