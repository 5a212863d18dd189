/*
 * Builds a CnfView over the model of MST and checks its parts: the grid of present columns, the
 * tab model, one mask model per tab, the model of available fields and the column layout model.
 * setUp writes the mask settings to XCNF_TAB and XCNF_COLUMN before login, so the generated model
 * carries them. The parts are linked. A column put into a mask through the layout enters the mask
 * after mapToBase, which renumbers the places. A field moved in the mask writes its place to the
 * column desc. Saving the layout writes panes and places back to XCNF_COLUMN.
 */
package xcnf.core.view.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.ExtendedFilterModel;
import xcnf.core.view.xde.TestViews;

/**
 * The configuration of the view MST of {@link MasterDetailViews}: its mask tab is named "A" and
 * holds POS at place 0 and NAME at place 2; ID is in no mask.
 */
class CnfViewTest {

    private XcnfTestDatabase database;
    private JdbcTemplate jdbc;
    private ViewContext ctx;
    private ViewModel model;

    @BeforeEach
    void setUp() throws Exception {
        database = new XcnfTestDatabase();
        jdbc = database.jdbc();
        // MasterDetailViews defines MST, and the updates below then give it the mask layout of
        // this test.
        MasterDetailViews.define(jdbc);
        jdbc.update("update XCNF_TAB set MASK_PANE='A' where VIEW_NAME='MST'");
        jdbc.update("update XCNF_COLUMN set MASK_PANE=null where VIEW_NAME='MST' and COLUMN_NAME='ID'");
        jdbc.update("update XCNF_COLUMN set MASK_PANE='A', MASK_POSITION=2 where VIEW_NAME='MST' and COLUMN_NAME='NAME'");
        jdbc.update("update XCNF_COLUMN set MASK_PANE='A', MASK_POSITION=0 where VIEW_NAME='MST' and COLUMN_NAME='POS'");
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
        model = ViewModelGenerators.generateViewModel(ctx, "MST");
    }

    @AfterEach
    void tearDown() throws Exception {
        ctx.destroy();
        database.close();
    }

    private CnfView cnfView() {
        // The grid is initialised before CnfView receives it.
        GridColumnModel grid = new GridColumnModel(ctx, model.getAllColumnDescs(), GridColumnModel.Type.COLUMN);
        grid.init();
        return new CnfView("MST", model, grid, 1, false);
    }

    private static List<Object> column(ViewModel model, int column) {
        return IntStream.range(0, model.getRowCount()).mapToObj(row -> model.getValueAt(row, column)).toList();
    }

    /** The fields of a mask model by their names, "&lt;empty&gt;" for an unused place. */
    private static List<Object> fields(ViewModel mask) {
        // A mask row with base row -1 has no column behind it: an unused place.
        return IntStream.range(0, mask.getRowCount())
                .mapToObj(row -> mask.getBaseRow(row) == -1 ? MaskFilterModel.EMPTY : mask.getValueAt(row, MaskLayoutModel.NAME))
                .toList();
    }

    private static List<Object> places(ViewModel mask) {
        return column(mask, MaskLayoutModel.MASK_POSITION);
    }

    @Test
    void gridShowsThePresentColumnsByPositionUntilItIsExpanded() {
        AbstractColumnDesc[] columnDescs = model.getAllColumnDescs();
        // Presence and position are set on the column descs directly, before the CnfView is built
        // from them.
        columnDescs[model.findColumn("ID")].columnPresent = false;
        columnDescs[model.findColumn("NAME")].columnPresent = true;
        columnDescs[model.findColumn("NAME")].columnPosition = 5;
        columnDescs[model.findColumn("POS")].columnPresent = true;
        columnDescs[model.findColumn("POS")].columnPosition = 1;

        ViewModel grid = cnfView().getGridModel();
        // ID is not present, and POS (position 1) comes before NAME (position 5).
        assertEquals(List.of("POS", "NAME"), column(grid, GridColumnModel.NAME));

        // Expanded, the grid holds all three columns; collapsed again, only the present ones.
        grid.setExpanded(true);
        assertEquals(3, grid.getRowCount());
        grid.setExpanded(false);
        assertEquals(List.of("POS", "NAME"), column(grid, GridColumnModel.NAME));
    }

    @Test
    void maskShowsItsFieldsByPlaceWithTheUnusedPlaces() {
        CnfView cnfView = cnfView();
        assertEquals("A", cnfView.getTabModel().getValueAt(0, cnfView.getTabModel().findColumn("MASK_PANE")));

        ViewModel mask = cnfView.getMaskModel(0);
        // Place 1 has no field, so it shows as empty between POS at 0 and NAME at 2.
        assertEquals(List.of("POS", MaskFilterModel.EMPTY, "NAME"), fields(mask));
        assertEquals(List.of(0, 1, 2), places(mask));
        // The mask model is kept and handed out again, not built anew.
        assertSame(mask, cnfView.getMaskModel(0));

        // ordered by their attributes
        assertEquals(List.of(MaskFilterModel.EMPTY, "ID"), fields(cnfView.getAvailableModel()));
    }

    @Test
    void fieldsInNoMaskOfAViewWithManyColumnsAreOrderedByTheirAttributes() {
        // Forty String columns named F39 down to F0, so name order and view order differ; only the
        // first, F39, has the flag 1 and is also the key.
        String[][] columns = IntStream.range(0, 40).mapToObj(i -> new String[] {"F" + (39 - i), "String", "12", i == 0 ? "1" : "0"})
                .toArray(String[][]::new);
        jdbc.execute("create table T_WIDE(" + Arrays.stream(columns).map(column -> column[0] + " varchar(10)")
                .collect(Collectors.joining(",")) + ")");
        TestViews.addView(jdbc, "WIDE", "select " + Arrays.stream(columns).map(column -> column[0]).collect(Collectors.joining(","))
                + " from T_WIDE", "F39", columns);
        ViewModel wide = ViewModelGenerators.generateViewModel(ctx, "WIDE");
        GridColumnModel grid = new GridColumnModel(ctx, wide.getAllColumnDescs(), GridColumnModel.Type.COLUMN);
        grid.init();
        ViewModel available = new CnfView("WIDE", wide, grid, 1, false).getAvailableModel();

        available.sort(MaskLayoutModel.ATT, true);

        List<Object> attributes = column(available, MaskLayoutModel.ATT);
        // The 40 columns plus one empty entry, as the available model of MST also shows one.
        assertEquals(41, attributes.size());
        // Equality with the sorted strings shows that the sort by attribute follows text order.
        assertEquals(attributes.stream().map(Object::toString).sorted().toList(), attributes);
    }

    @Test
    void movingAFieldDownSwapsItsPlaceWithTheNextRow() {
        ViewModel mask = cnfView().getMaskModel(0);
        // downElement returns the row the field moved to: POS and the empty place swap, the places
        // stay 0 to 2, and POS's column desc gets place 1.
        assertEquals(1, mask.downElement(0));
        assertEquals(List.of(MaskFilterModel.EMPTY, "POS", "NAME"), fields(mask));
        assertEquals(List.of(0, 1, 2), places(mask));
        assertEquals(1, model.getAllColumnDescs()[model.findColumn("POS")].maskPosition);
    }

    @Test
    void fieldsPutIntoTheMaskAreNumberedAndSaved() throws Exception {
        CnfView cnfView = cnfView();
        ExtendedFilterModel mask = cnfView.getMaskModel(0);
        ViewModel layout = cnfView.getColumnModel();
        int idRow = column(layout, MaskLayoutModel.NAME).indexOf("ID");

        // Setting ID's pane in the layout is not enough; mapToBase makes the mask take ID in at
        // place 1, pushing the empty place and NAME down.
        layout.setValueAt("A", idRow, MaskLayoutModel.MASK_PANE);
        mask.mapToBase();
        assertEquals(List.of("POS", "ID", MaskFilterModel.EMPTY, "NAME"), fields(mask));
        assertEquals(List.of(0, 1, 2, 3), places(mask));

        // Deleting the empty place and mapping again closes the gap.
        mask.deleteRow(2);
        mask.mapToBase();
        assertEquals(List.of(0, 1, 2), places(mask));

        layout.save(true);
        Map<String, Object> placeOf = new HashMap<>();
        // Pane and place are joined into one text per column, so one map holds both.
        jdbc.queryForList("select COLUMN_NAME,MASK_PANE,MASK_POSITION from XCNF_COLUMN where VIEW_NAME='MST'")
                .forEach(row -> placeOf.put((String) row.get("COLUMN_NAME"), row.get("MASK_PANE") + " " + row.get("MASK_POSITION")));
        assertEquals(Map.of("POS", "A 0", "ID", "A 1", "NAME", "A 2"), placeOf);
    }

    @Test
    void renamedMaskKeepsItsFields() {
        CnfView cnfView = cnfView();
        ViewModel mask = cnfView.getMaskModel(0);
        ViewModel tabs = cnfView.getTabModel();
        // The new name is set in the tab model first, then updateMaskModel moves the mask to it.
        tabs.setValueAt("B", 0, tabs.findColumn("MASK_PANE"));

        cnfView.updateMaskModel(0, "B");
        // The mask model and its fields stay the same, and the layout now puts NAME in pane B.
        assertSame(mask, cnfView.getMaskModel(0));
        assertEquals(List.of("POS", "NAME"), fields(mask).stream().filter(field -> field != MaskFilterModel.EMPTY).toList());
        ViewModel layout = cnfView.getColumnModel();
        int nameRow = column(layout, MaskLayoutModel.NAME).indexOf("NAME");
        assertEquals("B", layout.getValueAt(nameRow, MaskLayoutModel.MASK_PANE));
    }
}
