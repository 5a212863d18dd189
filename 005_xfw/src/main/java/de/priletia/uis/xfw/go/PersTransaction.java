/*
 * Runs code inside a transaction by passing itself to Pers.runTransaction, which calls back run.
 * Afterwards the onConfirm callback learns whether the transaction succeeded. On abort,
 * handleException unwraps the original throwable: a SilentResetException ends the transaction
 * quietly, and anything else is logged and rethrown.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWTransaction;
import de.priletia.uis.fw.FWTransactionAbortedException;
import de.priletia.uis.xfw.util.ThrowingRunnable;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersTransaction implements FWTransaction {
	private static final Logger logger = LoggerFactory.getLogger(PersTransaction.class);

	public static class SilentResetException extends FWException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * The unchecked casts to E let every exception propagate unchanged, checked or not.
	 */
	public static <E extends Exception> void execute(ThrowingRunnable<E> code) throws FWException, E {
		PersTransaction trans = new PersTransaction(code);
		try {
			trans.execute();
		} catch (RuntimeException | FWException exc) {
			throw (E) exc;
		} catch (Exception exc) {
			throw (E) exc;
		}
	}

	private final ThrowingRunnable<?> transactionCode;
	/**
	 * Holds only one callback; a later onConfirm replaces an earlier one.
	 */
	private Consumer<Boolean> confirmCode;

	protected PersTransaction() {
		this(null);
	}

	public PersTransaction(ThrowingRunnable<?> code) {
		transactionCode = code;
	}

	/**
	 * Code ausführen sobald klar ist, ob Commit oder Rollback stattfindet.
	 * 
	 * @param code
	 *            code, der bei Commit als Argument true und bei Rollback als
	 *            Argument false erhält.
	 */
	public void onConfirm(Consumer<Boolean> code) {
		confirmCode = code;
	}

	@Override
	public void run() throws Exception {
		if (transactionCode != null) {
			transactionCode.execute();
		}
	}

	protected void confirm(boolean success) {
		if (confirmCode != null) {
			confirmCode.accept(success);
		}
	}

	public final void execute() throws Exception, FWException {
		boolean success = false;
		try {
			Pers.runTransaction(this);
			// success is set only when runTransaction returns normally, so confirm receives false
			// for every thrown exception.
			success = true;
		} catch (FWTransactionAbortedException ex) {
			handleException(ex);
		} finally {
			confirm(success);
		}
	}

	protected void handleException(FWTransactionAbortedException ex) throws Exception {
		Throwable t = ex.getOriginal();
		if (t instanceof SilentResetException) {
			// A silent reset returns normally from execute, yet confirm still receives false.
			return;
		}
		logger.error("", t);
		if (t instanceof Error) {
			throw (Error) t;
		} else if (t instanceof Exception) {
			throw (Exception) t;
		} else {
			// Rethrows the wrapper when the original is neither an Error nor an Exception,
			// including null.
			throw ex;
		}
	}
}
