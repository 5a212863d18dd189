/*
 * Remote task-server contract: a client logs in with a user id and an ICallBack and receives a
 * task array, logs off by user and callback id, moves a task on through switchTask with an int
 * transition code, and queries one task's state or the running tasks. Every method may fail with
 * RemoteException, and the nested exception types report the other failures declared below.
 */
package de.priletia.uis.xfw.task.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

public interface ITaskManager extends Remote {
	public static class CallbackException extends Exception {
		private static final long serialVersionUID = 9221365587729659054L;

		/**
		 * Builds an exception with no message that wraps cause; initCause succeeds because the
		 * fresh instance has no cause yet.
		 */
		public static CallbackException of(Throwable cause) {
			CallbackException exc = new CallbackException();
			exc.initCause(cause);
			return exc;
		}
	}

	public static class UncommittedTask extends Exception {
		private static final long serialVersionUID = -3026330498002960532L;

		/**
		 * Package-private, so only code in this package can raise it.
		 */
		UncommittedTask(String msg) {
			super(msg);
		}
	}

	public static class UnknownUserId extends Exception {
		private static final long serialVersionUID = -4922666851785842503L;
	}

	public static class UnknownCallBackId extends Exception {
		private static final long serialVersionUID = -7361991893661686905L;
	}

	public static class UnknownTaskId extends Exception {
		private static final long serialVersionUID = 4364152397794315791L;
	}

	public static class DuplicateTaskId extends Exception {
		private static final long serialVersionUID = -3083554747431320590L;
	}

	public static class InvalidEvent extends Exception {
		private static final long serialVersionUID = 4799406245052913761L;

		InvalidEvent(String msg) {
			super(msg);
		}
	}
	
	public static class CannotDBConnect extends Exception {
		private static final long serialVersionUID = -128469457087809082L;

		/**
		 * Same pattern as CallbackException.of: no message, and the database failure is kept as
		 * the cause.
		 */
		public static CannotDBConnect of(Throwable cause) {
			CannotDBConnect exc = new CannotDBConnect();
			exc.initCause(cause);
			return exc;
		}
	}


	ITask[] login(String userId, ICallBack callBack) throws RemoteException, CallbackException;

	ITask[] loginForAll(String userId, ICallBack callBack) throws RemoteException, CallbackException;

	ITask[] loginForDst(String userId, int dstNr, ICallBack callBack)
			throws RemoteException, CallbackException;

	void logoff(String userId, int callBackId) throws RemoteException, UnknownUserId, UnknownCallBackId;

	/**
	 * Returns an int result; besides the checked task errors, database problems surface as
	 * CannotDBConnect or SQLException.
	 */
	int switchTask(ITask task, int transition) throws RemoteException, UncommittedTask,
			UnknownUserId, InvalidEvent, CannotDBConnect, SQLException;

	int getTaskState(ITask tdto) throws RemoteException, UnknownUserId, UnknownTaskId;

	ITask[] getRunningTasks() throws RemoteException;
}
