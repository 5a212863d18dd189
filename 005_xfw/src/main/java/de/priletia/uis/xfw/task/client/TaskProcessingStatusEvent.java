/*
 * Event passed to TaskProcessingStatusListener; its source is the TaskProcessingStatus that
 * reports a status change, so listeners can query it.
 */
package de.priletia.uis.xfw.task.client;

import java.util.EventObject;

public class TaskProcessingStatusEvent extends EventObject
{
   //-------------------------------------------------------------------------
   private static final long serialVersionUID = 3032860196110833409L;

   //=========================================================================
   public TaskProcessingStatusEvent(TaskProcessingStatus source)
   {
      super(source);
   }
}
