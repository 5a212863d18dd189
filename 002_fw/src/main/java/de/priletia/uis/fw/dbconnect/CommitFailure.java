/*
 * DbcException subtype adding only a serialization ID, so commit failures can be caught
 * separately.
 */
package de.priletia.uis.fw.dbconnect;

public class CommitFailure extends DbcException {
    private static final long serialVersionUID = 4077797065814199027L;
}
