package de.priletia.uis.fw.dbconnect;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>
 * A holder for the mapping description of objects stored in a database. A schema mapping
 * consists of a set of EntityMappings and the settings on how to connect to the database
 * which holds the according tables.
 * Usually, a developer derives a class from SchemaMapping and overrides the {@link #describe()}
 * method in order to describe the entities.
 * </p>
 * <p>
 * Such a subclass must be instantiatable w/ a default constructor and has to be public.
 * </p>
 */
public abstract class SchemaMapping {

	protected abstract void describe();

	/**
	 * Lets another schema class add its entities to this one: the imported schema writes into the
	 * root schema and is detached again afterwards.
	 */
	protected void importFrom(Class sc) {
		SchemaMapping sm = SchemaMapping.instantiate(sc);
		sm.schema = this.schema == null ? this : this.schema;
		sm.describe();
		sm.schema = null;
	}

	/**
	 * Registers entities in the root schema, so imported schemas share one table keyed by class;
	 * registering a class again replaces its mapping.
	 */
	protected EntityMapping Entity(Class c) {
		SchemaMapping s = this.schema == null ? this : this.schema;
		if (s.entities == null) {
			s.entities = new Hashtable();
		}
		EntityMapping answer = new EntityMapping(s, c);
		s.entities.put(c, answer);
		return answer;
	}

	protected void inflate() {
		Enumeration en = entities().elements();
		while (en.hasMoreElements()) {
			((EntityMapping) en.nextElement()).inflate();
		}
	}

	/**
	 * Resolves each entity once per schema; later calls return at once.
	 */
	public void resolve() {
		if (isResolved) {
			return;
		}
		Enumeration en = entities().elements();
		while (en.hasMoreElements()) {
			((EntityMapping) en.nextElement()).resolve();
		}
		isResolved = true;
	}

	protected String connectString;
	protected String user;
	protected String passwd;
	protected SchemaMapping schema = null;
	/**
	 * Defaults to the contingent generator unless describe() picks SIMPLE or GETMAX.
	 */
	protected Class serialNumberGenerator = ADVANCED;

	protected static final Class ADVANCED = ContingentSNG.class;
	protected static final Class SIMPLE = NullContingentSNG.class;
	protected static final Class GETMAX = GetMaxSNG.class;

	Dictionary entities;
	public EntityMapping entityFor(Class c) {
		return (EntityMapping) entities().get(c);
	}

	/**
	 * Returns the entity mappings, describing the schema first if necessary.
	 */
	public Dictionary entities() {
		// Describing is lazy; a describe() that registers no entity leaves this null, and it is
		// then called again on every access.
		if (entities == null) {
			describe();
		}
		return entities;
	}

	boolean isResolved = false;

	public static SchemaMapping instantiate(Class sc) {
		try {
			return (SchemaMapping) sc.getDeclaredConstructor().newInstance();
		}
		catch (Throwable t) {
			// Every failure, including one thrown by the constructor, is reported as this schema
			// error.
			throw new SchemaError("Couldn't instantiate schema " + sc + "!\nThe class must be public and must provide a public default constructor.");
		}
	}

	/**
	 * Returns the connectString.
	 * @return String
	 */
	public final String getConnectString() {
		return connectString;
	}


	/**
	 * Returns the user.
	 * @return String
	 */
	public final String getUser() {
		return user;
	}


	/**
	 * Returns the passwd.
	 * @return String
	 */
	public final String getPwd() {
		return passwd;
	}




	/**
	 * Returns the serialNumberGenerator.
	 * @return Class
	 */
	public final Class getSerialNumberGenerator() {
		return serialNumberGenerator;
	}

}
