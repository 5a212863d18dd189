package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

import javax.swing.JComponent;

/**
 * Keeps a replaceable model and a fixed display component; subclasses fill the view in loadIntern.
 */
public class DefaultGeschaeftsobjektViewController<G extends Geschaeftsobjekt> extends AbstractGeschaeftsobjektViewController<G> {

   private G mModel;
   private final JComponent mDisplayComponent;

   public DefaultGeschaeftsobjektViewController() {
      this(null, null);
   }

   public DefaultGeschaeftsobjektViewController(JComponent displayComponent) {
      this(null, displayComponent);
   }

   /**
    * Konstruktor.
    *
    * @param model anzuzeigendes Model (darf <code>null</code> sein)
    * @param displayComponent Anzeigeelement, was die View-Komponenten enthält (darf <code>null</code> sein)
    */
   public DefaultGeschaeftsobjektViewController(G model, JComponent displayComponent) {
      mDisplayComponent = displayComponent;

      // Stores the model without calling the overridable loadIntern during construction.
      mModel = model;
   }

   /**
    * {@inheritDoc}
    * <br/>Diese Implementierung ruft {@link #loadIntern(boolean)} auf!
    */
   @Override
   public final void load() {
      // false marks a plain reload of the same model, as opposed to setModel.
      loadIntern(false);
   }
   
   @Override
   public void save() {
      // keine Aktion
   }

   @Override
   public JComponent getDisplayComponent() {
      return mDisplayComponent;
   }

   /**
    * Gibt das Geschäftsobjekt zurück, welches in der View angezeigt wird.
    *
    * @return Model
    */
   @Override
   public final G getGeschaeftsobjekt() {
      return mModel;
   }

   /**
    * Setzt ein neues Model.
    *
    * @param model neues Model
    */
   @Override
   public final void setModel(G model) {
      mModel = model;

      // Loads immediately with modelChanged true, including when model is null.
      loadIntern(true);
   }

   /**
    * Führt das Laden der Daten aus.
    *
    * @param modelChanged true, wenn das Model neu gesetzt wurde
    */
   protected void loadIntern(boolean modelChanged) {
      // diese Implementierung macht nichts
   }
}
