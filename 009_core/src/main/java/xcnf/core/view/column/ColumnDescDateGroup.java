/*
 * Shares a date column's filter state (enabled flag, selection value, negation and modifier) with
 * other columns through named groups kept in a static list. Every setter first updates the
 * superclass and then copies that state into the group. Every getter, and getSql, first copies the
 * group's state back, so the column written last decides what all members see. Linking happens
 * lazily on first access: the column looks up its enclosing window to qualify local group names,
 * then joins a group of that name or creates one seeded from its own values. closeViewFrame drops
 * a group tied to a window id.
 */
package xcnf.core.view.column;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xcnf.core.parser.LexException;
import xcnf.core.view.column.renderer.FormattingDateRenderer;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.panel.ViewPanel;

/**
 * Descriptor of date column and mean of grouping columns.
 */
public final class ColumnDescDateGroup extends ColumnDescDate {
	/**
	 * For Serialization.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * Shared by every instance in the process and matched by exact name; local group names carry a
	 * window-id prefix. Being static, it is not part of the serialized state.
	 */
	private static final List<DateGroup> DATE_GROUPS = new ArrayList<>();

	private DateGroup myGroup;

	private String myGroupName;

	/**
	 * Set by getFrameId when no window could be found; while it is true, store and load do
	 * nothing, and because myGroup stays null the link is retried on the next access.
	 */
	private boolean unlinked;

	/**
	 * When true, no group is ever joined and the column keeps only its own values.
	 */
	private boolean neverLinked;

	private boolean localGroup;

	/**
	 * Set by connectToGroup so that a global group is joined even when no enclosing window is
	 * found.
	 */
	private boolean linkedWithoutFrame;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void parseParams() {
		final String params = parseClasses();
		if (params == null) {
			return;
		}
		// Example params "dateOnly localGroup period" give three tokens. A group keyword consumes
		// the following token as the name, unknown tokens are ignored, and if both group keywords
		// appear the last one wins.
		final Iterator<String> splittedParams = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings()
				.split(params).iterator();
		while (splittedParams.hasNext()) {
			final String token = splittedParams.next();
			switch (token) {
			case "dateOnly":
				myDateOnly = true;
				// The default pattern applies only when no renderer exists yet, so a renderer set
				// earlier keeps its format.
				if (getCellRenderer() == null) {
					setCellRenderer(new FormattingDateRenderer("dd.MM.yyyy"));
					myDateFormat = ((FormattingDateRenderer) getCellRenderer()).getDateFormat();
				}
				break;

			case "dateBis":
				myDateBis = true;
				break;

			case "localGroup":
				localGroup = true;
				if (!splittedParams.hasNext()) {
					throw newMissingGroupNameException();
				}
				myGroupName = splittedParams.next();
				break;

			case "globalGroup":
				localGroup = false;
				if (!splittedParams.hasNext()) {
					throw newMissingGroupNameException();
				}
				myGroupName = splittedParams.next();
				break;
			}
		}
	}

	private static IllegalArgumentException newMissingGroupNameException() {
		return new IllegalArgumentException("missing group name");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// The superclass is updated first so that storeGroupValues copies the new value.
		super.setEnabled(enabled);
		storeGroupValues();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled() {
		// Loading first makes a change made through another column of the same group visible here.
		loadGroupValues();
		return super.isEnabled();
	}

	@Override
	public void setSelectValue(Object selectValue) {
		super.setSelectValue(selectValue);
		storeGroupValues();
	}

	@Override
	public Object getSelectValue() {
		loadGroupValues();
		return super.getSelectValue();
	}

	@Override
	public void setNegated(boolean negated) {
		super.setNegated(negated);
		storeGroupValues();
	}

	@Override
	public boolean isNegated() {
		loadGroupValues();
		return super.isNegated();
	}

	@Override
	public void setModifier(final Modifier modifier) {
		super.setModifier(modifier);
		storeGroupValues();
	}

	@Override
	public Modifier getModifier() {
		loadGroupValues();
		return super.getModifier();
	}

	@Override
	protected String getSql() throws LexException {
		loadGroupValues();
		return super.getSql();
	}

	@Override
	public Object checkSelectValue(Object value) throws LexException {
		if (value == null) {
			return null;
		}

		// Calls go through super, so the group is bypassed. The value is validated by building its
		// SQL with the value temporarily in place, and the previous value is restored even when a
		// LexException propagates.
		final Object save = super.getSelectValue();
		super.setSelectValue(value);
		try {
			getSqlForSelectValue(super.getSelectValue());
		} finally {
			super.setSelectValue(save);
		}
		return value;
	}

	private void storeGroupValues() {
		// Linking may create the group, and makeGroup calls this method again; by then myGroup is
		// set, so the recursion stops after one level.
		if (myGroup == null) {
			linkToGroup();
		}
		if (unlinked || neverLinked) {
			return;
		}

		myGroup.setSelectEnabled(selectEnabled);
		myGroup.setSelectValue(super.getSelectValue());
		myGroup.setSelectNegated(selectNegated);
		myGroup.setModifier(modifier);
	}

	private void loadGroupValues() {
		if (myGroup == null) {
			linkToGroup();
		}
		if (unlinked || neverLinked) {
			return;
		}
		selectEnabled = myGroup.isSelectEnabled();
		// The selection goes through super.setSelectValue so it is not stored straight back into
		// the group.
		super.setSelectValue(myGroup.getSelectValue());
		selectNegated = myGroup.isSelectNegated();
		modifier = myGroup.getModifier();
	}

	private void linkToGroup() {
		if (neverLinked) {
			return;
		}
		// For local groups this also prefixes myGroupName. Because myGroup is assigned right after
		// a successful link, the prefix is added only once.
		getFrameId();
		if (unlinked) {
			return;
		}
		for (final DateGroup dateGroup : DATE_GROUPS) {
			if (dateGroup.getName().equals(myGroupName)) {
				myGroup = dateGroup;
				return;
			}
		}
		makeGroup();
	}

	private void makeGroup() {
		myGroup = new DateGroup(myGroupName);
		DATE_GROUPS.add(myGroup);
		// The creating column seeds the new group with its current values.
		storeGroupValues();
	}

	private void getFrameId() {
		String res = null;
		if (getViewModel() == null) {
			unlinked = true;
		} else {
			final ViewPanel viewPanel = getViewModel().getViewPanel();
			if (viewPanel != null) {
				final ViewFrame viewFrame = getViewFrame(viewPanel.getComponent());
				if (viewFrame != null) {
					res = viewFrame.getId();
					unlinked = false;
				} else {
					unlinked = true;
				}
			} else {
				unlinked = true;
			}
		}
		// neverLinked overrides linkedWithoutFrame, which overrides the window lookup.
		if (linkedWithoutFrame) {
			unlinked = false;
		}
		if (neverLinked) {
			unlinked = true;
		}
		if (!unlinked && localGroup) {
			// Example: window id "W7" and group "period" give "W7$period", the prefix that
			// closeViewFrame matches.
			myGroupName = res + '$' + myGroupName;
		}
	}

	/**
	 * Walks the AWT parent chain upward; the component itself is not tested.
	 */
	private static ViewFrame getViewFrame(final Component component) {
		if (component == null) {
			return null;
		}
		Container parent = component.getParent();
		while (parent != null) {
			if (parent instanceof ViewFrame) {
				return (ViewFrame) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * Удаляет группу, если она связана с данным окном.
	 * 
	 * @param id
	 *            идентификатор окна
	 */
	public static void closeViewFrame(final String id) {
		if (DATE_GROUPS.isEmpty()) {
			return;
		}
		final String vid = id + '$';
		for (final Iterator<DateGroup> dateGroupIterator = DATE_GROUPS.iterator(); dateGroupIterator.hasNext();) {
			if (dateGroupIterator.next().getName().startsWith(vid)) {
				dateGroupIterator.remove();
				// Only the first group with that prefix is removed, even if several share it.
				break;
			}
		}
	}

	/**
	 * Соединяет поле не с собственной группой.
	 */
	public void connectToGroup() {
		// Local group names need a window id, so only global groups can be connected this way.
		if (localGroup) {
			return;
		}
		linkedWithoutFrame = true;
		loadGroupValues();
	}

	public DateGroup getGoup() {
		return myGroup;
	}

	public void setNeverLinked(final boolean neverLinked) {
		this.neverLinked = neverLinked;
	}
}
