/*
 * Listener called with a TaskProcessingStatusEvent when a task's processing status changes.
 */
package de.priletia.uis.xfw.task.client;

import java.util.EventListener;

public interface TaskProcessingStatusListener extends EventListener
{
   //=========================================================================
   abstract void taskProcessingStatusChanged(TaskProcessingStatusEvent ev);
}
