/*
 * Error for a foreign key whose target row is absent; it keeps the target class and key for
 * handlers and builds an explanatory message.
 */
package de.priletia.uis.fw.dbconnect;

public class ReferentialIntegrityError extends DbcError {
	private static final long serialVersionUID = 4846901957984111486L;

	public Class targetClass;
	public Object primaryKey;

	public ReferentialIntegrityError(AttributeMapping am, Object primaryKey) {
		// The table name is looked up from the target entity's mapping in the attribute's schema.
		this(am.targetClass,primaryKey,am.getEntityMapping().schema.entityFor(am.targetClass).tableName());
	}

	/**
	 * Creates a referential integrity error for the specified direct or reverse reference
	 */
	public ReferentialIntegrityError(Class targetClass, Object primaryKey, String tableName) {
		this.targetClass = targetClass;
		this.primaryKey = primaryKey;
		with(
			"An instance of "+targetClass+" is referenced with foreign key "+primaryKey+" \n" +
			"but no according entry exists in the underlying database table '"+tableName+"'. \n" +
			"This indicates a referential integrity violation. You should validate the \n" +
			"database entries involved."
		);
	}

}
