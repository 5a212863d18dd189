package xcnf.core.view;

import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplier;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Abstrakte Basisklasse zum Speichern in der Datenbank.
 */
public abstract class SqlSave implements Serializable
{
    //~ Serialisierungskonstanten ****************************************************************************
    private static final long serialVersionUID = 1L;

    //~ Instanzvariablen *************************************************************************************
    /** Layout-Kontext; '*' steht für alle Kontexte. */
    public String layoutContext = "*";

    /** Flag: es wurde noch kein Layout-Wert bearbeitet. */
    protected boolean firstLayoutValue;

    /** Flag: es wurde noch kein Typ-Wert bearbeitet. */
    protected boolean firstTypeValue;

    //~ Konstruktoren ****************************************************************************************

    /**
     * Erzeugt ein neues SqlSave Objekt.
     */
    protected SqlSave()
    {
        // empty
    }

    /**
     * Führt das eigentliche Speichern durch.
     * 
     * @param  context
     *                         Kontext.
     * @param  viewName
     *                         Name der View.
     * @param  updateLayoutStmt
     *                         Statement um den Layout-Datensatz anzulegen oder zu Ändern.
     * 
     * @throws IllegalStateException
     */
    final void saveLayoutTransactional(ViewContext context, String viewName, String updateLayoutStmt)
    {
        // On the Swing event thread the save is handed to the background executor and awaited, so
        // the database work never runs on the event thread itself, though the caller still blocks
        // until it finishes.
        if(SwingUtilities.isEventDispatchThread())
        {
            try
            {
                context.getInstance(ViewContextSupplier.class).getBackgroundExecutorService()
                        .submit(() -> saveLayoutTransactionalAndInvalidateViewCache(context, viewName, updateLayoutStmt))
                        .get();
            }
            catch(ExecutionException failure)
            {
                // The ExecutionException wraps the failure from the background task; it is wrapped
                // once more, so the original cause sits two levels down.
                throw newSaveLayoutFailure(failure);
            }
            catch(InterruptedException failure)
            {
                // Restores the interrupt flag that catching InterruptedException cleared, so
                // callers further up can still see the interruption.
                Thread.currentThread().interrupt();
                throw newSaveLayoutFailure(failure);
            }
        }
        else
        {
            try
            {
                saveLayoutTransactionalAndInvalidateViewCache(context, viewName, updateLayoutStmt);
            }
            catch(Exception failure)
            {
                // Every failure leaves this method as an IllegalStateException, whichever thread
                // did the work.
                throw newSaveLayoutFailure(failure);
            }
        }
    }

    private void saveLayoutTransactionalAndInvalidateViewCache(ViewContext context, String viewName, String updateLayoutStmt)
    {
        try
        {
            // The layout statement and all follow-up inserts, copies and deletes run in one
            // transaction, so a failure part way leaves no half-written layout rows.
            ViewContexts.applyInTransaction(context, dataSource -> saveLayout(context, viewName, updateLayoutStmt));
            // The cache is invalidated only after the transaction call returns without an
            // exception; a failed save keeps the cached view.
            context.getInstance(ViewCache.class).invalidate(viewName);
        }
        catch(Exception failure)
        {
            throw newSaveLayoutFailure(failure);
        }
    }

    private static IllegalStateException newSaveLayoutFailure(Exception failure)
    {
        return new IllegalStateException("can't save layout", failure);
    }

    private Void saveLayout(ViewContext context, String viewName, String updateLayoutStmt)
            throws Exception
    {
        // The statement runs first; if no matching row exists yet it changes nothing, and it is
        // run again below once the row has been inserted.
        SqlExecutor.executeCmd(context, updateLayoutStmt);
        String userLayoutProfile = ViewContexts.getUserLayoutProfileFor(context);
        // Lese View_Layout
        ViewModelGenerator<?> vmg = ViewModelGenerator.generator(context).viewName("XCNF_VIEW_LAYOUT");
        // Single quotes are doubled because view name and context go straight into the SQL text;
        // the profile number is put in unquoted.
        vmg.where("VIEW_NAME='" + String.valueOf(viewName).replace("'", "''") + "'").andWhere(
                "CONTEXT='" + String.valueOf(layoutContext).replace("'", "''") + "'").andWhere(
                        "PROFILE_NR in (" + userLayoutProfile + ",0)");
        ViewModel viewModel = vmg.generateViewModel();
        int rowCount = viewModel.getRowCount();
        // Rows for the user's profile and profile 0 are read. 0 rows: create the user's row. 1
        // row: update it, or branch off a copy if it belongs to profile 0. 2 rows: drop the user's
        // row if it matches the profile 0 row. Any other count is left alone.
        switch(rowCount)
        {
            case 0:
                insertLayout(viewModel, viewName);
                // The new row must be saved before the statement runs again, because the statement
                // can only change a row that already exists in the table.
                viewModel.save(false);
                SqlExecutor.executeCmd(context, updateLayoutStmt);
                // Reloads the model so it shows what the statement wrote, not the mostly empty row
                // that was inserted.
                viewModel.refresh();
                break;
            case 1:
                saveLayout(viewModel, viewName, updateLayoutStmt, userLayoutProfile);
                break;
            case 2:
                cmpDeleteLayout(viewModel);
                break;
            default:
                break;
        }
        return null;
    }

    private void saveLayout(ViewModel viewModel, String viewName, String updateLayoutStmt, String userLayoutProfile) throws Exception
    {
        Integer profileNr = ViewModels.getValueAt(viewModel, 0, "PROFILE_NR", Integer.class);
        // The profile number is compared as text, so the user's profile string must match
        // Integer.toString exactly, for example "7" and not "07". A null PROFILE_NR throws here.
        if(userLayoutProfile.equals(profileNr.toString()))
        {
            SqlExecutor.executeCmd(viewModel.getViewContext(), updateLayoutStmt);
        }
        else
        {
            // The single row belongs to another profile, so a user copy is created from it and
            // changed. That row becomes index 1 and is filled from row 0 before saving.
            insertLayout(viewModel, viewName);
            copyLayout(viewModel);
            viewModel.save(false);
            SqlExecutor.executeCmd(viewModel.getViewContext(), updateLayoutStmt);
            viewModel.refresh();
            // Removes the new copy again if, after the update, it differs from the source only in
            // profile and position.
            cmpDeleteLayout(viewModel);
        }
    }

    private static void copyLayout(ViewModel viewModel)
    {
        // Copies every column of row 0 into row 1 except PROFILE_NR, which keeps the user's
        // profile set when the row was inserted.
        int profileNrIndex = viewModel.findColumn("PROFILE_NR");
        int columns = viewModel.getColumnCount();
        for(int k = 0; k < columns; k++)
        {
            if(k == profileNrIndex) continue;
            Object value = viewModel.getValueAt(0, k);
            viewModel.setValueAt(value, 1, k);
        }
    }

    private void insertLayout(ViewModel viewModel, String viewName)
    {
        int row = viewModel.insertRow();
        // The user's layout profile must parse as an integer, or NumberFormatException is thrown.
        int pNr = Integer.parseInt(ViewContexts.getUserLayoutProfileFor(viewModel.getViewContext()));
        ViewModels.setValueAt(viewModel, Integer.valueOf(pNr), row, "PROFILE_NR");
        ViewModels.setValueAt(viewModel, viewName, row, "VIEW_NAME");
        ViewModels.setValueAt(viewModel, layoutContext, row, "CONTEXT");
    }

    /**
     * The row not of profile 0 is deleted only when it equals the other row in every column except
     * PROFILE_NR, X_POS and Y_POS, so a row that differs only by position is not kept as its own
     * row. The order of rows
     * 0 and 1 comes from the model.
     */
    private static void cmpDeleteLayout(ViewModel model) throws Exception
    {
        assert model.getRowCount() > 1;
        int columns = model.getColumnCount();
        int profileNrIndex = model.findColumn("PROFILE_NR");
        int xPosIndex = model.findColumn("X_POS");
        int yPosIndex = model.findColumn("Y_POS");
        for(int columnIndex = 0; columnIndex < columns; columnIndex++)
        {
            if(columnIndex == profileNrIndex || columnIndex == xPosIndex || columnIndex == yPosIndex) continue;
            Object obj0 = model.getValueAt(0, columnIndex);
            Object obj1 = model.getValueAt(1, columnIndex);
            if(!Objects.equals(obj0, obj1)) return;
        }
        model.deleteRow(Integer.valueOf(0).equals(ViewModels.getValueAt(model, 1, "PROFILE_NR", Integer.class)) ? 0 : 1);
        model.save(false);
    }

    /**
     * Erzeugt ein der dbColumn entsprechendes KeyWord im SQL update String und fügt value in
     * Anführungszeichen hinzu.
     * 
     * @param updateLayoutStmt
     *                         SQL update String.
     * @param dbColumn
     *                         KeyWord das gespeichert wird.
     * @param value
     *                         Wert des KeyWord.
     */
    void saveString(StringBuilder updateLayoutStmt, String dbColumn, String value)
    {
        // The first value written after firstLayoutValue is set gets no leading comma; the
        // subclass must set the flag to true before it builds each statement.
        if(firstLayoutValue)
        {
            firstLayoutValue = false;
        }
        else
        {
            updateLayoutStmt.append(',');
        }
        updateLayoutStmt.append(dbColumn);
        // Null and the empty string are both stored as SQL null, so an empty string cannot be
        // saved.
        if((value != null) && !value.isEmpty())
        {
            updateLayoutStmt.append("='").append(value.replace("'", "''")).append('\'');
        }
        else
        {
            updateLayoutStmt.append("=null");
        }
    }

    /**
     * Erzeugt ein der dbColumn entsprechendes KeyWord im SQL update String und fügt value in
     * Anführungszeichen hinzu.
     * 
     * @param updateTypeStmt
     *                       SQL update String.
     * @param dbColumn
     *                       KeyWord das gespeichert wird.
     * @param value
     *                       Wert des KeyWord.
     */
    protected void saveTypeString(StringBuilder updateTypeStmt, String dbColumn, String value)
    {
        // Works like saveString, but uses the separate firstTypeValue flag, so a layout statement
        // and a type statement can be built side by side.
        if(firstTypeValue)
        {
            firstTypeValue = false;
        }
        else
        {
            updateTypeStmt.append(',');
        }
        updateTypeStmt.append(dbColumn);
        if((value != null) && !value.isEmpty())
        {
            updateTypeStmt.append("='").append(value.replace("'", "''")).append('\'');
        }
        else
        {
            updateTypeStmt.append("=null");
        }
    }

    /**
     * Erzeugt ein der dbColumn entsprechendes KeyWord im SQL update String.
     * 
     * @param updateLayoutStmt
     *                         SQL update String.
     * @param dbColumn
     *                         KeyWord das gespeichert wird.
     * @param value
     *                         Wert des KeyWord.
     */
    void saveInt(StringBuilder updateLayoutStmt, String dbColumn, int value)
    {
        if(firstLayoutValue)
        {
            firstLayoutValue = false;
        }
        else
        {
            updateLayoutStmt.append(',');
        }
        updateLayoutStmt.append(dbColumn).append('=').append(value);
    }

    /**
     * Erzeugt ein der dbColumn entsprechendes KeyWord, für den Fall dass ein Typ bearbeite wurde,
     * im SQL update String.
     * 
     * @param updateTypeStmt
     *                       SQL update String.
     * @param dbColumn
     *                       KeyWord das gespeichert wird.
     * @param value
     *                       Wert des KeyWord.
     */
    protected void saveTypeInt(StringBuilder updateTypeStmt, String dbColumn, int value)
    {
        if(firstTypeValue)
        {
            firstTypeValue = false;
        }
        else
        {
            updateTypeStmt.append(',');
        }
        updateTypeStmt.append(dbColumn).append('=').append(value);
    }

    /**
     * Erzeugt ein der dbColumn entsprechendes KeyWord, für den Fall dass ein Typ bearbeite wurde,
     * im SQL update String.
     * 
     * @param updateTypeStmt
     *                       SQL update String.
     * @param dbColumn
     *                       KeyWord das gespeichert wird.
     * @param nvl
     *                       Wert der im Falle von 'value' als null angesehen wird.
     * @param value
     *                       Wert des KeyWord.
     */
    protected void saveTypeInt(StringBuilder updateTypeStmt, String dbColumn, int value, int nvl)
    {
        if(firstTypeValue)
        {
            firstTypeValue = false;
        }
        else
        {
            updateTypeStmt.append(',');
        }
        updateTypeStmt.append(dbColumn);
        // A value equal to nvl is written as null, for example saveTypeInt(sb, "W", 0, 0) appends
        // "W=null".
        if(value == nvl)
        {
            updateTypeStmt.append("=null");
        }
        else
        {
            updateTypeStmt.append('=').append(value);
        }
    }

    /**
     * Erzeugt ein der dbColumn entsprechendes KeyWord im SQL update String.
     * 
     * @param updateLayoutStmt
     *                         SQL update String.
     * @param dbColumn
     *                         KeyWord das gespeichert wird.
     * @param hasValue
     *                         setzt den Wert auf '1' oder null.
     */
    void saveBoolean(StringBuilder updateLayoutStmt, String dbColumn, boolean hasValue)
    {
        if(firstLayoutValue)
        {
            firstLayoutValue = false;
        }
        else
        {
            updateLayoutStmt.append(',');
        }
        // True is stored as the string '1' and false as null, never as '0'.
        updateLayoutStmt.append(dbColumn).append('=').append(hasValue ? "'1'" : "null");
    }
}
