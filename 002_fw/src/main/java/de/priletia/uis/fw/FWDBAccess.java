/*
 * Coordinates cache unloading and transactions on the thread's current database Context. A static
 * list of ContextLock objects holds one entry per context in use. lock waits while another thread
 * owns a context's entry and then raises a nesting counter; unlock lowers it and, at zero,
 * releases the entry and wakes any waiting threads. runTransaction marks the entry as in a
 * transaction while the body runs, commits, or on any throwable rolls back and throws
 * FWTransactionAbortedException. Cache unloading goes through runIfNotInTransaction, so caches are
 * left alone while that context is inside a transaction.
 */
package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.EntityFactory;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FWDBAccess {
	/**
	 * Also the monitor for wait and notifyAll. Released entries have a null context and the list
	 * keeps at least one entry, which newLock can reuse.
	 */
	private static final List<ContextLock> mLocks = new ArrayList<>();

	private static final Logger logger = LoggerFactory.getLogger(FWDBAccess.class);

	/**
	 * Needs a context, unlike unloadCache, and then unloads all caches unless a transaction is
	 * running.
	 */
	public static void prepareAccess() {
		Context context = Context.current();
		if (context == null) {
			throw new FWError("Kein Datenbank-Kontext vorhanden");
		}

		doUnloadCache(context);
	}

	public static void unloadCache() {
		Context context = Context.current();
		if (context != null) {
			doUnloadCache(context);
		}
	}

	/**
	 * Unloads only the object cache of the factory for that class; a class without a factory
	 * changes nothing.
	 */
	public static void unloadCache(Class<?> _clazz) {
		Context context = Context.current();
		if (context != null && _clazz != null) {
			doUnloadCache(context, _clazz);
		}
	}

	private static void doUnloadCache(Context context) {
		runIfNotInTransaction(context, () -> {
			context.unloadCaches();
		});
	}

	private static void doUnloadCache(Context context, Class<?> _clazz) {
		runIfNotInTransaction(context, () -> {
			EntityFactory factory = context.factoryFor(_clazz);
			if (factory != null) {
				factory.getObjectCache().unload();
			}
		});
	}

	public static void runTransaction(FWTransaction trans) throws FWTransactionAbortedException {
		Context context = Context.current();
		if (context == null) {
			throw new FWError("Kein Datenbank-Kontext vorhanden");
		}

		// Held for the whole body and commit, so other threads using the same context wait in lock
		// until it ends.
		ContextLock cl = lock(context);

		// The old flag is restored afterwards, so a nested runTransaction on the same thread
		// leaves the outer one still marked as in a transaction.
		boolean oldInTransaction = cl.mInTransaction;
		cl.mInTransaction = true;
		try {
			doRunTransaction(context, toDBTransaction(trans));
		} finally {
			cl.mInTransaction = oldInTransaction;
			unlock(cl);
		}
	}

	private static FWDBTransaction toDBTransaction(FWTransaction trans) {
		if (trans instanceof FWDBTransaction) {
			return (FWDBTransaction) trans;
		}
		else {
			// A plain FWTransaction is wrapped so that it gets the default commit and rollback.
			return () -> trans.run();
		}
	}

	public static void runIfNotInTransaction(Runnable runnable) {
		Context context = Context.current();
		if (context == null) {
			throw new FWError("Kein Datenbank-Kontext vorhanden");
		}

		runIfNotInTransaction(context, runnable);
	}

	public static void runIfNotInTransaction(Context context, Runnable runnable) {
		// Taking the lock also makes the runnable wait while another thread uses this context.
		ContextLock cl = lock(context);
		try {
			if (!cl.mInTransaction) {
				runnable.run();
			}
		}
		finally {
			unlock(cl);
		}
	}

	private static void doRunTransaction(Context context, FWDBTransaction trans) throws FWTransactionAbortedException {
		try {
			trans.run();
			// Commit is inside the try block, so a failed commit is rolled back as well.
			trans.commit(context);
		} catch (Throwable ex) {
			try {
				logger.trace("rolling back...");
				// Errors during rollback are dropped, so the original cause is the one reported.
				trans.rollback(context);
			} catch (Throwable e) {}
			throw new FWTransactionAbortedException(ex);
		}
	}

	private static ContextLock lock(Context context) {
		ContextLock lock;
		synchronized (mLocks) {
			ContextLock cl = findLock(context);
			// Only the owning thread may go on; any other thread waits, and an interrupt only
			// leads to a fresh check.
			while (cl != null && !cl.isMyLock()) {
				try {
					mLocks.wait();
				} catch (InterruptedException e) {
				}

				cl = findLock(context);
			}

			if (cl == null) {
				cl = newLock(context);
			}
			// Reentrant: the same thread locking twice reaches 2 and needs two unlocks.
			++cl.mCounter;
			lock = cl;
		}
		return lock;
	}

	private static void unlock(ContextLock cl) {
		--cl.mCounter;
		// E.g. 2 drops to 1 and returns; 1 drops to 0 and releases the entry.
		if (cl.mCounter > 0) {
			return;
		}

		synchronized (mLocks) {
			releaseLock(cl);
			mLocks.notifyAll();
		}
	}

	private static ContextLock findLock(Context context) {
		for (ContextLock lock : mLocks) {
			if (context.equals(lock.mContext)) {
				return lock;
			}
		}
		return null;
	}

	private static ContextLock newLock(Context context) {
		// Only the first entry is checked for reuse.
		if (!mLocks.isEmpty()) {
			// wiederverwende vorhandenes, als 'leer' markiertes, Lock-Objekt,
			// wenn
			// vorhanden
			ContextLock lock = mLocks.get(0);
			if (lock.mContext == null) {
				lock.init(context);
				return lock;
			}
		}

		// wenn nicht, fuege neues Lock-Objekt ein
		ContextLock lock = new ContextLock(context);
		mLocks.add(lock);
		return lock;
	}

	private static void releaseLock(ContextLock lock) {
		// als antiquiert markieren
		lock.release();

		if (mLocks.size() > 1) {
			mLocks.remove(lock);
		}
	}

	private static class ContextLock {
		public Context mContext;
		/**
		 * Owning thread, nesting depth and transaction flag; all four are cleared or reset only as
		 * shown in this class.
		 */
		public Thread mThread;
		public int mCounter;
		public boolean mInTransaction;

		public ContextLock(Context context) {
			this.mContext = context;
			this.mThread = Thread.currentThread();
		}

		public void init(Context context) {
			this.mContext = context;
			this.mThread = Thread.currentThread();
		}

		public void release() {
			mContext = null;
			mThread = null;
		}

		public boolean isMyLock() {
			return Thread.currentThread().equals(mThread);
		}

	}
}
