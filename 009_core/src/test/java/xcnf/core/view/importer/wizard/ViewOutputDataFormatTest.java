/*
 * Feeds data objects into the output data format built on a model of ITEMS, then saves the model
 * and reads T_ITEM directly. The attributes of a data object are matched to the view's columns by
 * name. An attribute without a column has no effect on the saved rows. The format is closed before
 * the model is saved.
 */
package xcnf.core.view.importer.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ixrevel.io.DataObject;
import ixrevel.io.DataObjectMetaData;
import ixrevel.io.OutputDataFormat;
import ixrevel.io.SimpleDataObject;
import ixrevel.io.SimpleDataObjectMetaData;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

/**
 * Rows written by the import wizard through the output data format of a view land in the view's
 * table once the view is saved.
 */
class ViewOutputDataFormatTest {

    private XcnfTestDatabase database;
    private ViewContext ctx;

    @BeforeEach
    void login() throws Exception {
        database = new XcnfTestDatabase();
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        database.close();
    }

    /** A data object whose attributes are named like the columns of the view. */
    private static DataObject item(final Object id, final Object name, final Object amount) {
        // An anonymous subclass supplies the metadata, whose attribute names pair with the values
        // added below in the same order.
        SimpleDataObject dataObject = new SimpleDataObject() {
            private static final long serialVersionUID = 1L;

            @Override
            public DataObjectMetaData getMetaData() {
                SimpleDataObjectMetaData metaData = new SimpleDataObjectMetaData();
                metaData.addAttributeMetaData("ID");
                metaData.addAttributeMetaData("NAME");
                metaData.addAttributeMetaData("AMOUNT");
                // UNKNOWN names no column of ITEMS, so the test also shows that such an attribute
                // is skipped.
                metaData.addAttributeMetaData("UNKNOWN");
                return metaData;
            }
        };
        dataObject.add(id);
        dataObject.add(name);
        dataObject.add(amount);
        dataObject.add("ignored");
        return dataObject;
    }

    @Test
    void writtenDataObjectsAreSavedAsRowsOfTheView() throws Exception {
        ViewModel model = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        // The format writes into the model it is given, not into the table.
        OutputDataFormat format = new DefaultViewOutputDataFormat<>(new DefaultViewDataFormatContext(model));
        format.write(item(4, "Bohrung", 1));
        format.write(item(5, "Zisterne", 6));
        // close ends the writing before the model is saved.
        format.close();
        model.save(true);

        assertEquals(List.of(Map.of("ID", 4, "NAME", "Bohrung", "AMOUNT", 1), Map.of("ID", 5, "NAME", "Zisterne", "AMOUNT", 6)),
                database.jdbc().queryForList("select ID,NAME,AMOUNT from T_ITEM where ID>3 order by ID"));
    }
}
