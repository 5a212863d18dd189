package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * GeschaeftsobjektSet mit Tabbedpane für die Views der Objekte 
 *
 * @param <G> Geschäftsobjekt, das in den ViewControllern angezeigt wird
 */
public class TabbedPaneGOSetView<G extends Geschaeftsobjekt> 
		extends AbstractGeschaeftsobjektSetView<G> {

	/**
	 * UID für Swing-Serialization
	 */
	private static final long serialVersionUID = -6060916754252133251L;

	/**
	 * Selektionsmodell der View.
	 */
	private final TabbedPaneGOViewSelectionModel mySelMo = new TabbedPaneGOViewSelectionModel();

	/**
	 * Die Tabs der View.
	 */
	private final JTabbedPane tabbedPane = new JTabbedPane();

	/**
	 * Listener für Änderungen der Selektion in der Tabbedpane
	 */
	private final MySelectionListener mChangeListener =
			new MySelectionListener();

	/**
	 * Erzeugt ein TabbedPaneGOSetView, das die übergebene GOSet darstellt.
	 * 
	 * @param set
	 *            anzuzeigendes GOSet
	 * @param f
	 *            Fabrik für die Viewcontroller der Objekte
	 * @param allowEdit
	 *            true, wenn der Inhalt änderbar sein soll
	 */
	public TabbedPaneGOSetView(GeschaeftsobjektSet<G> set,
			GeschaeftsobjektViewControllerFactory<? super G> f,
			boolean allowEdit) {
		// The change listener is registered before setModel so that setModel can detach and
		// re-attach it around the rebuild.
		super(set, f, allowEdit);
		add(tabbedPane, BorderLayout.CENTER);
		tabbedPane.addChangeListener(mChangeListener);
		setModel(set);
		// Selects the first tab explicitly so a non-empty view always starts with a selection.
		if (tabbedPane.getTabCount() > 0) {
			tabbedPane.setSelectedIndex(0);
		}
	}

	/**
	 * Liefert die Tabbedpane der View.
	 */
	public final JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	/**
	 * Liefert das Selektionsmodell der View.
	 */
	@Override
	public GeschaeftsobjektViewSelectionModel<G>
			getGeschaeftsobjektViewSelectionModel() {
		return mySelMo;
	}

	/**
	 * Selektiert den Tab, der das übergebene Geschäftsobjekt anzeigt.
	 */
	@Override
	public void setSelectedGeschaeftsobjekt(Geschaeftsobjekt obj) {
		final GeschaeftsobjektViewController<?> vc =
				obj == null ? null : getVC(obj);
		final Component component = vc == null ? null : vc.getDisplayComponent();
		if (component != null) {
			tabbedPane.setSelectedComponent(component);
		}
	}

	/**
	 * Es wird nur selektiert, wenn genau ein Element übergeben wird.
	 */
	@Override
	public void setSelectedGeschaeftsobjekte(
			List<? extends Geschaeftsobjekt> objects) {
		if (objects.size() != 1) {
			return;
		}
		setSelectedGeschaeftsobjekt(objects.get(0));
	}

	@Override
	public void startEditing(Geschaeftsobjekt obj) {
		// nichts zu tun
	}

	/**
	 * Überschrieben, damit für den Viewcontroller ein Tab angelegt und
	 * selektiert wird.
	 */
	@Override
	protected void addVC(GeschaeftsobjektViewController<? extends G> vc) {
		super.addVC(vc);
		// The new tab is appended, so its index equals the tab count before the add. The new tab
		// is then selected.
		final int index = tabbedPane.getTabCount();
		tabbedPane.addTab(getTitle(vc, index), vc.getDisplayComponent());
		adaptTab(index, vc);
		tabbedPane.setSelectedIndex(index);
	}

	/**
	 * Überschrieben, damit der Viewcontroller aus der tabbedpane entfernt wird.
	 */
	@Override
	protected void removeVC(GeschaeftsobjektViewController<?> vc) {
		// The tab is removed before the super call, while the controller still returns its display
		// component.
		tabbedPane.removeChangeListener(mChangeListener);
		try {
			tabbedPane.remove(vc.getDisplayComponent());
			super.removeVC(vc);
		} finally {
			mChangeListener.reset();
			tabbedPane.addChangeListener(mChangeListener);
		}
	}

	/**
	 * Überschrieben um die tabbedpane mit den neuen Viewcontrollern zu aktualisieren.
	 */
	@Override
	protected void replaceAllVC(
			List<GeschaeftsobjektViewController<? extends G>> list) {
		super.replaceAllVC(list);
		int index = 0;
		final int tabCount = tabbedPane.getTabCount();
		// Existing tabs are reused by position, and extra controllers get new tabs. index ends as
		// the number of controllers, for example 3 tabs and 2 controllers leave index 2.
		for (GeschaeftsobjektViewController<? extends G> vc: list) {
			if (index < tabCount) {
				tabbedPane.setComponentAt(index, vc.getDisplayComponent());
			} else {
				tabbedPane.addTab(getTitle(vc, index), vc.getDisplayComponent());
			}
			adaptTab(index++, vc);
		}
		// The selection is moved into range before the surplus tabs are removed. With an empty
		// list this sets index -1, which clears the selection.
		if (tabbedPane.getSelectedIndex() >= index) {
			tabbedPane.setSelectedIndex(index - 1);
		}
		// Surplus tabs are removed from the end so the lower indices stay valid during the loop.
		for (int i = tabCount - 1; i >= index; --i) {
			tabbedPane.removeTabAt(i);
		}
	}

	/**
	 * Überschrieben, damit die Titel der Tabs angepasst werden.
	 */
	@Override
	public void load() {
		super.load();
		int tabCount = tabbedPane.getTabCount();
		for (int i = 0; i < tabCount; ++i) {
			adaptTab(i, getVC(i));
		}
	}

	/**
	 * Überschrieben, damit beim Setzen des neuen Models wieder ein Tab selektiert ist.
	 */
	@Override
	public void setModel(GeschaeftsobjektSet<G> set) {
		int selected = tabbedPane.getSelectedIndex();
		
		// The listener is detached while the model is rebuilt, so no title updates run against
		// half-replaced controllers. reset then re-syncs lastIndex with the selection that was set
		// here.
		tabbedPane.removeChangeListener(mChangeListener);
		try {
			super.setModel(set);
			final int tabCount = tabbedPane.getTabCount();
			if (tabCount > 0) {
				// The previous selection is kept if it still exists, otherwise the first tab is
				// selected.
				if (selected < 0 || selected >= tabCount) {
					selected = 0;
				}
				tabbedPane.setSelectedIndex(selected);
			}
		} finally {
			mChangeListener.reset();
			tabbedPane.addChangeListener(mChangeListener);
		}
	}

	/**
	 * Liefert den Titel zum Viewcontroller, "unbenannt", wenn der leer wäre.
	 */
	protected String getTitle(GeschaeftsobjektViewController<? extends G> c, int index) {
		String title = c.getTitle();
		if (title == null || title.length() == 0) {
			title = "unbenannt";
		}
		return title;
	}

	/**
	 * Passt den Titel des Tabs mit Index index an den Titel des
	 * GeschaeftsobjektViewController vc an.
	 * 
	 * @param index
	 *            zu anzupassender Index
	 * @param vc
	 *            der View Controller, dessen Title übertragen werden soll
	 */
	protected void adaptTab(int index, GeschaeftsobjektViewController<? extends G> vc) {
		final String title = getTitle(vc, index);
		// Sets the title only when it differs, which avoids needless repaints.
		if (!title.equals(tabbedPane.getTitleAt(index))) {
			tabbedPane.setTitleAt(index, getTitle(vc, index));
		}
	}

	/**
	 * Selektionsmodell für das GeschaeftsobjektSetView
	 */
	private class TabbedPaneGOViewSelectionModel implements GeschaeftsobjektViewSelectionModel<G> {

		public TabbedPaneGOViewSelectionModel() {
		}

		/**
		 * Liefert den selektierten Viewcontroller oder null.
		 */
		@Override
		public GeschaeftsobjektViewController<? extends G>
				getSelectedGeschaeftsobjektViewController() {
			final int index = tabbedPane.getSelectedIndex();
			if (index < 0) {
				return null;
			}
			return getVC(index);
		}

		/**
		 * Liefert den selektierten Viewcontroller als Array, ein leeres Array,
		 * wenn nichts selektiert ist.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public GeschaeftsobjektViewController<? extends G>[]
				getSelectedGeschaeftsobjektViewControllers() {
			final GeschaeftsobjektViewController<? extends G> vc =
					getSelectedGeschaeftsobjektViewController();
			if (vc == null) {
				return new GeschaeftsobjektViewController[0];
			}
			@SuppressWarnings("unchecked")
			final GeschaeftsobjektViewController<? extends G> ret[] =
					new GeschaeftsobjektViewController[1];
			ret[0] = vc;
			return ret;
		}
	}

	/**
	 * Reagiert auf das Setzen der Selektion im Tab und passt beim Umschalten
	 * den Titel des zuvor selektierten Tabs an.
	 */
	private class MySelectionListener implements ChangeListener {
		/**
		 * Der zuletzt selektierte Index.
		 */
		private int lastIndex = tabbedPane.getSelectedIndex();

		/**
		 * Läd den lastIndex neu - sollte immer dann aufgerufen werden, wenn ohne diese Klasse
		 * das Setzen des selektierten Index vorgenommen wird.
		 */
		public void reset() {
			lastIndex = tabbedPane.getSelectedIndex();
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			int newIndex = tabbedPane.getSelectedIndex();
			if (newIndex != lastIndex) {
				// Adapts the title of the tab being left, because its content may have been edited
				// while it was shown. The bounds check covers the case where that tab was just
				// removed.
				if (lastIndex >= 0 && lastIndex < tabbedPane.getTabCount()) {
					final GeschaeftsobjektViewController<? extends G> vc =
							getVC(lastIndex);
					adaptTab(lastIndex, vc);
				}
				lastIndex = newIndex;
			}
		}
	}
}
