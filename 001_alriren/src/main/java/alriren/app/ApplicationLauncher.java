package alriren.app;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.net.URL;

import alriren.widgets.SplashWindow;

/** Provides means to launch the desktop application. */
public abstract class ApplicationLauncher
{

    /** @return The image [URL] that will be shown while the application boots up. */
    public abstract URL getSplashImage();

    /** @return The full qualified name of the main-class of the application. */
    public abstract String getApplicationClass();


    /**
     * Launches the application
     * @param args	command line arguments
     */
    protected void launch(final String[] args)
    {
        final URL url = getSplashImage();
        // No splash window is shown when no image URL is given; frame then stays null and the
        // dispose step skips it.
        final Frame frame = null == url ? null : SplashWindow.splash(Toolkit.getDefaultToolkit().createImage(url));
        
        try
        {
            final ClassLoader cl = getClass().getClassLoader();
            // Loads the main class through this launcher's class loader, so it must be visible
            // from there.
            final Class<?> clazz = cl.loadClass(getApplicationClass());
            final Method main = clazz.getMethod("main", String[].class);
            // The args array is wrapped in an Object array so it is passed as the single String[]
            // parameter rather than spread as varargs.
            main.invoke(this,new Object[]{args});
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            System.err.flush();
            // Any failure to find or run main ends the process with exit code 911 after the trace
            // is flushed.
            System.exit(911);
        }
        finally
        {
            // Disposal is queued on the event thread and runs whether main returned or failed.
            EventQueue.invokeLater(() -> 
            {
                if (null != frame) frame.dispose();
            });
        }
    }
}
