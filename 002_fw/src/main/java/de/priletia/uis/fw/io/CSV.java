/*
 * Holds the shared file extension and the default field and text separators for CSV reading and
 * writing.
 */
package de.priletia.uis.fw.io;

/*
Konstanten für CSV.
*/

public interface CSV
{
public static final String EXTENSION = ".csv";

public static final char			DEFAULT_FIELD_SEP		= ';';
public static final char			DEFAULT_TEXT_SEP		= '\"';
}
