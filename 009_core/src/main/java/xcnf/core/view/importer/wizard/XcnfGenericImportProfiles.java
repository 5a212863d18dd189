package xcnf.core.view.importer.wizard;

import ixrevel.ui.importwizard.Profile;
import ixrevel.ui.importwizard.SimpleProfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

/**
 * Keeps the profiles of the import wizard of a view: in XCNF_PARAMETER (the view, the layout
 * profile, the profile's title as NAME) and in profile files (.xip).
 * <p>
 * A profile's parameters, title and comment are written as properties, packed (gzip, Base64) and
 * split into pieces of at most {@value #CHUNK_SIZE} characters: the first piece with context
 * {@value #CONTEXT}, the next ones with the context followed by '#' and their number. A profile
 * file holds the properties unpacked.
 */
final class XcnfGenericImportProfiles {

    /**
     * The first piece has this context; later pieces have it followed by '#' and their number,
     * e.g. "imp#1", "imp#2".
     */
    static final String CONTEXT = "imp";
    /**
     * E.g. a profile packed to 9000 characters is stored as three pieces of 4000, 4000 and 1000.
     */
    static final int CHUNK_SIZE = 4000;

    private static final String TITLE_PROPERTY = "profile.title";
    private static final String COMMENT_PROPERTY = "profile.comment";

    private XcnfGenericImportProfiles() {
    }

    /**
     * @return the profile of the row selected in the panel of the view XCNF_GENERIC_IMPORT_PROFILE
     *         (columns PROFILE_NR, VIEW_NAME, NAME), null if no row is selected
     */
    static Profile restoreProfileFromSelectedRowOf(final ViewPanel panel) {
        // -1 means no row is selected.
        int row = ViewPanels.selectedModelRowOf(panel);
        if (row == -1) {
            return null;
        }
        ViewModel model = panel.getViewModel();
        String viewName = ViewModels.getValueAt(model, row, "VIEW_NAME", String.class);
        String name = ViewModels.getValueAt(model, row, "NAME", String.class);
        Object profileNr = ViewModels.getValueAt(model, row, "PROFILE_NR");
        try {
            // A null PROFILE_NR counts as layout profile 0; a value that isn't a number throws
            // NumberFormatException, which isn't caught here.
            return readProfile(panel.getViewContext(), viewName, name, Integer.parseInt(Objects.toString(profileNr, "0").trim()))
                    .orElse(null);
        } catch (SQLException exc) {
            Global.err(panel.getViewContext(), "Importprofil " + name + " kann nicht gelesen werden", exc);
            return null;
        }
    }

    /**
     * @return the profile, empty if there is none of that name
     */
    static Optional<Profile> readProfile(final ViewContext context, final String viewName, final String name,
            final int profileNr) throws SQLException {
        // Only this profile's pieces are read: context "imp" itself or "imp#" followed by
        // anything.
        List<Object[]> pieces = SqlExecutor.selectModelAsList(context,
                "select context,value from xcnf_parameter where profile_nr=? and view_name=? and name=? and (context=? or context like ?)",
                2, profileNr, viewName, name, CONTEXT, CONTEXT + "#%");
        if (pieces.isEmpty()) {
            return Optional.empty();
        }
        // The rows may come in any order; each piece goes to the slot of its number, so n rows
        // need the numbers 0 to n-1.
        String[] chunks = new String[pieces.size()];
        for (Object[] piece : pieces) {
            String pieceContext = (String) piece[0];
            // E.g. "imp#3" goes to slot 3; a suffix that isn't a number throws
            // NumberFormatException.
            int index = CONTEXT.equals(pieceContext) ? 0 : Integer.parseInt(pieceContext.substring(CONTEXT.length() + 1));
            // A number at or beyond the row count means some piece is missing.
            if (index >= chunks.length) {
                throw new SQLException("import profile " + name + " of " + viewName + " is incomplete");
            }
            // A null value counts as an empty piece.
            chunks[index] = Objects.toString(piece[1], "");
        }
        // The pieces are joined in slot order before unpacking.
        byte[] data = Utilities.unpack(String.join("", chunks));
        try {
            return Optional.of(fromBytes(new ByteArrayInputStream(data), name));
        } catch (IOException exc) {
            // Unreadable unpacked data throws unchecked, not as SQLException.
            throw new UncheckedIOException(exc);
        }
    }

    /**
     * Saves the profile under its title for the view and the context's layout profile, replacing a
     * profile of the same title.
     *
     * @return whether it was saved; a failure is reported
     */
    static boolean saveProfile(final ViewContext context, final String viewName, final Profile profile) {
        // The context's layout profile must be a number, else NumberFormatException is thrown
        // before anything is written.
        int profileNr = Integer.parseInt(ViewContexts.getLayoutProfileFor(context));
        String name = profile.getTitle();
        // The title is the NAME under which the pieces are stored, so a blank title can't be
        // saved.
        if (name == null || name.isBlank()) {
            Global.err(context, "Das Importprofil hat keinen Namen.");
            return false;
        }
        try {
            // Packed before the old pieces are deleted, so a failure here leaves the stored
            // profile as it was.
            String[] chunks = Utilities.pack(toBytes(profile), CHUNK_SIZE);
            // All old pieces go first, so none of a longer old profile remains after a shorter one
            // is saved.
            SqlExecutor.executeCmdInTransaction(context,
                    "delete from xcnf_parameter where profile_nr=? and view_name=? and name=? and (context=? or context like ?)",
                    profileNr, viewName, name, CONTEXT, CONTEXT + "#%");
            for (int i = 0; i < chunks.length; i++) {
                SqlExecutor.executeCmdInTransaction(context,
                        "insert into xcnf_parameter(profile_nr,view_name,context,name,value)values(?,?,?,?,?)",
                        profileNr, viewName, i == 0 ? CONTEXT : CONTEXT + "#" + i, name, chunks[i]);
            }
            return true;
        } catch (SQLException | IOException exc) {
            Global.err(context, "Importprofil " + name + " konnte nicht gespeichert werden", exc);
            return false;
        }
    }

    static void saveProfileToFile(final Profile profile, final File file) throws IOException {
        // Files.newOutputStream truncates an existing file, so the file holds only this profile.
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            out.write(toBytes(profile));
        }
    }

    static Profile restoreProfileFromFile(final File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            // A file whose properties name no title takes its file name, e.g. "daily.xip" gives
            // "daily".
            return fromBytes(in, file.getName().replaceFirst("\\.xip$", ""));
        }
    }

    private static byte[] toBytes(final Profile profile) throws IOException {
        Properties properties = new Properties();
        if (profile.getProperties() != null) {
            // Copied, so the title and comment added below don't enter the profile's own
            // properties.
            properties.putAll(profile.getProperties());
        }
        if (profile.getTitle() != null) {
            properties.setProperty(TITLE_PROPERTY, profile.getTitle());
        }
        if (profile.getComment() != null) {
            properties.setProperty(COMMENT_PROPERTY, profile.getComment());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Properties.store writes ISO 8859-1 with escapes, plus the comment and a date line, so
        // two saves of one profile differ.
        properties.store(out, "XCNF import profile");
        return out.toByteArray();
    }

    /**
     * @param defaultTitle the title of a profile that names none
     */
    private static Profile fromBytes(final InputStream in, final String defaultTitle) throws IOException {
        Properties properties = new Properties();
        properties.load(in);
        SimpleProfile profile = new SimpleProfile();
        // Title and comment are removed so they don't come back as parameters; the round trip with
        // toBytes keeps the parameters unchanged.
        profile.setTitle((String) properties.remove(TITLE_PROPERTY));
        if (profile.getTitle() == null) {
            profile.setTitle(defaultTitle);
        }
        profile.setComment((String) properties.remove(COMMENT_PROPERTY));
        profile.setProperties(properties);
        return profile;
    }
}
