/*
 * Maps a reference attribute onto the key columns of its target entity. initialize collects one
 * column adaptor per key attribute of the target mapping, and setIndex numbers them one after
 * another. valueFrom combines their values into a PrimaryKey, and bindParamOn writes the reference
 * as statement parameters. Subclasses decide how a key is stored in an entity and read back.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class RefColumnAdaptor extends ColumnAdaptor {
	ColumnAdaptor[] ca;

	void initialize(AttributeMapping a) {
		super.initialize(a);
		EntityMapping em = mapping.targetMapping();
		Vector<ColumnAdaptor> v = new Vector<>();
		Enumeration en = em.attributes().elements();
		while (en.hasMoreElements()) {
			AttributeMapping am = (AttributeMapping) en.nextElement();
			if (am.isKey) {
				v.addElement(ColumnAdaptor.forField(am));
			}
		}
		ca = new ColumnAdaptor[v.size()];
		v.copyInto(ca);
	}

	/**
	 * Each key adaptor takes an index and returns the next one; this adaptor's own index becomes
	 * the value before the returned one. For example, starting at 3 with two adaptors that each
	 * advance by one, they get 3 and 4, and 5 is returned.
	 */
	int setIndex(int i) {
		for (ColumnAdaptor element : ca) {
			i = element.setIndex(i);
		}
		super.setIndex(i - 1);
		return i;
	}

	public Object valueFrom(ResultSet r) {
		Object[] answer = new Object[ca.length];
		boolean isNull = true;
		for (int i = 0; i < ca.length; i++) {
			answer[i] = ca[i].valueFrom(r);
			if (answer[i] != null) {
				isNull = false;
			}
		}
		// Null comes back only when all key columns are null; a partly null key is still wrapped.
		return isNull ? null : PrimaryKey.newFor(answer);
	}

	// bei einfachem Key!
	protected abstract void valueSet(Entity m, Object keyValue, EntityFactory ef);

	public abstract Entity assignedEntityIn(Entity m);

	/**
	 * Joins "col=?" for each mapped column with s, so "A,B" with " AND " gives "A=? AND B=?";
	 * columnName needs at least one token.
	 */
	protected String paramClause(String s) {
		StringBuilder sb = new StringBuilder();
		StringTokenizer columns = new StringTokenizer(mapping.columnName, ",");

		sb.append(columns.nextToken()).append("=?");
		while (columns.hasMoreTokens()) {
			sb.append(s).append(columns.nextToken()).append("=?");
		}
		return sb.toString();
	}

	/**
	 * Prefixes every column, so "x." on "A,B" gives "x.A,x.B".
	 */
	protected String columnClause(String tableDef) {
		StringBuilder sb = new StringBuilder();
		StringTokenizer columns = new StringTokenizer(mapping.columnName, ",");

		sb.append(tableDef).append(columns.nextToken());
		while (columns.hasMoreTokens()) {
			sb.append(',').append(tableDef).append(columns.nextToken());
		}
		return sb.toString();
	}

	protected String columnClause() {
		return columnClause("");
	}

	/**
	 * i is the last index used. A null reference binds one VARCHAR null per mapped column, so i=2
	 * with "A,B" sets 3 and 4 and returns 4.
	 */
	protected int bindParamOn(PreparedQuery q, Entity e, int i) {
		Object value = valueFrom(e);
		try {
			if (value == null) {
				PreparedStatement ps = (PreparedStatement) (q.getStatement());
				Connection c = q.getConnection();
				synchronized (c) {
					StringTokenizer st = new StringTokenizer(mapping.columnName, ",");
					int length = st.countTokens();
					for (int k = 0; k < length; k++) {
						i++;
						ps.setNull(i, Types.VARCHAR);
					}
				}
			}
			else {
				i = q.setParams(value, i);
			}
		}
		catch (SQLException ex) {
			new Signal()
				.message("Failed to set parameter #"+i+" on a Prepared Statement.")
				.entity(e)
				.query(q)
				.cause(ex)
				.raiseError();
		}
		return i;
	}

}
