/*
 * Contract for objects that own server tasks and receive task-change notifications.
 */
package de.priletia.uis.xfw.task.client;

import de.priletia.uis.xfw.task.server.ITask;

public interface TaskClient extends TaskProcessingStatus {

  long getClientId();

  int getDienststelleId();

  void notifyChange(ITask task);

}
