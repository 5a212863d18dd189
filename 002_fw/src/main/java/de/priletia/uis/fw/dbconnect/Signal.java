/*
 * Collects the details of a failed database operation through chained setters and throws them
 * inside a DbcError via raiseError. toString builds a report with only the parts that were set:
 * the message, the SQL, the entity's attribute values, primary key and status, and the cause.
 */
package de.priletia.uis.fw.dbconnect;

public class Signal {

	public String message;
	public Entity entity;
	public Query query;
	public Context context;
	public Throwable cause;

	public Signal(Context aContext) {
		context = aContext;
	}

	public Signal() {
		// The current context is needed later by addEntityDetailsTo to find the entity's factory
		// and adaptor.
		context = Context.current();
	}

	public Signal message(String message) {
		this.message = message;
		return this;
	}

	public Signal entity(Entity entity) {
		this.entity = entity;
		return this;
	}

	public Signal query(Query query) {
		this.query = query;
		return this;
	}

	public Signal cause(Throwable cause) {
		this.cause = cause;
		return this;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (message != null) {
			sb.append(message);
		}
		if (query != null) {
			addQueryDetailsTo(sb);
		}
		if (entity != null) {
			addEntityDetailsTo(sb);
		}
		if (cause != null) {
			addCauseDetailsTo(sb);
		}
		return sb.toString();
	}

	private void addEntityDetailsTo(StringBuffer sb) {
		sb.append("\n\n  The entity involved was:  ").append(entity);
		sb.append("\n    Class:  ").append(entity.getClass());
		sb.append("\n    Attribute values:");
		EntityFactory ef = context.factoryFor(entity);
		EntityAdaptor ea = ef.entityAdaptor;
		addAttributeValuesTo(sb, ea.primaryKeys);
		addAttributeValuesTo(sb, ea.remainingColumns);
		sb.append("\n    Primary Key: \t ").append(entity.entityState().primaryKey());
		sb.append("\n    Status: \t\t ").append(entity.entityState().status());
	}

	private void addAttributeValuesTo(StringBuffer sb, ColumnAdaptor[] cas) {
		for (ColumnAdaptor ca : cas) {
			sb.append("\n       ");
			sb.append(ca.getMapping().name);
			sb.append(": \t ");
			Object value = ca.valueFrom(entity);
			// Strings over 100 characters shrink to their first 100 plus "...".
			if (value instanceof String && ((String) value).length() > 100) {
				value = ((String) value).substring(0, 100) + "...";
			}
			sb.append(value);
		}
	}

	private void addQueryDetailsTo(StringBuffer sb) {
		sb.append("\n\n  SQL QUERY:  \n");
		sb.append(query.getSqlClause());
	}

	private void addCauseDetailsTo(StringBuffer sb) {
		sb.append("\n  The original exception was:\n\n");
		sb.append(cause.toString());
	}


	/**
	 * Always throws, so code after a raiseError call never runs.
	 */
	public void raiseError() {
		DbcError e = new DbcError();
		e.signal = this;
		throw e;
	}

}
