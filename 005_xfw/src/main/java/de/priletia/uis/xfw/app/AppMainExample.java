package de.priletia.uis.xfw.app;

import de.priletia.uis.fw.FWLoginAbortedException;
import de.priletia.uis.xfw.Environment;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.service.BsInterface;
import de.priletia.uis.xfw.service.standin.GisStandIn;

/**
 * Beispiel fuer die zentrale Main-Klasse einer Anwendung.
 * <p>
 * Wenn mit Jar gearbeitet wird, kann diese Klasse in META_INF.MANIFEST als Main-Class eingetragen werden.
 */
public class AppMainExample {

    public static void main(String[] args) {
        try {
            // The external GIS program is not there: BsProvider creates the stand-in from stubs/.
            Environment.getInstance().useSubclass(BsInterface.class, GisStandIn.class);
            final AppInstance app = new AppInstance();

            // The instance is registered before start so that code running during startup can
            // reach it through AppInstance.
            AppInstance.setInstance(app);

            app.start();

        } catch (FWLoginAbortedException ex) {
            System.exit(0);
        } catch (Throwable t) {
            ErrorHandler.handle("Fehler beim Start der Anwendung.\n" +
                                    "Bitte benachrichtigen Sie Ihren System Administrator.\n" +
                                    "Das Programm wird beendet.\n",
                                t, Functions.getFrame(Functions.getMainComponent())
            );
            // Any other startup failure ends the process with code 1 once the error has been
            // shown.
            System.exit(1);
        }
    }
}
