package xcnf.core.view.column.editor;

/**
 * Editor of long integer numbers.
 */
public class LongEditor extends DecimalEditor<Long> {

	private static final long serialVersionUID = 1L;

	public LongEditor() {
		super();
	}

	public LongEditor(final NumberEditorConfiguration configuration) {
		super(configuration);
	}

	/**
	 * @throws NumberFormatException if the text is no integer
	 */
	@Override
	protected Long parseValue(final String text) {
		// Blanks around the number are ignored; a number beyond the long range throws as well.
		return Long.valueOf(text.trim());
	}
}
