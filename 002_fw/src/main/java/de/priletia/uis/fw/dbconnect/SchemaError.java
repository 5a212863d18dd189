/*
 * Error for a faulty schema mapping; the message names the schema, or "mapping" when none is
 * given.
 */
package de.priletia.uis.fw.dbconnect;

public class SchemaError extends DbcError {
	private static final long serialVersionUID = -4570822955342357700L;

	public SchemaMapping schema;
	public EntityMapping entity;
	public AttributeMapping attribute;

	SchemaError(SchemaMapping s, String m) {
		with("Error in schema "+(s==null?"mapping":s.toString()) + ":\n" + m);
		schema = s;
	}

	SchemaError(String m) {
		this(null,m);
	}

}
