/*
 * Remote callback a client passes to the server: notify delivers a task, and setId and getId carry
 * a client id.
 */
package de.priletia.uis.xfw.task.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ICallBack extends Remote {
	void notify(ITask task) throws RemoteException;

	void setId(int clientId) throws RemoteException;

	int getId() throws RemoteException;
}
