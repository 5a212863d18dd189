/*
 * Shows a set of business objects by keeping one view controller per object. Each controller is
 * built by a factory and held both in an ordered list and in a map keyed by its object, and the
 * two must stay in step. Set change events add, remove or reload controllers. A whole-set change
 * goes through setModel, which reloads kept controllers, hands unused ones to new objects when
 * reuseVC allows, and detaches the rest. Edit state, loading, saving, input checks and
 * stop-editing are passed to the controllers in list order, while selection comes from the
 * subclass's selection model.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.fw.FWError;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeEvent;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Standard-Implemtierung eines {@link GeschaeftsobjektSetView}.
 *
 * Als JPanel für das DisplayElement wird diese Klasse selbst benutzt.
 * 
 * @param <G> Typ der angezeigten Geschäftsobjekte
 */
public abstract class AbstractGeschaeftsobjektSetView<G extends Geschaeftsobjekt> extends JPanel
                                                         implements GeschaeftsobjektSetView<G> {

	private static final long serialVersionUID = -2033115173439537085L;
	
	/**
	 * Called only by createVC, which passes the current edit flag, so the factory decides the
	 * concrete controller type for each object.
	 */
	private final GeschaeftsobjektViewControllerFactory<? super G> myGOVCFactory;
	/**
	 * Keyed by the object each controller reports when added. A Hashtable rejects null keys, so
	 * adding a controller whose getGeschaeftsobjekt is null throws NullPointerException.
	 */
	private final Hashtable<Geschaeftsobjekt,GeschaeftsobjektViewController<? extends G>> mVCMap = new Hashtable<>();
	/**
	 * Holds display order: getVC(int), getVCs and every loop over the controllers follow this
	 * list, not the map.
	 */
	private final Vector<GeschaeftsobjektViewController<? extends G>> mVCList = new Vector<>();
   private GeschaeftsobjektSet<G> myGOSet;
   /**
    * Read by createVC, so controllers created after setEditable also get the new flag.
    */
   private boolean mWantEdit;

   /**
    * Konstruktor.
    *
    * @param goset angezeigte Geschäftsobjektmenge
    * @param factory Erzeuger der View-Controller
    * @param wantEdit Für Edieren?
    */
   public AbstractGeschaeftsobjektSetView(GeschaeftsobjektSet<G> goset, GeschaeftsobjektViewControllerFactory<? super G> factory, boolean wantEdit) {
      super(new BorderLayout());
      
      myGOVCFactory = factory;
      myGOSet = goset;
      mWantEdit = wantEdit;
   }

	@Override
	public final boolean isEditable() {
		return mWantEdit;
	}
	
	@Override
	public void setEditable(boolean wantEdit) throws UnsupportedOperationException {
		// Stored before the loop so that later createVC calls use it. If one controller throws
		// UnsupportedOperationException, the loop stops and the controllers after it keep their
		// old state.
		mWantEdit = wantEdit;
		for (GeschaeftsobjektViewController<?> c : getVCs())
			c.setEditable(wantEdit);
	}

   /**
    * {@inheritDoc}
    * <br/>Diese Implementierung liefert einen leeren {@link String}.
    */
   @Override
   public String getTitle() {
      return "";
   }

   @Override
   public final GeschaeftsobjektSet<G> getGeschaeftsobjektSet() {
      return myGOSet;
   }

   @Override
   public final List<G> getSelectedGeschaeftsobjekte() {
      // The order of the result follows the array returned by the subclass's selection model, one
      // entry per selected controller.
      GeschaeftsobjektViewController<? extends G>[] vc = getGeschaeftsobjektViewSelectionModel().getSelectedGeschaeftsobjektViewControllers();
      List<G> result = new ArrayList<G>(vc.length);
      for (GeschaeftsobjektViewController<? extends G> element : vc)
         result.add(element.getGeschaeftsobjekt());
      
      return result;
   }

   @Override
   public final G getSelectedGeschaeftsobjekt() {
      GeschaeftsobjektViewController<? extends G> vc = getGeschaeftsobjektViewSelectionModel().getSelectedGeschaeftsobjektViewController();
      return vc == null ? null : vc.getGeschaeftsobjekt();
   }

   /**
    * {@inheritDoc}
    * <br/>
    * Diese Implementierung ruft {@link GeschaeftsobjektViewController#detach()} für alle
    * View-Controller auf (siehe {@link #getVCs()})!
    */
	@Override
	public void detach() {
		for (GeschaeftsobjektViewController<?> c : getVCs())
			c.detach();
	}

   protected final void setGOSet(GeschaeftsobjektSet<G> model) {
      myGOSet = model;
   }

   /**
    * Appends to the list and maps by object. A second controller for an equal object replaces the
    * map entry, but both stay in the list.
    */
   protected void addVC(GeschaeftsobjektViewController<? extends G> vc) {
      mVCList.add(vc);
      mVCMap.put(vc.getGeschaeftsobjekt(), vc);
   }

   /**
    * The map entry is found through the object the controller reports at this moment.
    */
   protected void removeVC(GeschaeftsobjektViewController<?> vc) {
      mVCList.remove(vc);
      mVCMap.remove(vc.getGeschaeftsobjekt());
   }

   /**
    * Rebuilds list and map together so that index and object lookups agree afterwards.
    */
   protected void replaceAllVC(List<GeschaeftsobjektViewController<? extends G>> newVCList) {
      mVCList.clear();
      mVCList.addAll(newVCList);
      mVCMap.clear();
      for (GeschaeftsobjektViewController<? extends G> vc : newVCList)
         mVCMap.put(vc.getGeschaeftsobjekt(), vc);
   }
   
   protected GeschaeftsobjektViewController<? extends G> createVC(G model) {
      // The cast is needed because the factory is typed with a supertype of G. A null result
      // becomes an FWError naming the factory and the model.
      GeschaeftsobjektViewController<? extends G> result = (GeschaeftsobjektViewController<? extends G>)myGOVCFactory.createGeschaeftsobjektViewController(model, mWantEdit);
      if (result == null)
         throw new FWError("Factory " + myGOVCFactory + " for " + model + " failed");

      return result;
   }

   /**
    * Returns the list field itself, so callers see later additions and removals.
    */
   public final Collection<GeschaeftsobjektViewController<? extends G>> getVCs() {
      return mVCList;
   }

   /**
    * Liefert den <code>index</code>-ten View-Controller zurück.
    *
    * @param index Nummer des View-Controllers
    * @return {@link GeschaeftsobjektViewController}, der die View für das Unterformular verwaltet
    */
   public final GeschaeftsobjektViewController<? extends G> getVC(int index) {
      // Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0..size-1.
      return mVCList.get(index);
   }

   public final GeschaeftsobjektViewController<? extends G> getVC(Geschaeftsobjekt go) {
      // Returns null for an object with no controller.
      return mVCMap.get(go);
   }

   /**
    * {@inheritDoc}
    * <br/>
    * <b>Hinweis</b>: Diese Implementierung kann nur arbeiten, wenn alle View-Controller
    * in {@link #mVCList} bekannt sind bzw. initial gesetzt wurden!
    */
   @Override
   public void geschaeftsobjektSetChanged(GeschaeftsobjektSetChangeEvent event) {
      // A whole-set change is handled like setting the same set again, which rebuilds the
      // controllers through setModel.
      if (event.isSetChanged()) {
         // Die Menge wurde komplett geändert
         setModel(myGOSet);
         return;
      }

      Geschaeftsobjekt go = event.getGeschaeftsobjekt();
      if (event.isAdded()) {
         // A null object means the added element is unspecified, so the current set is scanned and
         // a controller is created only for objects that lack one.
         if (go == null) {
            for (G elem : myGOSet) {
               if (getVC(elem) != null)
                  continue;

               GeschaeftsobjektViewController<? extends G> newVC = createVC(elem);
               addVC(newVC);
            }
            return;
         }

         G added = (G)go;
         GeschaeftsobjektViewController<? extends G> newVC = createVC(added);
         addVC(newVC);
      }
      else if (event.isRemoved()) {
         if (go == null) {
            // Removals are collected first because removing from the Vector while iterating it
            // would make its fail-fast iterator throw ConcurrentModificationException.
            ArrayList<GeschaeftsobjektViewController<?>> toBeRemoved = new ArrayList<GeschaeftsobjektViewController<?>>(mVCList.size());
            for (GeschaeftsobjektViewController<?> vc : mVCList) {
               if (myGOSet.contains(vc.getGeschaeftsobjekt()))
                  continue;
               toBeRemoved.add(vc);
            }
            for (GeschaeftsobjektViewController<?> vc : toBeRemoved) {
               removeVC(vc);
               vc.detach();
            }
            return;
         }
         // An object without a controller is ignored. A found controller is unregistered before
         // being detached.
         GeschaeftsobjektViewController<?> toBeRemoved = mVCMap.get(go);
         if (toBeRemoved != null) {
            removeVC(toBeRemoved);
            toBeRemoved.detach();
         }
      }
      else if (event.isContainedChanged()) {
         // A null object means any element may have changed, so every controller reloads.
         if (go == null) {
            // alle View-Controller neu laden
            load();
            return;
         }
         GeschaeftsobjektViewController<?> toBeReloaded = mVCMap.get(go);
         if (toBeReloaded != null) {
            toBeReloaded.load();
         }
      }
   }

   /**
    * {@inheritDoc}
    * <br/>
    * View-Controller von Geschäftsobjekten, die weiterhin in der Menge enthalten sind, werden neu geladen.
    * Für neue Geschäftsobjekte werden nicht mehr benötigte View-Controller wiederverwendet
    * (sofern {@link #reuseVC()} dies erlaubt) oder neue erzeugt; übrige View-Controller werden abgehängt.
    */
   @Override
   public void setModel(GeschaeftsobjektSet<G> model) {
      setGOSet(model);
      Collection<GeschaeftsobjektViewController<? extends G>> vcList = getVCs();
      ArrayList<GeschaeftsobjektViewController<? extends G>> unusedList = new ArrayList<GeschaeftsobjektViewController<? extends G>>(vcList.size());
      // Example: controllers for A, B, C and a new model B, D, E. The first loop puts A and C in
      // unusedList. B keeps its controller and reloads, D receives A through setModel, E receives
      // C, and nothing is detached. With a new model of only B, A and C are detached instead. A
      // null model throws NullPointerException here.
      ArrayList<GeschaeftsobjektViewController<? extends G>> newList = new ArrayList<GeschaeftsobjektViewController<? extends G>>(model.size());
      for (GeschaeftsobjektViewController<? extends G> vc : vcList) {
         Geschaeftsobjekt go = vc.getGeschaeftsobjekt();
         if (model.contains(go)) {
            // dieser ist im Model; der View-Controller muss hier nicht neugesetzt werden,
            // aber es ist dennoch gut, die Werte dann zu befüllen
            continue;
         }

         unusedList.add(vc);
      }

      boolean reuseVC = reuseVC();
      int unusedCount = unusedList.size();
      int pos = 0;
      for (G go : model) {
         // Looks up the old map, which replaceAllVC replaces only after this loop, so existing
         // controllers are still found.
         GeschaeftsobjektViewController<? extends G> vc = getVC(go);
         if (vc == null) {
            if (reuseVC && pos < unusedCount) {
               vc = unusedList.get(pos++);
               // The double cast turns the wildcard-typed controller into one that accepts go.
               @SuppressWarnings("unchecked")
               GeschaeftsobjektViewController<G> myvc = (GeschaeftsobjektViewController<G>)(GeschaeftsobjektViewController)vc;
               myvc.setModel(go);
            }
            else {
               vc = createVC(go);
            }
         }
         else {
            vc.load();
         }
         newList.add(vc);
      }

      replaceAllVC(newList);
      // Controllers left over after reuse are detached only once they are no longer in the list or
      // the map.
      while (pos < unusedCount) {
         GeschaeftsobjektViewController<?> vc = unusedList.get(pos++);
         vc.detach();
      }
   }

   /**
    * When this returns false, every new object gets a fresh controller and all unused ones are
    * detached.
    */
   protected boolean reuseVC() {
      return true;
   }

   @Override
   public void load() {
      for (GeschaeftsobjektViewController<?> f : getVCs()) {
         f.load();
      }
   }

   @Override
   public void save() {
      for (GeschaeftsobjektViewController<?> f : getVCs()) {
         f.save();
      }
   }

   /**
    * {@inheritDoc}
    * <br/>
    * Diese Implementierung liefert <code>this</code>!
    */
   @Override
   public JPanel getDisplayComponent() {
      return this;
   }

	@Override
	public boolean isInputTerminated(StringBuilder candidate) {
		// Stops at the first controller that reports false, so later controllers are not asked.
		for (GeschaeftsobjektViewController<?> f : getVCs()) {
			if (!f.isInputTerminated(candidate))
				return false;
		}
		return true;
	}

   @Override
   public boolean stopEditing() {
      // Stops at the first controller that refuses to stop editing, so later ones are still
      // editing.
      for (GeschaeftsobjektViewController<?> f : getVCs()) {
         if (!f.stopEditing())
            return false;
      }
      
      return true;
   }

   @Override
   public abstract GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewSelectionModel();

   @Override
   public abstract void setSelectedGeschaeftsobjekt(Geschaeftsobjekt go);

   @Override
   public abstract void setSelectedGeschaeftsobjekte(List<? extends Geschaeftsobjekt> go);

}
