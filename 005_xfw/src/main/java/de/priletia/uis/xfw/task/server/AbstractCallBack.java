/*
 * Base for client callbacks that stores the id set through setId and returns it from getId,
 * leaving notify to each subclass.
 */
package de.priletia.uis.xfw.task.server;

import java.rmi.RemoteException;

public abstract class AbstractCallBack implements ICallBack {

	private int mClientId;

	@Override
	public abstract void notify(ITask task) throws RemoteException;

	@Override
	public void setId(int clientId) throws RemoteException {
		mClientId = clientId;
	}

	@Override
	public int getId() throws RemoteException {
		return mClientId;
	}

}
