/*
 * Tests that a SimpleSelectModel edits the selection criteria of a freshly generated ITEMS view
 * model. Each test logs into a new test database and wraps the view model in the select model. The
 * select model addresses a cell by a MaskField constant as row (VALUE, ENABLED, NEGATED) and by a
 * view column as column. Edits written through the select model show up in the view model's column
 * descriptions and in its next refresh. The tests also cover saving and restoring values and which
 * changes reach table model listeners.
 */
package xcnf.core.view.select;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.column.MultipleChoiceSelector;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

/**
 * The criteria of the view ITEMS (T_ITEM: 1 Brunnen 3, 2 Quelle 8, 3 Pegel 12) edited through a
 * {@link SimpleSelectModel}.
 */
class SimpleSelectModelTest {

    private XcnfTestDatabase database;
    private ViewContext ctx;
    private ViewModel viewModel;
    private SimpleSelectModel model;
    /**
     * Index of the NAME column in the select model; it also indexes
     * `viewModel.getAllColumnDescs()`, so both models must number their columns the same way.
     */
    private int name;

    @BeforeEach
    void login() throws Exception {
        database = new XcnfTestDatabase();
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
        viewModel = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        model = new SimpleSelectModel(viewModel);
        name = model.findColumn("NAME");
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        database.close();
    }

    /**
     * Reads the NAME value of every row of the view model in row order, as the last refresh left
     * them.
     */
    private List<Object> names() {
        int column = viewModel.findColumn("NAME");
        return IntStream.range(0, viewModel.getRowCount()).mapToObj(row -> viewModel.getValueAt(row, column)).toList();
    }

    @Test
    void criterionIsKeptInTheDescriptionAndTakenByTheQuery() throws Exception {
        // The input goes through `checkValue` before it is stored, so the next assertion compares
        // against what was stored rather than the literal "Q*"; of Brunnen, Quelle and Pegel, only
        // Quelle matches.
        model.setValueAt(model.checkValue("Q*", MaskField.VALUE, name), MaskField.VALUE, name);
        model.setValueAt(Boolean.TRUE, MaskField.ENABLED, name);
        assertEquals(model.getValueAt(MaskField.VALUE, name), viewModel.getAllColumnDescs()[name].getSelectValue());
        assertTrue(model.isModified());
        // `confirm` clears the modified flag that the two edits set.
        model.confirm();
        assertFalse(model.isModified());

        viewModel.refresh();
        assertEquals(List.of("Quelle"), names());

        // Negation set after `confirm`, with no further confirm, still takes effect on the next
        // refresh and turns the result into its complement: Brunnen and Pegel.
        model.setValueAt(Boolean.TRUE, MaskField.NEGATED, name);
        viewModel.refresh();
        assertEquals(List.of("Brunnen", "Pegel"), names());
    }

    @Test
    void aMultipleChoiceCriterionWithItsSeparatorIsReadWithTheView() throws Exception {
        // A key list over ITEMS that maps ID to NAME, used by the criterion ARTEN; its selector
        // parameters end in a quoted comma as the separator.
        database.jdbc().update("insert into XCNF_KEYLIST(KEYLIST_NAME,VIEW_NAME,KEY_COLUMN,VALUE_COLUMN)values('ITEM_NAMES','ITEMS','ID','NAME')");
        database.jdbc().update("insert into XCNF_SELECT(VIEW_NAME,CRITERIA_NAME,SELECTOR_TYPE,SELECTOR_PARAMS,SQL_TEMPLATE)values('ITEMS','ARTEN',?,?,?)",
                MultipleChoiceSelector.class.getName(), "ITEM_NAMES ID NAME \",\"", "bitand(ID,@)>0");
        // `login` already generated ITEMS, so the cached description must be dropped for the new
        // generation to read the XCNF_SELECT row.
        ctx.getInstance(ViewCache.class).invalidate("ITEMS");

        final ViewModel items = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        assertNotNull(SelectorDesc.getByName(items.getAllSelectorDescs(), "ARTEN"));
    }

    @Test
    void restoreSetsBackTheSavedCriteria() {
        model.setValueAt("Brunnen", MaskField.VALUE, name);
        // The snapshot holds VALUE "Brunnen" and NEGATED false; `restore` brings back both,
        // undoing the later value and the negation.
        model.saveLastValues();
        model.setValueAt("Pegel", MaskField.VALUE, name);
        model.setValueAt(Boolean.TRUE, MaskField.NEGATED, name);
        model.restore();
        assertEquals("Brunnen", model.getValueAt(MaskField.VALUE, name));
        assertEquals(Boolean.FALSE, model.getValueAt(MaskField.NEGATED, name));
    }

    @Test
    void listenersHearOfChangesUnlessEventsAreOff() {
        List<TableModelEvent> events = new ArrayList<>();
        model.addTableModelListener(events::add);
        model.setValueAt("Brunnen", MaskField.VALUE, name);
        // Setting the same value a second time fires no event, so exactly one event is recorded,
        // at row VALUE and column `name`.
        model.setValueAt("Brunnen", MaskField.VALUE, name);
        assertEquals(1, events.size());
        assertEquals(MaskField.VALUE, events.get(0).getFirstRow());
        assertEquals(name, events.get(0).getColumn());

        // With events off, neither the edit nor `confirm` reaches the listener.
        model.enableEvents(false);
        model.setValueAt("Pegel", MaskField.VALUE, name);
        model.confirm();
        assertEquals(1, events.size());
        model.enableEvents(true);
        // Once events are back on, this call fires one event, and the model counts as modified
        // even though `confirm` ran while events were off.
        model.setEditing(true, true);
        assertEquals(2, events.size());
        assertTrue(model.isModified());
    }
}
