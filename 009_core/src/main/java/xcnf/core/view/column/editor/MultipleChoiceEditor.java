package xcnf.core.view.column.editor;

/**
 * Editor of a multiple choice column: the value is the sum of the bit keys of the entries chosen
 * from the keylist named as parameter.
 */
public final class MultipleChoiceEditor extends ChoiceEditor {

	private static final long serialVersionUID = 1L;

	@Override
	public void parseParams(final String params) {
		super.parseParams(params);
		// The chosen entries are summed as bit keys, so their order doesn't count.
		setUnordered();
	}
}
