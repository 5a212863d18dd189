package de.priletia.uis.xfw.xcnfext;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Abstrakte Hülle für alle xcnf-Actions. Im einfachsten Fall ruft
 * {@link #actionPerformed(ActionEvent)} diese {@link #body()}-Methode auf, welche ihrerseits
 * eine neue Maske anzeigt. Selbstverständlich muss ein konkretes Implementat die benötigte View
 * angeben. Dazu dient {@link #getViewName()}.
 */
public abstract class AbstractXCnfAction extends AbstractAction {
	private static final long serialVersionUID = 6827083865823703374L;

	/**
	 * Standard-Konstruktor.
	 */
	public AbstractXCnfAction() {
		super();
	}

	/**
	 * Konstruktor mit Namen.
	 * 
	 * @param name
	 *            Anzuzeigender Name.
	 */
	public AbstractXCnfAction(final String name) {
		super(name);
	}

	/**
	 * Konstruktor mit Namen und Icon.
	 * 
	 * @param name
	 *            Anzuzeigender Name.
	 * @param icon
	 *            Anzuzeigendes Icon.
	 */
	public AbstractXCnfAction(final String name, final Icon icon) {
		super(name, icon);
	}

	/**
	 * Standard-Implementierung von {@link AbstractAction#actionPerformed(ActionEvent)}. Ruft
	 * {@link #body()} innerhalb eines try-catch-Blocks auf und zeigt eine mögliche Exception in
	 * einem {@link ErrorHandler} an.
	 * 
	 * @param e
	 *            Das ActionEvent.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// The cursor is set to waiting before any permission check, so every exit path below has
		// to restore it.
		final Component caller = Functions.getComponent(e);
		Functions.mouseWait(caller);
		try {
			// A failing read check throws before body(), so no view is opened at all.
			checkReadPermission();
			body();
			// Restoring the cursor inside the try and again in the catch covers both outcomes;
			// adding a return between them would leave the cursor waiting.
			Functions.mouseDefault(caller);
		} catch (final Throwable ex) {
			// The cursor is reset before the error dialog opens, so the dialog is not shown under
			// a waiting cursor.
			Functions.mouseDefault(caller);

			// Catching Throwable means even Errors from body() end in the error dialog rather than
			// on the event thread.
			ErrorHandler.handle(ex, Functions.getWindow(caller));
		}
	}

	/**
	 * Standard-Implementierung für diese abstrakte Basisklasse. Zeigt die von {@link #getViewName()}
	 * angegebene View unter Verwendung des von {@link #getWhere()} angegebenen Filters an.
	 * 
	 * @throws Exception
	 *             Wirft jede Exception an den Aufrufer weiter. Bei Verwendung von actionPerformed()
	 *             wird diese in einem {@link ErrorHandler} angezeigt.
	 * @see AbstractXCnfAction#body()
	 */
	protected void body() throws Exception {
		// isReadOnly() runs the write check on every call, so the read-only flag is decided fresh
		// each time the action fires.
		XCNFProvider.get().showViewFrame(getViewName(), getWhere(), makeIfExists(), isReadOnly());
	}

	/**
	 * Liefert den Namen der XCNF-View zurück. Muss von konkreten Actions implementiert werden.
	 * 
	 * @return Namen der View.
	 */
	protected abstract String getViewName();

	/**
	 * Hook-Method, um einen Filter bereitzustellen. Im Standard wird {@code null} zurückgeliefert.
	 * 
	 * @return der 'where-Filter' für die anzuzeigende View.
	 */
	protected String getWhere() {
		return null;
	}

	/**
	 * Hook-Method um anzuzeigen, ob eine neu anzulegende View angezeigt werden soll, oder eine
	 * vorhandene, falls sie denn vorhanden ist. Ist im Standard {@code false}.
	 * 
	 * @return {@code true}, sollte eine eventuell vorhandene View zurückgeliefert werden, oder eine
	 *         neue angelegt.
	 */
	protected boolean makeIfExists() {
		return false;
	}

	/**
	 * Methode für Unterklassen, um Leserechte zu überprüfen. Wird von {@link #actionPerformed(ActionEvent)} vor
	 * {@link #body()} aufgerufen.
	 * @throws FWException falls Leserechte nicht gegeben sind
	 */
	protected void checkReadPermission() throws FWException {
		// do nothing	
	}
	
	/**
	 * Methode für Unterklassen, um Schreibrechte zu überprüfen. Wird von {@link #isReadOnly()} aufgerufen.
	 * @throws FWException falls Schreibrechte nicht gegeben sind
	 */
	protected void checkWritePermission() throws FWException {
		// do nothing
	}
	
	/**
	 * Liefert, ob die Action ReadOnly ist und damit bei der Anzeige der XCNF nur Recherche erlaubt ist.
	 * @return Liefert {@code true} falls nur die Recherche erlaubt ist
	 */
	protected final boolean isReadOnly() {
		// Only an FWException means read-only; any other exception from checkWritePermission()
		// propagates out of body().
		try {
			checkWritePermission();
			// With the default no-op check, every action opens its view writable.
			return false;
		} catch (FWException ex) {
			return true;
		}
	}
}
