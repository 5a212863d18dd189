/*
 * Describes what the GUI needs from a task: starting it at a given time, resetting it, reading its
 * state as a number and as text, checking for a final state and registering listeners for status
 * changes. State values run from INITIAL 0 to FINISHED 4.
 */
package de.priletia.uis.xfw.task.client;

import de.priletia.uis.fw.FWException;

import java.util.Date;

/**
 *  Dieses Interface kapselt die (rudimentären) Anforderungen an eine Task,
 *  die von der GUI benötigt werden.
 */
public interface TaskProcessingStatus
{
   //-------------------------------------------------------------------------
   public static final int INITIAL   = 0;
   public static final int PREPARED  = 1;
   public static final int STARTED   = 2;
   public static final int ABORTED   = 3;
   public static final int FINISHED  = 4;

   //=========================================================================
   abstract void launchTask(Date whenToStart) throws FWException;

   //=========================================================================
   abstract void resetTask() throws FWException;

   //=========================================================================
   abstract int getTaskState();
   abstract String getTaskStateString();

   //=========================================================================
   default int getTaskResult()
   {
      return 0;
   }

   //=========================================================================
   default String getTaskErrorMessage()
   {
      return null;
   }

   //=========================================================================
   abstract boolean isInFinalState();
   
   //=========================================================================
   abstract void addTaskProcessingStatusListener(TaskProcessingStatusListener listener);
   abstract void removeTaskProcessingStatusListener(TaskProcessingStatusListener listener);
}
