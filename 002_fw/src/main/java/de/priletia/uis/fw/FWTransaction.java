package de.priletia.uis.fw;

/** Eine Transaktion, die zusammengehörige DB-Anfragen kapselt.
 */
public interface FWTransaction
{
	/**
	 * Unit of work. Any exception it throws is passed on to the caller.
	 */
	void run() throws Exception;
}
