package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xcnf.core.view.table.DataModel;

/**
 * Renders the part of a text found by a regular expression: its first group, or the whole match
 * if it has no group. A text without match is shown as it is.
 */
public final class StringRenderer extends XcnfDefaultRenderer {

	private final Pattern pattern;

	/**
	 * @param regex the regular expression
	 */
	public StringRenderer(final String regex) {
		this.pattern = Pattern.compile(regex);
	}

	private StringRenderer(final StringRenderer original) {
		super(original);
		// A compiled Pattern is immutable, so clones share it.
		this.pattern = original.pattern;
	}

	@Override
	public CellRenderer makeClone() {
		return new StringRenderer(this);
	}

	@Override
	public Component getModelCellRendererComponent(final DataModel model, final Object value, final int row,
			final int column) {
		// Null is matched as an empty text.
		final String text = Objects.toString(value, "");
		final Matcher matcher = pattern.matcher(text);
		if (matcher.find()) {
			// Only group 1 is shown; for example, "(\d+)" shows "ab12cd" as "12". If group 1
			// didn't take part in the match, the text is empty.
			setText(matcher.groupCount() > 0 ? Objects.toString(matcher.group(1), "") : matcher.group());
		} else {
			setText(text);
		}
		return getLabel();
	}
}
