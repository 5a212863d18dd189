/*
 * Holds one shared string constant whose value equals its own name.
 */
package seldator.view;

public interface ViewConstants {

	String GW_MESSORT_PROBEN_OHNE_MW = "GW_MESSORT_PROBEN_OHNE_MW";
}
