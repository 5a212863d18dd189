package xcnf.core;

/**
 * The types of the profiles in XCNF_PROFILE (column TYPE).
 */
public enum ProfileType {
	/** access profile: which views and rows a user may see */
	ACCESS(1),
	/** layout profile: the layouts of the views */
	LAYOUT(2);

	/**
	 * Stored in the TYPE column; changing a value breaks the existing profile rows.
	 */
	private final int type;

	ProfileType(int type) {
		this.type = type;
	}

	/**
	 * @return the value of the TYPE column
	 */
	public int getType() {
		return type;
	}
}
