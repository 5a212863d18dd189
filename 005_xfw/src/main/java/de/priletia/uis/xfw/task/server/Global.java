/*
 * Writes every warning of an SQLWarning chain to the given logger, following getNextWarning until
 * it returns null; a null chain logs nothing.
 */
package de.priletia.uis.xfw.task.server;

import java.sql.SQLWarning;

import org.slf4j.Logger;

public class Global {
	public static void warning(SQLWarning w, Logger log) {
		if (w != null) {
			while (w != null) {
				log.warn("Message: " + w.getMessage());
				log.warn("SQLState: " + w.getSQLState());
				log.warn("Vendor error code: ");
				log.warn(Integer.toString(w.getErrorCode()));
				w = w.getNextWarning();
			}
		}
	}
}
