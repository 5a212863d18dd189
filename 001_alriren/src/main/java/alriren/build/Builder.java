package alriren.build;

/** Builds Window [Application Window]  from an XML based [description] stream. */
public interface Builder
{

    /**
     * Creates [builds] the view with the specified name from the UI description.
     * @param uiDescriptor name of the view to build
     * @param locked	locks the opened view if set to [true]
     * @param useAsAppWin
     * @throws BuildException on a build error.
     */
    void buildUI(final String uiDescriptor,final boolean locked,final boolean useAsAppWin) 
    throws BuildException;

    /**
     * Opens the built application window.
     * @throws Exception
     */
    void open() 
    throws Exception;

    /**
     * Returns the widget registered under the specified address.
     * @param address -
     * @return the widget or <code>null</code>
     */
    Object widgetAt(final String address);
    
    /** @return The application frame or null. */
    Object getAppFrame();

    /**
     * Returns the value string of the property with the specified <code>name</code> or <code>null</code> if no such
     * property exists.
     * @param name name of the property to return
     * @return the value string of the property or <code>null</code> if not found
     */
    String getProperty(final String name);
    
    /**
     * Looks up an icon by name; the type of the returned object is up to the builder.
     */
    Object getImageIcon(String name);

}
