package alriren.app;

import java.net.URL;

import alriren.build.Builder;
import alriren.swing.build.SwingBuilder;

/**
 * Base for an application: holds the lazily created builder and the input state flags read by
 * handlers.
 */
public abstract class ApplicationModel
{

    /** The name of the default view. */
    protected static final String DEFAULT_VIEW_NAME = "main";

    /** The builder object. */
    private volatile Builder builder;

    /**
     * Set from outside, typically by event handlers; this class never changes these flags itself.
     */
    private boolean controlDown;

    private boolean doubleClick;

    public void setControlDown(final boolean down)
    {
        controlDown = down;
    }

    public boolean isControlDown()
    {
        return controlDown;
    }

    public void setDoubleClick(final boolean dblclick)
    {
        doubleClick = dblclick;
    }

    public boolean isDoubleClick()
    {
        return doubleClick;
    }

    public abstract URL getUI();

    /** Sub-Class may override to create a custom builder. */
    public Builder builderFactory() throws ApplicationException
    {
        return new SwingBuilder(this);
    }

    /**
     * Returns the builder object.
     * The builder is created by a 'factory' call to the builderFactory() method.
     * The default behaviour is using the SwingBuilder class.
     * Based on the specific application type, a subclass may wish to specify
     * another type of builder.
     * @throws ApplicationException If building the application window failed.
     */
    public final Builder builder() throws ApplicationException
    {
        // Created on first use only; the check is not synchronized, so two threads arriving at
        // once could each call builderFactory.
        if (null==builder) builder=builderFactory();

        return builder;
    }

    /**
     * Opens the application win dow and performs requested initialization of it and the application.
     * @throws ApplicationException
     */
    public void open() throws ApplicationException
    {
        // Always the "main" view; buildUI is called locked and not as app window.
        String viewName=DEFAULT_VIEW_NAME;

        try
        {
            builder().buildUI(viewName,true,false);
            builder().open();
        }
        catch(final Exception e)
        {
            // Any failure from build or open is rethrown with the view name in the message.
            throw new ApplicationException("Failed to open '" + viewName + "' view.", e);
        }
    }

    /** Called when closing the application. Override to perform your cleanup. */
    public void close()
    {}

    /** @return The widget at that address or null. */
    public Object widgetAt(final String address)
    {
        // Reads the field directly so that asking for a widget never triggers builder creation;
        // before the first builder() call this returns null.
        return null==builder
               ? null
               : builder.widgetAt(address);
    }

    /**
     * Hooks for subclasses; empty by default.
     */
    public void preBuild(Builder builder) throws Exception
    {}

    public void postBuild(Builder builder) throws Exception
    {}

    public void postOpen(Builder builder) throws Exception
    {}

}
