/*
 * Makes an ITaskManager implementation reachable over RMI. The superclass constructor exports this
 * object on the given port, so it accepts remote calls as soon as it is built; each of the seven
 * interface methods passes its arguments unchanged to the wrapped manager and returns its result
 * or lets its exceptions propagate.
 */
package de.priletia.uis.xfw.task.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

public class RemoteTaskManager extends UnicastRemoteObject implements ITaskManager {

	private static final long serialVersionUID = 5887445864496833235L;

	private final ITaskManager mManager;

	public RemoteTaskManager(ITaskManager impl, int port) throws RemoteException {
		// Port 0 lets RMI choose any free port; MainClass passes it when no registry could be
		// created.
		super(port);
		mManager = impl;
	}

	@Override
	public ITask[] login(String userId, ICallBack callBack) throws RemoteException, CallbackException {
		return mManager.login(userId, callBack);
	}

	@Override
	public ITask[] loginForAll(String userId, ICallBack callBack) throws RemoteException, CallbackException {
		return mManager.loginForAll(userId, callBack);
	}

	@Override
	public ITask[] loginForDst(String userId, int dstNr, ICallBack callBack) throws RemoteException, CallbackException {
		return mManager.loginForDst(userId, dstNr, callBack);
	}

	@Override
	public void logoff(String userId, int callBackId) throws RemoteException, UnknownUserId, UnknownCallBackId {
		mManager.logoff(userId, callBackId);
	}

	@Override
	public int switchTask(ITask task, int transition) throws RemoteException, UncommittedTask, UnknownUserId, InvalidEvent, CannotDBConnect, SQLException {
		return mManager.switchTask(task, transition);
	}

	@Override
	public int getTaskState(ITask task) throws RemoteException, UnknownUserId, UnknownTaskId {
		return mManager.getTaskState(task);
	}

	@Override
	public ITask[] getRunningTasks() throws RemoteException {
		return mManager.getRunningTasks();
	}
}
