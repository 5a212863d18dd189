package ixrevel.ui.importwizard;

/**
 * Collect normally constant values needed by more than one class.
 */
interface Constants
{

	/**
	 * Number of preview rows shown by default; MAX_PREVIEW_SIZE is the upper bound.
	 */
	int					DEFAULT_PREVIEW_SIZE	= 50;
	int					MAX_PREVIEW_SIZE		= 1000;
	/**
	 * Separators accepted in list-valued parameters such as "widths".
	 */
	String			DEFAULT_LIST_DELIMS 	= " \t\f,;.:#*";

}
