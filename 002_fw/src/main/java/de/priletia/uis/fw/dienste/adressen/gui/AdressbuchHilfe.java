/*
 * A single lazily created instance opens the address-book help at its "Adressbuch" entry. The
 * constructor resolves the help-set path relative to this class's package, loads it with JavaHelp
 * and creates a HelpBroker placed on the default screen. If loading fails the error is logged and
 * the broker stays null, so anzeigen then does nothing.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AdressbuchHilfe
{
    /**
     * Relative path; each leading "../" is removed by resolveName together with one package level.
     */
    private static final String helpsetName = "../help/adressbuch";
    private final static String helpsetEinstieg = "Adressbuch";

    private static AdressbuchHilfe adressbuchHilfe;

    private HelpBroker helpBroker;

	private static final Logger logger = LoggerFactory.getLogger(AdressbuchHilfe.class.getName());

    
    private AdressbuchHilfe()
    {
    	HelpSet helpSet;
    	
    	try {
    		ClassLoader cl = null;
    		String helpsetLocation = resolveName(helpsetName);
    		URL url = HelpSet.findHelpSet(cl, helpsetLocation); 
    		helpSet = new HelpSet(cl, url); 
    	} catch (Exception ex) {
			// Returning here leaves helpBroker null, which anzeigen checks.
			logger.error("Help Set " + helpsetName + " nicht gefunden.",ex);
    		return;
    	}
    
        // HelpBroker anlegen.
        helpBroker = helpSet.createHelpBroker();

        // Versuche, die Anzeige des HelpBrokers auf den
        // Standardmonitor zu legen.
        try
        {
            GraphicsEnvironment ge = GraphicsEnvironment.
                                         getLocalGraphicsEnvironment();
            GraphicsDevice defaultScreen = ge.getDefaultScreenDevice();
            GraphicsDevice[] gds = ge.getScreenDevices();
            // The broker's screen is chosen by the default device's position in the
            // getScreenDevices array.
            for (int i=0; i<gds.length; i++)
            {
                if (defaultScreen.equals(gds[i]))
                {
                    // If the broker cannot set a screen, the UnsupportedOperationException is
                    // ignored and the broker keeps its own default.
                    helpBroker.setScreen(i);
                    break;
                }
            }
        }
        catch (UnsupportedOperationException e) {}
    }

    public static AdressbuchHilfe getAdressbuchHilfe()
    {
        // The instance is created on the first call only; later calls return it even when the help
        // set failed to load, so loading is not retried.
        if (adressbuchHilfe == null)
        {
            adressbuchHilfe = new AdressbuchHilfe();
        }
        return adressbuchHilfe;
    }
    
    
    // ------------------------------------------------------------------------
    
    public void anzeigen()
    {
        if (helpBroker == null) return;		// kein Helpset verfügbar
        
        helpBroker.setCurrentID(helpsetEinstieg);
		helpBroker.setDisplayed(true);
    }

    /** Resolves a name relative to the package of this class. */
    private String resolveName(String name) {
        // null is returned unchanged and a leading "/" marks a path from the class path root, with
        // the slash removed.
        if (name == null) {
            return name;
        }
        else if (!name.startsWith("/")) {
            Class<?> c;
            // For an array class the loop goes down to the element type, whose package is used.
            for(c = this.getClass(); c.isArray(); c = c.getComponentType());
            String baseName = c.getName();
            int index = baseName.lastIndexOf('.');

            // For a class in the default package there is no dot, so the name is returned
            // unchanged.
            if(index != -1) {
                baseName = baseName.substring(0, index).replace('.', '/');

                // Each "../" drops one package level. For example, with package
                // de/priletia/uis/fw/dienste/adressen/gui, "../help/adressbuch" becomes
                // de/priletia/uis/fw/dienste/adressen/help/adressbuch.
                while (name.startsWith("../")) {
                    String kept = name;
                    name = name.substring(3);
                    index = baseName.lastIndexOf('/');
                    // When there are more "../" than package levels, the rest is kept; for class
                    // a.B and "../../x" the result is "a/../../x".
                    if(index == -1){
                    	name = kept;
                    	break;
                    }
                    
                    baseName = baseName.substring(0, index);
                }

                name = baseName + "/" + name;
            }
        }

        else {
            name = name.substring(1);
        }

        return name;
    }

}
