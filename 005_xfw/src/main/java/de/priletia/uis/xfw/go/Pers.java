package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBAccess;
import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.FWDBTransaction;
import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.FWTransaction;
import de.priletia.uis.fw.FWTransactionAbortedException;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.DbcError;
import de.priletia.uis.fw.dbconnect.Entity;
import de.priletia.uis.fw.dbconnect.EntityFactory;
import de.priletia.uis.fw.dbconnect.ReferentialIntegrityError;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Lese-/Update-Utility.
 */
public class Pers {

	/**
	 * Upper limit of values in one IN list; larger sets are split over several queries.
	 */
	public static final int MAX_SET_SIZE = 1000;
	/**
	 * Marker in a WHERE clause that is replaced by the bracketed value list.
	 */
	public static final String SET_PLACEHOLDER = "@SET@";

	/**
	 * @return die Connection. Can be null!
	 */

	public static final Connection connection() {
		// Throws a NullPointerException when no Context is current; use hasConnection or
		// checkConnection to avoid this.
		return Context.current().connection;
	}

	public static boolean hasConnection() {
		Context context = Context.current();
		return context != null && context.connection != null;
	}

	/**
	 * Unlike connection(), this never returns null: a missing context or connection raises
	 * FWDBException.
	 */
	public static Connection checkConnection() throws FWDBException {
		Context context = Context.current();
		Connection result = context == null ? null : context.connection;
		if (result == null)
			throw new FWDBException("Die Verbindung zur Datenbank ist nicht vorhanden.");

		return result;
	}

	/**
	 * Retrieve a unique instance of entityClass
	 * with primary key value aPK from the database.
	 *
	 * @param entityClass an FWEntitaet Class object.
	 * @param aPK the retrieved instance's primary key
	 * @return the retrieved instance
	 */

	@SuppressWarnings("unchecked")
	public static <E extends FWEntitaet> E retrieve(Class<E> entityClass,
													Object aPK) throws FWException {
		E result = null;
		try {
			result = (E)FWRetrieve.unique(entityClass, aPK);
		} catch (ReferentialIntegrityError ex) {
			// A referential integrity error about exactly this class and key means the row is
			// missing, so null is returned instead of an error.
			if (ex.targetClass != null && ex.targetClass.equals(entityClass)
					&& ex.primaryKey != null && ex.primaryKey.equals(aPK))
				return null;
			throw new FWDBException(ex);
		} catch (DbcError ex) {
			throw new FWDBException(ex);
		}
		return result;
	}

	/*
	 * retrieve mit unch. Exception
	 */
	@SuppressWarnings("unchecked")
	public static <E extends FWEntitaet> E retrieveNoEx(Class<E> entityClass,
														Object aPK) {
		E result = null;
		try {
			result = (E)FWRetrieve.unique(entityClass, aPK);
		} catch (ReferentialIntegrityError ex) {
			if (ex.targetClass != null && ex.targetClass.equals(entityClass)
					&& ex.primaryKey != null && ex.primaryKey.equals(aPK))
				return null;
			// Other integrity errors are rethrown unchanged as unchecked errors.
			throw ex;
		}
		return result;
	}

	/**
	 * Retrieve all instances of entityClass from the database that match
	 * the following WHERE part passed in where.
	 *
	 * @throws FWException
	 *             sollte nur eine FWDBException sein.
	 */
	public static <E extends FWEntitaet> List<E> retrieveAll(Class<E> entityClass,
															 String where,
															 Object[] params) throws FWException {
		try {
			List<E> result =  FWRetrieve.all(entityClass, where, params);
			return result;
		} catch (DbcError ex) {
			throw new FWDBException(ex);
		}
	}

	/*
	 * retrieveAll mit unch. Exception.
	 */
	public static <E extends FWEntitaet> List<E> retrieveAllNoEx(Class<E> entityClass,
																 String where,
																 Object[] params) {
		return FWRetrieve.all(entityClass, where, params);
	}

	public static <E extends FWEntitaet> List<E> retrieveWhereAttributeInNoEx(Class<E> entityClass,
																			  String attributeName,
																			  Object[] set) {
		// Example: attribute "id" with values {1,2} gives "where id in (1,2)".
		return retrieveAllInNoEx(entityClass, "where " + attributeName + " in " + SET_PLACEHOLDER, set, null);
	}

	/*
	 * retrieve mit unch. Exception, ein IN-Query
	 */
	public static <E extends FWEntitaet> List<E> retrieveAllInNoEx(Class<E> entityClass,
																   String pWhere,
																   Object[] pSet,
																   Object[] pParams) {
		// An empty set runs no query and returns an empty list.
		int setSize = pSet.length;
		List<E> result = new ArrayList<>(setSize);

		// Example: 2500 values give three queries with 1000, 1000 and 500 values, and the results
		// are joined in that order.
		for (int start = 0; start < setSize; start += MAX_SET_SIZE) {
			// Fuelle das Set
			StringBuilder sb = new StringBuilder("(");
			// Values are written with their toString form and no quoting, so they must already be
			// valid SQL literals.
			appendValues(sb, pSet, start, MAX_SET_SIZE);
			sb.append(')');

			// Durchfuehrung der Abfrage
			String where = pWhere.replace(SET_PLACEHOLDER, sb);
			// The same pParams are used for every chunk; a row matched by several chunks appears
			// once per chunk.
			List<E> list = retrieveAllNoEx(entityClass, where, pParams);
			// Snippets zusammenfuegen
			result.addAll(list);
		}

		return result;
	}

	/**
	 * Liefere aktuellen Wert aus der DB.
	 */
	@SuppressWarnings("unchecked")
	public static <E extends Entity> E get(E pOrig) {
		return (E)FWRetrieve.get(pOrig);
	}

	/**
	 * Performt FWDBAccess.runTransaction; ist eine Commit-Cache-Bedingung gesetzt,
	 * wird eine einfache Transaktion in eine PersDBTransaction eingebettet.
	 */
	public static void runTransaction(FWTransaction transaction) throws FWTransactionAbortedException {
		// A transaction that is already an FWDBTransaction is run as it is; others are wrapped
		// only while a commit cache condition is set.
		if (transaction instanceof FWDBTransaction || mCommitCacheCondition == null)
			FWDBAccess.runTransaction(transaction);
		else
			FWDBAccess.runTransaction(new PersDBTransaction(transaction, mCommitCacheCondition));
	}

	/**
	 * Create an empty instance of pClazz.
	 *
	 * @param pClazz
	 *            an FWEntitaet Class object.
	 * @return the new persistent instance, empty
	 */
	public static <E extends FWEntitaet> E create(Class<E> pClazz) {
		Context context = Context.current();
		EntityFactory ef = context.factoryFor(pClazz);
		// The entity starts with no key and is set up by the current context before it is
		// returned.
		Entity e = ef.createEntity(null);
		context.initialize(e);

		@SuppressWarnings("unchecked")
		E result = (E)e;
		return result;
	}

	public static void update(FWEntitaet entity) throws FWException {
		try {
			// The cast requires every entity passed in to be an FWEntitaetImpl.
			Context.current().doUpdate((FWEntitaetImpl)entity);
		} catch (DbcError ex) {
			throw new FWDBException(ex);
		}
	}

	public static void insert(FWEntitaet entity) throws FWException {
		try {
			Context.current().doInsert((FWEntitaetImpl)entity);
		} catch (DbcError ex) {
			throw new FWDBException(ex);
		}
	}

	public static void delete(FWEntitaet entity) throws FWException {
		try {
			Context.current().doDelete((FWEntitaetImpl)entity);
		} catch (DbcError ex) {
			throw new FWDBException(ex);
		}
	}

	/**
	 * Mit Aufzaehlung der Parameter, kommagetrennt, ohne Klammern.
	 * @param sb StringBuffer
	 * @param values Werte als Objekte
	 */
	public static void appendValues(StringBuffer sb,
									Object[] values,
									int from, int length) {
		// length is cut to the values left after from, e.g. 5 values, from 3, length 10 gives 2.
		length = Math.min(values.length - from, length);
		// Nothing is written when no values are left; a from beyond the end makes length negative,
		// and the loop then does not run, but values[from] is still read.
		if (length == 0)
			return;

		sb.append(values[from]);
		int index = from + 1;
		for (int i = 1; i < length; i += 1) {
			sb.append(',');
			sb.append(values[index++]);
		}

	}

	/**
	 * Hier ohne Klammern.
	 * @param sb StringBuilder
	 * @param values Werte als Objekte
	 */
	public static void appendValues(StringBuilder sb,
									Object[] values,
									int from, int length) {
		length = Math.min(values.length - from, length);
		if (length == 0)
			return;

		sb.append(values[from]);
		int index = from + 1;
		for (int i = 1; i < length; i += 1) {
			sb.append(',');
			sb.append(values[index++]);
		}
	}

	/**
	 * Mit Aufzaehlung der Parameter.
	 * @param sb StringBuilder
	 */
	public static void appendValues(StringBuilder sb,
									List<?> values,
									int from, int length) {
		// Same rule as the array versions, applied to a List.
		length = Math.min(values.size() - from, length);
		if (length == 0)
			return;

		sb.append(values.get(from));
		int index = from + 1;
		for (int i = 1; i < length; i += 1) {
			sb.append(',');
			sb.append(values.get(index++));
		}
	}

	/**
	 * Rette Strings vor Failures, wenn diese gespeichert werden sollen,
	 * aber kapazitaetsmaessig die Moeglichkeiten der DB uebersteigen.
	 */
	public static String maxSize(String aString, int maxSize) {
		// Returns null unchanged; longer strings are cut to maxSize characters, e.g. "abcdef" with
		// 4 gives "abcd".
		return (aString != null && aString.length() > maxSize) ? aString.substring(0, maxSize) : aString;
	}

	/**
	 * Setze die Entität zurück.
	 */
	public static void invalidate(Class<? extends FWEntitaet> entityClass,
								  Object pk) {
		Context context = Context.current();
		EntityFactory ef = context == null ? null : context.factoryFor(entityClass);
		if (ef != null) {
			Entity e = (Entity)ef.getObjectCache().lookUp(pk);
			// Only clean cached entities are invalidated, so unsaved changes are kept.
			if (e != null && e.entityState().isClean())
				e.entityState().invalidate();
		}
	}

	public static void unloadCache() {
		Context context = Context.current();
		if (context == null)
			return;

		unloadCache(context);
	}

	public static void unloadCache(Context context) {
		// The cache is unloaded only outside a running transaction, so a transaction never loses
		// its cached state.
		FWDBAccess.runIfNotInTransaction(context, () -> doUnloadCache(context));
	}

	@SafeVarargs
	public static void unloadCache(Class<? extends FWEntitaet>... entities) {
		Context context = Context.current();
		if (context == null)
			return;

		FWDBAccess.runIfNotInTransaction(context, () -> doUnloadCache(context, entities));
	}

	/**
	 * When null, every cache of the context is unloaded; otherwise only the factories that pass
	 * the test.
	 */
	private static Predicate<EntityFactory> mUnloadCacheCondition;

	private static void doUnloadCache(Context context) {
		if (mUnloadCacheCondition == null) {
			context.unloadCaches();
		} else {
			context.forEachEntityFactory(ef -> {
				if (mUnloadCacheCondition.test(ef))
					ef.getObjectCache().unload();
			});
		}
	}

	@SafeVarargs
	private static void doUnloadCache(Context context, Class<? extends FWEntitaet>... entities) {
		for (Class<?> aClass : entities) {
			EntityFactory factory = context.factoryFor(aClass);
			// Classes without a factory in this context are skipped.
			if (factory != null)
				factory.getObjectCache().unload();
		}
	}

	/**
	 * Setze eine Bedingung, anhand welcher entschieden wird, ob der Cache entleert werden soll.
	 */
	public static void setUnloadCacheCondition(Predicate<EntityFactory> condition) {
		mUnloadCacheCondition = condition;
	}

	/**
	 * Static and shared by all callers; when non-null, runTransaction wraps plain transactions.
	 */
	private static Predicate<EntityFactory> mCommitCacheCondition;

	public static void setCommitCacheCondition(Predicate<EntityFactory> condition) {
		mCommitCacheCondition = condition;
	}

}
