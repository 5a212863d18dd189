/*
 * Builds a preferences dialog whose single tab lets the user choose which address-table columns
 * are shown. ColumnsConfig lays out one check box per offered column, grouped in panels by
 * category, and converts between check-box state and column arrays. OK and Apply write the checked
 * columns into the table's config through apply, while Cancel and OK dispose the dialog. reload
 * pushes the table's current columns back into the check boxes.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.gui.AbstractInputDialog;
import de.priletia.uis.fw.gui.AlignedLayout;
import de.priletia.uis.fw.gui.ButtonPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

class AdressbuchStandardPreferencesDialog extends AbstractInputDialog {
	
	private static final long serialVersionUID = 1509527580250513732L;
	private final ColumnsConfig mColumnsConfig;
	private final AdressbuchStandardInternalFrame mAdressbuch;
	
	public AdressbuchStandardPreferencesDialog ( Frame einFrame, boolean modal,
								AdressbuchStandardInternalFrame adressbuch ) {
		super ( einFrame, "Optionen", modal, (byte) 19, true );
		mAdressbuch = adressbuch;
		// The column panel is built from the table's config as it is when the dialog opens.
		mColumnsConfig = new ColumnsConfig ( adressbuch.getTable().getConfig() );
		final JTabbedPane tabbedPane = new JTabbedPane ();
		tabbedPane.add ( "Tabellenspalten", mColumnsConfig );
		setContent ( tabbedPane );
		setResizable ( true );
	}
	
	public void reload () {
		final AdresseTableConfig config = mAdressbuch.getTable().getConfig();
		mColumnsConfig.setSelectedColumns ( config.getColumns() );
	}
	
	/**
	 * Reads the current config, replaces only its column list with the checked columns, and writes
	 * it back through setConfig so the table picks up the change.
	 */
	private void apply () {
		final AdresseTableConfig config = mAdressbuch.getTable().getConfig();
		config.setColumns ( mColumnsConfig.getSelectedColumns() );
		mAdressbuch.getTable().setConfig ( config );
	}
	
	@Override
	public void okClicked () {
		apply ();
		dispose ();
	}
	
	/**
	 * Apply button: unlike okClicked, it applies the changes without closing the dialog.
	 */
	@Override
	public void acceptClicked () {
		apply ();
	}
	
	@Override
	public void cancelClicked () {
		dispose ();
	}
	
	private static class ColumnsConfig extends JPanel {
		
		private static final long serialVersionUID = 758903077373477095L;
		private final JCheckBox [] mColumnCheckBox;
		private final AdresseTableColumn [] mColumn;
		private final AdresseTableConfig mConfig;
		
		private JPanel createCatPanel ( String cat ) {
			final JPanel catPane = new JPanel ( new AlignedLayout () );
			if ( cat != null )
				catPane.setBorder ( BorderFactory.createTitledBorder ( cat ) );
			return catPane;
		}
		
		public ColumnsConfig ( AdresseTableConfig config ) {
			super ( new BorderLayout() );
			
			final JPanel pane = new JPanel ( new AlignedLayout () );
			final HashMap<String,JPanel> map = new HashMap<String, JPanel> ();
			final ArrayList<JPanel> catPanes = new ArrayList<JPanel> ();
			
			mConfig = config;
			
			final AdresseTableColumnsRepository rep = config.getColumnsRepository ();
			
			// Without a repository, only the columns already configured can be offered, so the
			// Default button then checks all of them.
			mColumn = rep == null ? config.getColumns() : rep.getAllColumns();
			
			// Predefined categories get their panels first, so they appear in repository order
			// even when a column of a later category comes first. Any other categories follow in
			// order of first appearance.
			if ( rep != null )
				for ( String cat: rep.getPredefinedCategories () ) {
					final JPanel catPane = createCatPanel ( cat );
					map.put ( cat, catPane );
					catPanes.add ( catPane );
				}
			
			mColumnCheckBox = new JCheckBox [mColumn.length];
			for ( int i=0; i<mColumn.length; i++ ) {
				mColumnCheckBox [i] = new JCheckBox ( mColumn [i].getName() );
				final String cat = mColumn [i].getCategory ();
				// HashMap accepts a null key, so all columns without a category share one panel,
				// which gets no titled border.
				JPanel catPane = map.get(cat);
				if ( catPane == null ) {
					catPane = createCatPanel ( cat );
					map.put ( cat, catPane );
					catPanes.add ( catPane );
				}
				catPane.add ( mColumnCheckBox [i] );
			}
			
			// A predefined category with no columns keeps an empty panel, and that panel is left
			// out here.
			for ( JPanel element: catPanes )
				if ( element.getComponentCount() > 0 )
					pane.add ( element );
			
			setSelectedColumns ( mConfig.getColumns() );

			Dimension d = pane.getPreferredSize ();
			
			final JScrollPane optionPane = new JScrollPane ( pane );
			// For example, if the check boxes need 450 pixels of height, the scroll pane keeps its
			// preferred width but asks for a height of 300, and the rest scrolls.
			if ( d.height > 300 ) {
				d = optionPane.getPreferredSize();
				d.height = 300;
				optionPane.setPreferredSize ( d );
			}

			final ButtonPane buttonPane = new ButtonPane ();
			JButton allButton = new JButton ( "Alle" );
			JButton noneButton = new JButton ( "Keine" );
			JButton defaultButton = new JButton ( "Default" );
			buttonPane.addButton ( allButton );
			buttonPane.addButton ( noneButton );
			buttonPane.addButton ( defaultButton );
			
			add ( optionPane );
			add ( buttonPane, BorderLayout.SOUTH );
			
			allButton.addActionListener ( new ActionListener() {
				public void actionPerformed ( ActionEvent e ) {
					selectAll ( true );
				}
			});
			
			noneButton.addActionListener ( new ActionListener() {
				public void actionPerformed ( ActionEvent e ) {
					selectAll ( false );
				}
			});
			
			defaultButton.addActionListener ( new ActionListener() {
				public void actionPerformed ( ActionEvent e ) {
					final AdresseTableColumnsRepository rep = mConfig.getColumnsRepository ();
					setSelectedColumns ( rep == null ? mColumn : rep.getDefaultColumns() );
				}
			});
			
		}

		/**
		 * Clears every box, then checks each entry of mColumn that equals a given column. Given
		 * columns not found in mColumn are ignored.
		 */
		public void setSelectedColumns ( AdresseTableColumn [] columns ) {
			selectAll ( false );
			for ( AdresseTableColumn col: columns )
				for ( int j=0; j<mColumn.length; j++ )
					if ( col.equals ( mColumn [j] ) )
						mColumnCheckBox [j].setSelected ( true );
		}
		
		/**
		 * The result follows mColumn order, not the order of the current config. For example, with
		 * config [B, A] and mColumn [A, B], applying yields [A, B].
		 */
		public AdresseTableColumn [] getSelectedColumns () {
			final ArrayList<AdresseTableColumn> selected = new ArrayList<AdresseTableColumn> ();
			for ( int i=0; i<mColumnCheckBox.length; i++ )
				if ( mColumnCheckBox [i].isSelected() )
					selected.add ( mColumn [i] );
			final AdresseTableColumn [] result = new AdresseTableColumn [selected.size()];
			selected.toArray ( result );
			return result;
		}
		
		public void selectAll ( boolean select ) {
			for ( JCheckBox element: mColumnCheckBox )
				element.setSelected ( select );
		}
		
	}
	
}
