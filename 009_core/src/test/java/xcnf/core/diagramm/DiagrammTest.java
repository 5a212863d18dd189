/*
 * Sets up a diagram and checks it end to end. Setup creates the table XD_DIAGRAMM with all the
 * configuration columns and registers it as the view XD_DIAGRAMM_KONFIGURATION. It registers
 * XD_KURVE over the table XD_KURVE_T, inserts diagram 1 at 400 by 300 with type 4, and only then
 * logs in. Each test adds curve 1 over ITEMS, with ID on x and AMOUNT on y and an optional where
 * term. It then builds the diagram with DiagrammUtilities.makeDiagramm and loads its data. One
 * test expects the three AMOUNT values and an image of the configured size. The other filters away
 * every point and expects no curve and no chart.
 */
package xcnf.core.diagramm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.xde.TestViews;

/**
 * A diagram configured in XD_DIAGRAMM_KONFIGURATION and XD_KURVE, whose curve takes the numeric
 * column AMOUNT of the view ITEMS over ID, rendered to an image.
 */
class DiagrammTest {

    /** The columns DiagrammBeschreibung reads, besides BDO_NR; the used ones first. */
    private static final String[] CONFIGURATION_COLUMNS = {"NAME", "HEADER1_TEXT", "X_GROESSE", "Y_GROESSE", "DIAGRAMM_TYP_NR",
        "HEADER2_TEXT", "RGB_HEADER1", "RGB_HEADER2", "LEGENDE_SCHRIFTGROESSE", "HEADER1_SCHRIFTGROESSE",
        "HEADER2_SCHRIFTGROESSE", "LEGENDE_SICHTBAR", "LEGENDE_POSITION", "RGB_KURVENFLAECHE", "RGB_HINTERGRUND", "MULTIBLE",
        "LEGEND_VERTICAL", "ACHSE_ZEITFORMAT", "DATUM_VON", "DATUM_BIS", "ACHSE_DESCRIPTION_ROTATION", "ACHSE_DESCRIPTION",
        "ACHSE_BESCHRIFTUNG_ROTATION", "TICK_FONT_SIZE", "DESCRIPTION_FONT_SIZE", "GITTERLINIE_STAERKE", "ANZ_GITTERLINIEN",
        "ACHSE_RGB_COLOR", "RGB_GITTERLINIE", "GITTERLINIE", "ACHSE_POSITION", "STRICH_ART_GITTERLINIE"};

    private XcnfTestDatabase database;
    private ViewContext ctx;

    @BeforeEach
    void login() throws Exception {
        database = new XcnfTestDatabase();
        JdbcTemplate jdbc = database.jdbc();
        // The create statement and the view query are built in the same loop, so the table and the
        // view always list the same columns in the same order.
        StringBuilder table = new StringBuilder("create table XD_DIAGRAMM(BDO_NR integer primary key");
        StringBuilder query = new StringBuilder("select B.BDO_NR");
        List<String[]> columns = new ArrayList<>();
        // Each column spec is name, data type, SQL type and key number. 4 and 12 are the
        // java.sql.Types codes for INTEGER and VARCHAR, and key number 1 marks BDO_NR as the only
        // key.
        columns.add(new String[] {"BDO_NR", "Integer", "4", "1"});
        for (int i = 0; i < CONFIGURATION_COLUMNS.length; i++) {
            // Indices 2 to 4 are X_GROESSE, Y_GROESSE and DIAGRAMM_TYP_NR, the only integer
            // columns. All the others are varchar(100).
            boolean number = i >= 2 && i <= 4;
            table.append(',').append(CONFIGURATION_COLUMNS[i]).append(number ? " integer" : " varchar(100)");
            query.append(",B.").append(CONFIGURATION_COLUMNS[i]);
            columns.add(new String[] {CONFIGURATION_COLUMNS[i], number ? "Integer" : "String", number ? "4" : "12", "0"});
        }
        jdbc.execute(table.append(')').toString());
        // The view query uses the alias B, as given in the select list built above.
        TestViews.addView(jdbc, "XD_DIAGRAMM_KONFIGURATION", query.append(" from XD_DIAGRAMM B").toString(), "BDO_NR",
                columns.toArray(String[][]::new));
        // Only the six used columns are filled, and the rest stay null.
        jdbc.update("insert into XD_DIAGRAMM(BDO_NR,NAME,HEADER1_TEXT,X_GROESSE,Y_GROESSE,DIAGRAMM_TYP_NR)values(1,'Mengen','Mengen je Nummer',400,300,4)");

        jdbc.execute("create table XD_KURVE_T(KURVE_NR integer primary key, DIAGRAMM_NR integer, VIEW_NAME varchar(64),"
                + " X_SPALTE varchar(64), Y_SPALTE varchar(64), WHERE_TERM varchar(200))");
        TestViews.addView(jdbc, "XD_KURVE", "select X.KURVE_NR,X.DIAGRAMM_NR,X.VIEW_NAME,X.X_SPALTE,X.Y_SPALTE,X.WHERE_TERM from XD_KURVE_T X",
                "KURVE_NR", new String[] {"KURVE_NR", "Integer", "4", "1"}, new String[] {"DIAGRAMM_NR", "Integer", "4", "0"},
                new String[] {"VIEW_NAME", "String", "12", "0"}, new String[] {"X_SPALTE", "String", "12", "0"},
                new String[] {"Y_SPALTE", "String", "12", "0"}, new String[] {"WHERE_TERM", "String", "12", "0"});
        // The login comes after every view is registered.
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        database.close();
    }

    /**
     * Each test inserts a single curve, number 1, of diagram 1. A null whereTerm leaves all rows
     * of ITEMS in the curve.
     */
    private Diagramm diagramm(final String whereTerm) throws Exception {
        database.jdbc().update("insert into XD_KURVE_T values(1,1,'ITEMS','ID','AMOUNT',?)", whereTerm);
        Diagramm diagramm = DiagrammUtilities.makeDiagramm(ctx, 1L, null);
        diagramm.loadData(false);
        return diagramm;
    }

    @Test
    void diagramOfANumericColumnRendersToAnImage() throws Exception {
        Diagramm diagramm = diagramm(null);
        // The points follow the AMOUNT values of T_ITEM for IDs 1 to 3, which are 3, 8 and 12.
        assertEquals(List.of(3.0, 8.0, 12.0), diagramm.getKurven().get(0).getPunkte().stream()
                .map(punkt -> punkt.getY().doubleValue()).toList());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        diagramm.getBitmap(png);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        // The image size comes from X_GROESSE 400 and Y_GROESSE 300 of the configuration row.
        assertEquals(400, image.getWidth());
        assertEquals(300, image.getHeight());
    }

    @Test
    void diagramWithoutPointsHasNoChart() throws Exception {
        // The largest AMOUNT is 12, so "AMOUNT > 100" leaves no point. The curve is then left out
        // of the list entirely, and buildChart reports that no chart was made.
        Diagramm diagramm = diagramm("AMOUNT > 100");
        assertTrue(diagramm.getKurven().isEmpty());
        assertFalse(diagramm.buildChart());
    }
}
