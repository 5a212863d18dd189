/*
 * Exports a local ICallBack over RMI so the server can call it: the constructor exports this
 * wrapper on the given port, and each method forwards to the wrapped callback.
 */
package de.priletia.uis.xfw.task.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RemoteCallBack extends UnicastRemoteObject implements ICallBack {

	private static final long serialVersionUID = 5322821066568818070L;

	private ICallBack mCallback;

	public RemoteCallBack(ICallBack callback, int port) throws RemoteException {
		super(port);
		mCallback = callback;
	}

	@Override
	public void notify(ITask task) throws RemoteException {
		mCallback.notify(task);
	}

	@Override
	public void setId(int clientId) throws RemoteException {
		mCallback.setId(clientId);
	}

	@Override
	public int getId() throws RemoteException {
		return mCallback.getId();
	}

}
