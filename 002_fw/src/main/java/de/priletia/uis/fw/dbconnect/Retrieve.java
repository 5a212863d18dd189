package de.priletia.uis.fw.dbconnect;

import java.util.Vector;

/**
 * Facility class for convenience access to all retrieval methods.
 *
 * <br>In general, there are two types of retrieval calls:
 *
 *   <br>1.) you gain a Vector of entities covering a retrieved result set, returned by one of the
 * <EM>all</EM> calls, or
 *   <br>2.) you gain one selected entity corresponding to a Primary Key value by one of the <em>unique</em>
 * or <em>single</em> calls.
 */
public abstract class Retrieve {

	/**
	 * Returns the entity for the given entityClass and primary key.
	 */
	public static Entity unique(Class aClass, int key) {
		// All lookups run against the context bound to the current thread.
		return Context.current().retrieveUnique(aClass,key);
	}

	public static Entity unique(Class aClass, Object primaryKey) {
		return Context.current().retrieveUnique(aClass,primaryKey);
	}

	public static Entity unique(Class aClass, Object pk1, Object pk2) {
		// Two-part keys are wrapped into one composite PrimaryKey; int parts are boxed first.
		return Context.current().retrieveUnique(aClass,PrimaryKey.newFor(pk1,pk2));
	}
	public static Entity unique(Class aClass, Object pk1, int pk2) {
		return Context.current().retrieveUnique(aClass,PrimaryKey.newFor(pk1,Integer.valueOf(pk2)));
	}
	public static Entity unique(Class aClass, int pk1, Object pk2) {
		return Context.current().retrieveUnique(aClass,PrimaryKey.newFor(Integer.valueOf(pk1),pk2));
	}
	public static Entity unique(Class aClass, int pk1, int pk2) {
		return Context.current().retrieveUnique(aClass,PrimaryKey.newFor(Integer.valueOf(pk1),Integer.valueOf(pk2)));
	}

	/**
	 * Finds exactly one entity using a where clause.
	 */
	public static Entity single(Class aClass, String whereClause) {
		// More than one match is not an error; the first row is returned, and null when nothing
		// matches.
		Vector v = all(aClass,whereClause);
		return (v.size()>0) ? (Entity)v.firstElement() : null;
	}

	/**
	 * Finds exactly one entity using a where clause that is supplied with parameter
	 * values.
	 */
	public static Entity single(Class aClass, String whereClause, Object[] params) {
		Vector v = all(aClass,whereClause,params);
		return (v.size()>0) ? (Entity)v.firstElement() : null;
	}

	/**
	 * Finds all entities using a where clause that is supplied with parameter
	 * values.
	 */
	public static Vector all(Class aClass, String whereClause, Object[] params) {
		return Context.current().factoryFor(aClass).doRetrieveAll(whereClause,params);
	}

	/**
	 * Finds all entities using a where clause.
	 */
	public static Vector all(Class aClass, String whereClause) {
		// A null params array means the where clause carries no placeholders.
		return all(aClass,whereClause,null);
	}

	/**
	 * Finds all entities of the given class.
	 */
	public static Vector all(Class aClass) {
		// A null where clause retrieves every row of the class.
		return all(aClass,null);
	}

}
