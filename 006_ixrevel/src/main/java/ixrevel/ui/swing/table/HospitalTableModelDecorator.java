package ixrevel.ui.swing.table;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.swing.table.TableModel;

/**
 * All serialization attempts are rejected. 
 * The decorator has strict dependencies with the decorated class entity.
 */
@SuppressWarnings("serial")
public abstract class HospitalTableModelDecorator<T extends TableModel> extends TableModelDecorator<T> {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * @see TableModelDecorator#TableModelDecorator()
     */
    protected HospitalTableModelDecorator() {
        super();
    }
    
    /**
     * @see TableModelDecorator#TableModelDecorator(TableModel)
     */
    protected HospitalTableModelDecorator(T tableModel) {
        super(tableModel);
    }
    
    /**
     * Rejects Java serialization of this decorator and of any subclass.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        throw new IOException("This class is NOT serializable!");
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Any exception from the decorated model, checked or runtime, is turned into the value
        // chosen by processPatient.
        try {
            return super.getValueAt(rowIndex, columnIndex);
        } catch (Exception failure) {
            // Whatever processPatient returns is shown as the cell value, so it must not throw
            // again.
            return processPatient(rowIndex, columnIndex, failure);
        }
    }
    
    /**
     * An implementing class must handle which exceptions may occur and whenever possible handle the exceptions in a
     * suitable way. If the exception can not be handled gracefully, return a failure value and it's up to the using
     * class if it will crash or not so.
     * <p>
     * It is <b>not</b> recommended to handle the exception so that another runtime exception is thrown, because the
     * using class would only be able to handle the exceptions by using deep exception handling inside the views.
     * 
     * @param exception
     *            raised exception
     * @return return the patched value
     */
    public abstract Object processPatient(int rowIndex, int columnIndex, Exception exception);
    
}
