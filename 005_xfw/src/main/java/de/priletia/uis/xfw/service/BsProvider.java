/*
 * Creates one BsInterface implementation through Environment when the class loads, and get returns
 * that same instance on every call.
 */
package de.priletia.uis.xfw.service;

import de.priletia.uis.xfw.Environment;

public class BsProvider {

    private static BsInterface mInstance = Environment.getInstance().instantiate(BsInterface.class);

    public static BsInterface get() {
        return mInstance;
    }

}
