/*
 * Declares four int codes for an action's state and one getter that reports the current code.
 */
package de.priletia.uis.xfw.gui.action;

public interface ActionState
{

    public static final int RUNNING = 0;
    public static final int OK = 1;
    public static final int ERROR = 2;
    public static final int ABORTED = 3;

    int getActionState();

}
