/*
 * Full retrieval reuses the last order clause and points every loaded entry back to the master
 * through updateReverse.
 */
package de.priletia.uis.fw.dbconnect;

import java.util.Enumeration;
import java.util.Vector;

public class SimpleSet extends Set {

	protected Vector doRetrieve(Context aContext) {
		Vector answer = aContext.factoryFor(mapping.targetClass).doRetrieveSet(
			mapping,
			master.entityState().primaryKey,
			recentOrderByClause);
		// converse attributes: point each entry back to the master
		Enumeration e = answer.elements();
		while (e.hasMoreElements()) {
			updateReverse((Entity) e.nextElement(), master);
		}
		return answer;
	}

}
