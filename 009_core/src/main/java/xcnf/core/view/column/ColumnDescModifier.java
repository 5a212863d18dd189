package xcnf.core.view.column;

/**
 * Hook that adjusts a whole set of column descriptions using a parameter string.
 */
public interface ColumnDescModifier {

	/**
	 * 
	 * @param modifierParams parameters for modifier
	 * @param columnDescs    all columnDescs
	 */
	public void modifyColumnDescs(String modifierParams, AbstractColumnDesc[] columnDescs);

}
