/*
 * Builds pivot entries for a view panel's context menu from a whitespace-separated specification
 * stored as the view's PIVOT property, and opens a chosen profile in an inner grid panel of the
 * view XCNF_EE. The parser methods share one pending-token field. getEntries reads a bracketed
 * access-profile group with matchesAccessProfile. It then either collects the user-number and
 * profile-name groups that follow with getProfiles, or passes over them with skipProfiles, up to
 * the next bracket. Each collected entry becomes a menu action, and running one refreshes the
 * inner panel to the matching profile rows and hands the source model's selected rows to its
 * command panel.
 */
package xcnf.core.view.panel;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.export.CmdPanelEe;
import xcnf.core.view.export.CrossTable;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;

public final class Pivot {

    private static final Logger logger = LoggerFactory.getLogger(Pivot.class);
    private static final String MISSING_CLOSING_BRACKET = "missing ]";
    private static final String EXPECTED_OPENING_BRACKET = "[ expected";
    /**
     * Created on the first open and kept, so later opens from this source panel reuse the same
     * inner panel.
     */
    private ViewPanel myEePanel; // innere EE Gridsicht
    private final ViewPanel mySrcPanel;
    /**
     * Pending token shared by the parser methods; an empty string means none is pending and the
     * next one must be read from the tokenizer.
     */
    private String token = "";

    public Pivot(ViewPanel srcPanel) {
        mySrcPanel = srcPanel;
    }

    /**
     * Returns an empty list when the property cannot be read, is absent or yields no entry for the
     * current access profile.
     */
    List<Action> createMenuActions(String viewName) {
        try {
            String spec = ViewProperties.loadProperty(mySrcPanel.getViewContext().getDataSource(), viewName, ViewProperties.ViewPropertyKey.PIVOT);
            List<Entry> entries = getEntries(spec);
            if (entries.isEmpty()) {
                return Collections.emptyList();
            }
            return createActions(entries);
        } catch (SQLException exc) {
            logger.debug("can't extend context menu by pivot", exc);
            return Collections.emptyList();
        }
    }

    /**
     * Parses a specification such as '[ $all ] 7 [ Monat Jahr ]': the bracket group names access
     * profiles, and for a context with any profile the loop yields Entry(7, Monat) and Entry(7,
     * Jahr). A malformed spec is logged and gives no entries at all, even for groups parsed before
     * the error.
     */
    private List<Entry> getEntries(String spec) {
        if (spec == null) {
            return Collections.emptyList();
        }
        try {
            StringTokenizer tokenizer = new StringTokenizer(spec);
            List<Entry> entries = new ArrayList<>();
            String accessProfile = ViewContexts.getAccessProfileFor(mySrcPanel.getViewContext());
            // Each pass handles one access-profile group together with the user groups that follow
            // it, stopping at the next opening bracket or the end of input.
            while (tokenizer.hasMoreTokens()) {
                // Takes a fresh token only if none is pending; a pending token (for example a "["
                // left by the profile loops) is kept and then checked by matchesAccessProfile.
                token = token.isEmpty() ? nextToken(tokenizer) : token;
                if (matchesAccessProfile(accessProfile, tokenizer)) {
                    getProfiles(tokenizer, entries);
                } else {
                    skipProfiles(tokenizer);
                }
            }
            return entries;
        } catch (PivotException exc) {
            logger.atDebug()
                  .setMessage("invalid pivot spc.: {}")
                  .addArgument(spec)
                  .setCause(exc)
                  .log();
            return Collections.emptyList();
        }
    }


    /**
     * Consumes one bracketed list of access profiles and reports whether it contains the given
     * profile or $all; for example '[ admin $all ]' matches every profile. Returns false only at
     * the end of input, throws for a token other than '[' or a list without ']', and clears the
     * pending token so the caller reads the user groups next.
     */
    private boolean matchesAccessProfile(String accessProfile, StringTokenizer tokenizer) throws PivotException {
        if (token.isEmpty()) {
            token = nextToken(tokenizer);
        }
        if (token.isEmpty()) {
            return false;
        }
        if (!"[".equals(token)) {
            throw err(EXPECTED_OPENING_BRACKET);
        }
        token = nextToken(tokenizer);
        if (token.isEmpty()) {
            throw err(MISSING_CLOSING_BRACKET);
        }
        boolean res = false;
        // Keeps scanning after a match so the whole list up to ']' is consumed.
        while (!"]".equals(token)) {
            if (token.equals(accessProfile) || "$all".equals(token)) {
                res = true;
            }
            token = nextToken(tokenizer);
            if (token.isEmpty()) {
                throw err(MISSING_CLOSING_BRACKET);
            }
        }
        token = "";
        return res;
    }

    /**
     * Joins a double-quoted name spread over several tokens: the pending token gives the text
     * after its opening quote, and the following tokens are added with single spaces until one
     * ends in a quote, which is dropped. For example '"Monat', 'und', 'Jahr"' becomes 'Monat und
     * Jahr'. Running out of input first throws.
     */
    private String getString(StringTokenizer tokenizer) throws PivotException {
        StringBuilder res = new StringBuilder(token.substring(1));
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            if (token.endsWith("\"")) {
                res.append(' ').append(token.substring(0, token.length() - 1));
                return res.toString();
            }
            res.append(' ').append(token);
        }
        throw err("missing \"");
    }

    /**
     * Passes over the user groups of a non-matching access profile without adding entries. Returns
     * at the end of input, or with a pending token starting with '[' for the next access-profile
     * group.
     */
    private void skipProfiles(StringTokenizer tokenizer) throws PivotException {
        while (true) {
            if (token.isEmpty()) {
                if (!tokenizer.hasMoreTokens()) {
                    return;
                }
                token = tokenizer.nextToken();
            }
            if (token.isEmpty() || token.startsWith("[")) {
                return;
            }
            try {
                // Only validates the user number; the value is not kept.
                Integer.valueOf(token);
            } catch (NumberFormatException exc) {
                throw new PivotException("invalid usrNr", exc);
            }
            token = nextToken(tokenizer);
            if (!"[".equals(token)) {
                throw err(EXPECTED_OPENING_BRACKET);
            }
            token = nextToken(tokenizer);
            if (token.isEmpty()) {
                throw err(MISSING_CLOSING_BRACKET);
            }
            // Reads names up to ']', joining quoted names through getString so that a ']' inside
            // quotes does not end the group.
            do {
                token = nextToken(tokenizer);
                if (token.isEmpty()) {
                    throw err(MISSING_CLOSING_BRACKET);
                }
                if (!"]".equals(token) && token.startsWith("\"")) {
                    token = getString(tokenizer);
                }
            } while (!"]".equals(token));  // NOSONAR java:S3776
            // Clears the closing bracket so the next pass reads a fresh token.
            token = "";
        }
    }

    /**
     * Adds one Entry per name for each 'userNr [ names ]' group; for example '7 [ A "B C" ]' adds
     * (7, A) and (7, B C). Returns with a '[' token pending for getEntries, or with an empty token
     * at the end of input.
     */
    private void getProfiles(StringTokenizer tokenizer, List<Entry> entries) throws PivotException {
        while (true) {
            if (token.isEmpty()) {
                token = nextToken(tokenizer);
            }
            // A token starting with '[' opens the next access-profile group and is left pending.
            if (token.isEmpty() || token.startsWith("[")) {
                return;
            }
            int userNr;
            try {
                userNr = Integer.parseInt(token);
            } catch (NumberFormatException exc) {
                throw new PivotException("invalid usrNr", exc);
            }
            token = nextToken(tokenizer);
            if (!"[".equals(token)) {
                throw err(EXPECTED_OPENING_BRACKET);
            }
            do {
                token = nextToken(tokenizer);
                if (token.isEmpty()) {
                    throw err(MISSING_CLOSING_BRACKET);
                }
                if (!"]".equals(token)) {
                    if (token.startsWith("\"")) {
                        token = getString(tokenizer);
                    }
                    String profileName = token;
                    entries.add(new Entry(userNr, profileName));
                }
            } while (!"]".equals(token));  // NOSONAR java:S3776
            // Reads ahead past ']'; an empty result at the end of input makes the next pass
            // return.
            token = nextToken(tokenizer);
        }
    }

    /**
     * Maps the end of input to an empty string, which the parser methods treat as the end marker.
     */
    private static String nextToken(StringTokenizer tokenizer) {
        return tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
    }

    private static PivotException err(String msg) {
        return new PivotException(msg);
    }

    private List<Action> createActions(List<Entry> entries) {
        List<Action> actions = new ArrayList<>();
        for (Entry entry : entries) {
            // The reserved name $config yields the cross-table configuration action instead of
            // opening a profile.
            Action action = "$config".equals(entry.profileName)
                  ? CrossTable.getAction("konfigurieren ...", mySrcPanel.getViewModel())
                  : new OpenAction(entry);
            actions.add(action);
        }
        return actions;
    }

    /**
     * Opens the entry's profile for the source panel's view, with this user number and the source
     * panel's view model as input.
     */
    private void open(Entry entry) throws IOException, SQLException {
        if (myEePanel == null) {
            myEePanel = makeEePanel(mySrcPanel.getViewContext());
        }
        String viewName = mySrcPanel.getViewDesc().getViewName();
        Integer usrNr = entry.usrNr;
        String profile = entry.profileName;
        ViewModel src = mySrcPanel.getViewModel();
        doXcnf(mySrcPanel.getViewContext(), myEePanel, viewName, usrNr, profile, src);
    }

    /**
     * Generates the XCNF_EE panel without loading data; rows are loaded later by refresh with a
     * profile condition.
     */
    private static ViewPanel makeEePanel(ViewContext ctx) {
        ViewPanel eeViewPanel = ViewPanelGenerator.generator(ctx)
                                                  .viewName("XCNF_EE")
                                                  .noData()
                                                  .generateViewPanel();
        eeViewPanel.init();
        return eeViewPanel;
    }

    /**
     * Loads the profile rows with a parameterized condition; for example view V, user 7 and
     * profile Monat are bound to the three placeholders. An empty result throws an IOException
     * whose message carries the condition text but not the bound values.
     */
    private static void refresh(ViewModel viewModel, String viewName, int usrNr, String profile) throws IOException {
        String where = "view_name=? and erz_benutzer_nr=? and profile_name=?";
        viewModel.refresh(Condition.of(where, viewName, usrNr, profile));
        if (viewModel.getRowCount() == 0) {
            throw new IOException("unbekanntes Profil: " + where);
        }
    }

    /**
     * Runs the profile for the source model on the given inner panel, creating one when it is
     * null, and returns the panel so callers can keep it for later calls.
     */
    public static ViewPanel doXcnf(ViewContext ctx, ViewPanel eePanel, String viewName, int usrNr, String profile, ViewModel src) throws IOException, SQLException {
        if (eePanel == null) {
            eePanel = makeEePanel(ctx);
        }
        refresh(eePanel.getViewModel(), viewName, usrNr, profile);
        eePanel.start();
        ViewPanel viewPanel = src.getViewPanel();
        // When the source model belongs to a panel, only that panel's selected rows are copied
        // into a new model; a model without a panel is passed whole.
        ViewModel viewModel = viewPanel == null ? src : src.copy(ViewPanels.selectedModelRowsOf(viewPanel), false);
        // The command panel of the XCNF_EE panel must be a CmdPanelEe, otherwise the cast throws
        // ClassCastException.
        CmdPanelEe cmd = (CmdPanelEe) eePanel.getCmdPanel();
        cmd.setSrcModel(viewModel);
        cmd.doXcnf();
        cmd.doCancel();
        return eePanel;
    }

    /**
     * Checked exception for malformed specifications; getEntries catches each one thrown by the
     * parser methods.
     */
    public static final class PivotException extends Exception {

        private static final long serialVersionUID = 1L;

        protected PivotException(String message) {
            super(message);
        }

        protected PivotException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final class OpenAction extends AbstractAction {

        private static final long serialVersionUID = 1L;
        private final Entry entry;

        public OpenAction(Entry entry) {
            // The profile name is the menu text.
            super(entry.profileName);
            this.entry = entry;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            try {
                open(entry);
            } catch (IOException | SQLException exc) {
                // Failures are reported through Global.err for the source panel's context instead
                // of leaving the event handler.
                Global.err(mySrcPanel.getViewContext(), "\u00d6ffnen fehlgeschlagen", exc);
            }
        }
    }

    /**
     * One menu entry: the user number and profile name used as query parameters for the XCNF_EE
     * rows, or the marker $config.
     */
    private static final class Entry {

        final Integer usrNr;
        final String profileName;

        public Entry(Integer usrNr, String name) {
            this.usrNr = usrNr;
            this.profileName = name;
        }
    }
}
