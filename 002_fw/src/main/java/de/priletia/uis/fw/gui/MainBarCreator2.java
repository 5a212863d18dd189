/*
 * Holds one static BarCreator2 instance created by init. getInstance returns null until init has
 * run, and each later init call replaces the shared instance.
 */
package de.priletia.uis.fw.gui;

/**
 * Static MainBarCreator.
 */
public class MainBarCreator2 extends BarCreator2
{
    private static MainBarCreator2 creator;

    private MainBarCreator2( String propsFile, Class<?> clazz )
    {
        super( propsFile, clazz );
    }

    public static final MainBarCreator2 getInstance()
    {
        return creator;
    }

    public static void init( String propsFile, Class<?> clazz )
    {
        creator = new MainBarCreator2( propsFile, clazz );
    }
}
