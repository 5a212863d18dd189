package xcnf.core.view.column;

/**
 * The search criterion shared by the date columns of one group: whoever changes it changes it for
 * all columns of the group.
 */
public final class DateGroup {

	private final String name;

	/**
	 * All criterion flags start off, so a new group has no active criterion until one is set.
	 */
	private boolean selectEnabled;

	private Object selectValue;

	private boolean selectNegated;

	/**
	 * Starts as NONE, so a group that was never set up has no modifier. The setter takes null as
	 * given.
	 */
	private Modifier modifier = Modifier.NONE;

	public DateGroup(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isSelectEnabled() {
		return selectEnabled;
	}

	public void setSelectEnabled(final boolean selectEnabled) {
		this.selectEnabled = selectEnabled;
	}

	public Object getSelectValue() {
		return selectValue;
	}

	public void setSelectValue(final Object selectValue) {
		this.selectValue = selectValue;
	}

	public boolean isSelectNegated() {
		return selectNegated;
	}

	public void setSelectNegated(final boolean selectNegated) {
		this.selectNegated = selectNegated;
	}

	public Modifier getModifier() {
		return modifier;
	}

	public void setModifier(final Modifier modifier) {
		this.modifier = modifier;
	}
}
