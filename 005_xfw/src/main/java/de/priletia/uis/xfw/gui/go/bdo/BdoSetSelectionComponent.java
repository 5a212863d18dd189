/*
 * Lets the user build one set of objects per object class, using the object browser, and shows the
 * set of the chosen class in a table. The current class comes from the combo box or from the
 * constructor argument; selectBdoClass then rebuilds the set adapter, the table and the button
 * states. Objects enter the set in three ways: through the browser selection dialog (Selektieren),
 * from the current browser selection (Einfügen), or by drag and drop. All three pass through
 * selectedObjects, which keeps only instances of the current class. The maps inside the model are
 * changed directly through GOSetAdapter.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselComparator;
import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.fw.gui.SchluessellisteComboBox;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.go.impl.GOSetAdapter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardActionListener;
import de.priletia.uis.xfw.gui.action.bdo.AbstractBdoListeWaehlenAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektRowAdapterFactory;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektTable;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektViewController;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dient der Selektion einer Objektmenge aus dem Objekt-Browser.
 */
public class BdoSetSelectionComponent extends JPanel {

	private static final long serialVersionUID = 3640232270573648287L;

	/**
	 * Wird fuer die Darstellung der Tabelle benoetigt.
	 *
	 * @param bdoClass die (Sub-)Klasse der Objekte.
	 * @return die Klasse des Row-Adapters.
	 */
	public static Class<BenutzerobjektListeRowAdapter> getRowAdapter(
			@SuppressWarnings("unused") final Class<?> bdoClass) {
		// The class argument is ignored, so every object class gets the same row adapter.
		return BenutzerobjektListeRowAdapter.class;
	}

	/**
	 * Create a new <code>BdoSetSelectionComponent</code> instance.
	 *
	 * @param model
	 *            die Objektmengen je Objektklasse.
	 * @return die neue Komponente mit Auswahlliste der Objektklassen.
	 */
	public static BdoSetSelectionComponent
			create(final Map<Class<?>, GeschaeftsobjektSet<Benutzerobjekt>> model) {
		// Builds one combo entry per class key in the model and sorts the entries by display name.
		// An empty model gives an empty combo, so no class is selected and no table is shown.
		final Schluessel[] content = new Schluessel[model.size()];
		int index = 0;
		for (final Class<?> element : model.keySet()) {
			content[index++] = new BdoClassEntry(element);
		}
		Arrays.sort(content, SchluesselComparator.byName());
		final SchluessellisteComboBox combo = new SchluessellisteComboBox(content, false);
		// Passes null as the class because the combo's first entry, selected in the constructor,
		// sets the class.
		return new BdoSetSelectionComponent(model, combo, null);
	}

// Instanzvariable -----------------------------------------------------------

	private final SchluessellisteComboBox mCombo;

	/**
	 * Null while the current class has no set in the model. Otherwise it is removed from the panel
	 * and replaced on every class change.
	 */
	private GeschaeftsobjektTable<?> mTable;

	private final JButton mSelektierenButton = new JButton(new SelektierenAction());

	private final JButton mEinfuegenButton = new JButton("Einfügen");

	private final JButton mAnsehenButton = new JButton("Öffnen");

	private final JButton mEntfernenButton = new JButton("Entfernen");

	/**
	 * Holds the editable set for each class. The same map is looked up again on every class
	 * change.
	 */
	private final Map<Class<?>, GeschaeftsobjektSet<Benutzerobjekt>> mModel;

	/**
	 * The class that objects must be assignable to before they are added. It may be null after an
	 * empty combo selection.
	 */
	private Class<?> mBdoClass;

	/**
	 * Wraps the model's set for the current class and is null when there is none. The Selektieren
	 * and Einfügen buttons are enabled only while it is non-null.
	 */
	private GOSetAdapter<Benutzerobjekt> mSet;

	private final BdoTransferHandler mTransferHandler;

// Konstruktor ---------------------------------------------------------------

	/**
	 * Create a new <code>BdoSetSelectionComponent</code> instance.
	 *
	 * @param model
	 *            die Objektmengen je Objektklasse.
	 * @param combo
	 *            die Auswahlliste der Objektklassen oder <code>null</code>.
	 * @param bdoClass
	 *            die Objektklasse, falls keine Auswahlliste angegeben ist.
	 */
	private BdoSetSelectionComponent(
			final Map<Class<?>, GeschaeftsobjektSet<Benutzerobjekt>> model,
			final SchluessellisteComboBox combo,
			final Class<?> bdoClass) {
		mModel = model;
		mCombo = combo;

		setLayout(new BorderLayout());
		if (combo != null) {
			final JPanel comboLeiste = new JPanel();
			comboLeiste.setBorder(BorderFactory.createEmptyBorder(10, 20, 30, 20));
			comboLeiste.setLayout(new BoxLayout(comboLeiste, BoxLayout.X_AXIS));
			comboLeiste.add(new JLabel("Art der Objekte:"));
			comboLeiste.add(getFiller(10));
			comboLeiste.add(combo);
			add(comboLeiste, BorderLayout.NORTH);
		}

		final JPanel buttonLeiste = new JPanel();
		buttonLeiste.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		buttonLeiste.setLayout(new BoxLayout(buttonLeiste, BoxLayout.X_AXIS));
		buttonLeiste.add(mSelektierenButton);
		buttonLeiste.add(getFiller(20));
		buttonLeiste.add(mEinfuegenButton);
		buttonLeiste.add(getFiller(20));
		buttonLeiste.add(mAnsehenButton);
		buttonLeiste.add(getFiller(20));
		buttonLeiste.add(mEntfernenButton);

		// All four buttons start disabled. selectBdoClass enables Selektieren and Einfügen once a
		// set exists, and the table selection listener enables the other two.
		selektierenSetEnabled(false);
		einfuegenSetEnabled(false);
		ansehenSetEnabled(false);
		entfernenSetEnabled(false);

		add(buttonLeiste, BorderLayout.SOUTH);

		if (combo != null) {
			combo.setEditable(false);
			// The listener is registered before index 0 is selected, so that selection fires an
			// action event and loads the first class's table through comboSelectClicked.
			combo.addActionListener(StandardActionListener.of(this::comboSelectClicked));
			if (combo.getItemCount() > 0) {
				combo.setSelectedIndex(0);
			}
		} else {
			selectBdoClass(bdoClass);
		}
		mEinfuegenButton.addActionListener(StandardActionListener.of(this::einfuegenClicked));
		mAnsehenButton.addActionListener(StandardActionListener.of(this::ansehenClicked));
		mEntfernenButton.addActionListener(StandardActionListener.of(this::entfernenClicked));

		mTransferHandler = new BdoTransferHandler() {
			private static final long serialVersionUID = -1950042321711104283L;

			@Override
			public boolean importData(final TransferSupport support) {
				try {
					final Component caller = BdoSetSelectionComponent.this;
					// The list from getBdoList has temporary objects removed, because of the
					// setting below. A drop succeeds only if at least one remaining object matches
					// the current class.
					if (BdoSetSelectionComponent.this.selectedObjects(caller, getBdoList(support)) != 0) {
						return true;
					}
					Functions.showMessageDialogC(Functions.getWindow(caller),
							"Sie haben keine passenden Objekte ausgewählt.", JOptionPane.WARNING_MESSAGE);
					return false;
				} catch (@SuppressWarnings("unused") final Exception ex) {
					return false;
				}
			}
		};
		// With this flag set, canImport rejects drags that contain only temporary objects, and
		// getBdoList drops temporary objects before importData sees them.
		mTransferHandler.setIgnoreTemporaryBdos(true);
		setTransferHandler(mTransferHandler);

		final int preferredMinWidth = 600;
		final int preferredMinHeight = 400;
		// Raises the preferred size to at least 600 by 400 pixels, keeping each larger dimension.
		// For example, 450 by 520 becomes 600 by 520.
		final Dimension d = getPreferredSize();
		final int width = Math.max(preferredMinWidth, d.width);
		final int height = Math.max(preferredMinHeight, d.height);
		d.setSize(width, height);
		setPreferredSize(d);
	}

// Oeffentliche Methoden -----------------------------------------------------

	public void addModifySetHint(final JPanel panel) {
		addModifySetHint(panel, "Objekte");
	}

	public void addModifySetHint(final JPanel panel, final String objectTypeName) {
		panel.add(new JLabel("Über die Knöpfe 'Selektieren' und 'Einfügen' oder "
			+ "durch Hineinziehen können Sie " + objectTypeName));
		panel.add(new JLabel("aus dem Objekt-Browser zur Auswahl hinzunehmen."));
	}

	public void notifyChanged(final Class<?> bdoClass) {
		// A null argument means any class may have changed. Reselecting the current class discards
		// the table and rebuilds it from the model's set.
		if (bdoClass == null || bdoClass.equals(mBdoClass)) {
			selectBdoClass(mBdoClass);
		}
	}

	public void setSelected(final Class<?> bdoClass, final List<? extends Geschaeftsobjekt> selected) {
		if (mCombo != null) {
			// BdoClassEntry compares by class, so this new entry matches the combo's existing item
			// for the same class.
			mCombo.setSelectedItem(new BdoClassEntry(bdoClass));
		} else {
			selectBdoClass(bdoClass);
		}
		// The table is null if the model has no set for that class, and then the selection is
		// skipped.
		if (mTable != null) {
			mTable.setSelectedGeschaeftsobjekte(selected);
		}
	}

	public void startSelection() {
		// Clicking only while enabled ensures that a set exists for the current class, which the
		// action reads through mSet.
		if (mSelektierenButton.isEnabled()) {
			mSelektierenButton.doClick();
		}
	}

// ActionAdapter


	private class SelektierenAction extends AbstractBdoListeWaehlenAction {

		private static final long serialVersionUID = 385405404378422610L;

		/**
		 * Create a new <code>SelektierenAction</code> instance.
		 */
		public SelektierenAction() {
			super("Selektieren");
		}

	// AbstractBdoListeWaehlenAction
		@Override
		public List<? extends Benutzerobjekt> getBDOs() {
			// Hands the current set contents to the selection dialog as the preselected objects.
			return mSet.getAllList();
		}

		@Override
		public Class<?> getBDOClass() {
			return mBdoClass;
		}

		@Override
		public void setBDOs(final List<Benutzerobjekt> bdos, final GeschaeftsobjektViewController<?> vc) {
			// The objects chosen in the dialog go through the same class check and duplicate check
			// as dropped objects.
			selectedObjects(BdoSetSelectionComponent.this, bdos);
		}

		@Override
		protected Component getComponentToHide() {
			return BdoSetSelectionComponent.this;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			super.actionPerformed(e);
		}
	}

// Eventbehandlung -----------------------------------------------------------

	private void einfuegenClicked(final ActionEvent event) {
		final Component comp = Functions.getComponent(event);
		if (mCombo != null) {
			mCombo.setEnabled(true);
		}
		// Takes the objects currently selected in the object browser. If none of them is an
		// instance of the current class, a warning is shown instead.
		final List<Benutzerobjekt> bdos = BdoActionExecuter.getInstance().getCurrentBDOs();
		if (selectedObjects(comp, bdos) == 0) {
			Functions.showMessageDialogC(Functions.getWindow(comp),
					"Sie haben keine passenden Objekte ausgewählt.", JOptionPane.WARNING_MESSAGE);
		}
	}

	private void ansehenClicked(final ActionEvent event) {
		// The Öffnen button is enabled only when exactly one row is selected, so a table exists
		// here.
		final Geschaeftsobjekt obj = mTable.getSelectedGeschaeftsobjekt();
		if (obj != null) {
			openObject(Functions.getComponent(event), obj, false);
		}
	}

	protected void openObject(final Component comp, final Geschaeftsobjekt obj, final boolean wantEdit) {
		final BdoActionExecuter executer = BdoActionExecuter.getInstance();
		// The cast holds because the table shows only the Benutzerobjekt set of the current class.
		executer.bearbeiten((Benutzerobjekt) obj, comp);
	}

	private void entfernenClicked(final ActionEvent event) {
		final Component comp = Functions.getComponent(event);
		// Every selected row is removed from the set, so removing several rows works the same way
		// as removing one.
		for (final Geschaeftsobjekt go : mTable.getSelectedGeschaeftsobjekte()) {
			removeObject(comp, go);
		}
	}

	private void comboSelectClicked(@SuppressWarnings("unused") final ActionEvent event) {
		final BdoClassEntry item = (BdoClassEntry) mCombo.getSelectedItem();
		// The entry ID is the object class. A null item leads to a lookup with null, which
		// normally finds no set and leaves the panel without a table.
		selectBdoClass(item == null ? null : (Class<?>) item.getID());
	}

// Innere Klassen ------------------------------------------------------------

	private class TableSelectListener implements ListSelectionListener {

		/**
		 * {@inheritDoc}
		 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
		 */
		@Override
		public void valueChanged(final ListSelectionEvent e) {
			// Intermediate events during a drag selection are skipped, and the buttons are updated
			// only once the selection is final.
			if (e.getValueIsAdjusting()) {
				return;
			}
			final int rows = mTable.getTable().getSelectedRowCount();
			switch (rows) {
			case 0:
				ansehenSetEnabled(false);
				entfernenSetEnabled(false);
				break;
			case 1:
				ansehenSetEnabled(true);
				entfernenSetEnabled(true);
				break;
			// Several rows can be removed together but not opened, so only Entfernen stays
			// enabled.
			default:
				ansehenSetEnabled(false);
				entfernenSetEnabled(true);
				break;
			}
		}
	}

	private class TableDoubleClickListener extends MouseAdapter {
		/**
		 * {@inheritDoc}
		 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseClicked(final MouseEvent e) {
			if (e.getClickCount() == 2) {
				Functions.setWaitCursor(e.getComponent());
				// doClick does nothing on a disabled button, so a double click opens the object
				// only when exactly one row is selected.
				mAnsehenButton.doClick();
				Functions.setDefaultCursor(e.getComponent());
			}
		}
	}

// Hilfsmethoden -------------------------------------------------------------

	@SuppressWarnings("unchecked")
	protected void addObject(final @SuppressWarnings("unused") Component comp, final Benutzerobjekt obj) {
		// The contains check stops duplicates, so inserting or dropping the same object twice
		// leaves a single entry.
		if (!mSet.contains(obj)) {
			mSet.addObj(obj);
		}
	}

	protected void removeObject(final @SuppressWarnings("unused") Component comp, final Geschaeftsobjekt obj) {
		mSet.deleteObj(obj);
	}

	private int selectedObjects(final Component comp, final List<? extends Benutzerobjekt> bdos) {
		if ((bdos == null) || (bdos.isEmpty())) {
			return 0;
		}
		final List<Benutzerobjekt> addedObjects = new ArrayList<>(bdos.size());
		for (final Benutzerobjekt obj : bdos) {
			// isAssignableFrom also accepts subclasses of the current class. For example, if three
			// objects arrive and two match, one of which is already in the set, the set grows by
			// one, both matching rows are selected, and 2 is returned.
			if (mBdoClass.isAssignableFrom(obj.getClass())) {
				addObject(comp, obj);
				addedObjects.add(obj);
			}
		}
		if (mTable != null) {
			// Selects the accepted objects, including ones already present, so the user sees
			// exactly what the action matched.
			mTable.setSelectedGeschaeftsobjekte(addedObjects);
		}
		// The count is what callers check to decide whether to show the no-matching-objects
		// warning.
		return addedObjects.size();
	}

	private void selectBdoClass(final Class<?> bdoClass) {
		mBdoClass = bdoClass;
		final BdoBrowser browser = InternalFrameManager.getInstance().getBdoBrowser();
		// Keeps the object browser on the same class, so that Einfügen and the selection dialog
		// offer objects of that class.
		if (bdoClass != null && !bdoClass.equals(browser.getSelectedBenutzerobjektClass())) {
			browser.setSelectedBenutzerobjektClass(bdoClass);
		}
		selektierenSetEnabled(false);
		einfuegenSetEnabled(false);
		ansehenSetEnabled(false);
		entfernenSetEnabled(false);
		// The old set and table are discarded first, so a class with no set leaves an empty panel
		// with all buttons disabled.
		mSet = null;
		if (null != mTable) {
			remove(mTable);
			mTable = null;
		}
		try {
			final GeschaeftsobjektSet<Benutzerobjekt> set;
			if ((set = mModel.get(bdoClass)) != null) {
				mSet = new GOSetAdapter<>(set);
				mTable = makeTable();
				add(mTable, BorderLayout.CENTER);
				selektierenSetEnabled(true);
				einfuegenSetEnabled(true);
			}
		} finally {
			// Runs in finally so the panel is laid out again even if building the table fails,
			// because the old table has already been removed.
			validate();
			repaint();
		}
	}

	private GeschaeftsobjektTable<?> makeTable() {
		final GeschaeftsobjektRowAdapterFactory<Benutzerobjekt> factory =
			new GeschaeftsobjektRowAdapterFactory<>(getRowAdapter(mBdoClass), null);

        // An empty button pane gives the table no buttons of its own; the panel's button bar does
        // that job.
        final AbstractButton[] buttons = new AbstractButton[]{};
		final ButtonPane bp = new ButtonPane(buttons, 0);

        final GeschaeftsobjektTable<?> result =
            new GeschaeftsobjektTable<>("", mSet, factory, bp, true);
		result.getTable().getSelectionModel().addListSelectionListener(new TableSelectListener());
		result.getTable().addMouseListener(new TableDoubleClickListener());
		result.setBorder(null);
		return result;
	}

	private void selektierenSetEnabled(final boolean b) {
		mSelektierenButton.setEnabled(b);
	}

	private void einfuegenSetEnabled(final boolean b) {
		mEinfuegenButton.setEnabled(b);
	}

	private void ansehenSetEnabled(final boolean b) {
		mAnsehenButton.setEnabled(b);
	}

	private void entfernenSetEnabled(final boolean b) {
		mEntfernenButton.setEnabled(b);
	}

	private static Component getFiller(final int pixels) {
		final Dimension dim = new Dimension(pixels, 0);
		// Equal minimum, preferred and maximum sizes make a fixed horizontal gap that BoxLayout
		// does not stretch.
		return new Box.Filler(dim, dim, dim);
	}

// Innere Klassen ------------------------------------------------------------

	private static class BdoClassEntry implements Schluessel {
		/**
		 * Adapts an object class to a Schluessel, so the class can be shown and sorted in the
		 * combo box.
		 */
		private final Class<?> mBdoClass;

		private final String mName;

		/**
		 * Create a new <code>BdoClassEntry</code> instance.
		 *
		 * @param bdoClass
		 *            die Objektklasse des Eintrags.
		 */
		public BdoClassEntry(final Class<?> bdoClass) {
			super();
			mBdoClass = bdoClass;
			// The display name is looked up once, when the entry is created, and is used as the
			// long name, the short name and the toString value.
			mName = BenutzerobjektVerwalter.getInstance().getNameFor(bdoClass);
		}

		@Override
		public String getLangname() {
			return mName;
		}

		@Override
		public String getKurzname() {
			return mName;
		}

		@Override
		public Object getID() {
			return mBdoClass;
		}

		@Override
		public Object getExternalID() {
			return getID();
		}

		@Override
		public String toString() {
			return mName;
		}

		@Override
		public boolean equals(final Object x) {
			if (x instanceof BdoClassEntry) {
				// Equality and the hash code depend only on the class, not on the name, so entries
				// created at different times match.
				return ((BdoClassEntry) x).mBdoClass.equals(mBdoClass);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return mBdoClass.hashCode();
		}
	}
}
