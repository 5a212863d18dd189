package xcnf.core.view.importer.wizard;

import ixrevel.ui.importwizard.Profile;
import ixrevel.ui.importwizard.SimpleProfile;

import java.sql.SQLException;
import java.util.Optional;
import java.util.Properties;

import xcnf.core.context.ViewContext;

/**
 * The profiles an import wizard starts with.
 */
final class ImportProfiles {

    /**
     * Title of the profile used when no saved profile is found.
     */
    static final String DEFAULT_TITLE = "Standard";

    private ImportProfiles() {
    }

    /**
     * @return a profile without parameters, so the wizard starts with its defaults
     */
    static Profile newDefaultImportProfile() {
        SimpleProfile profile = new SimpleProfile();
        profile.setTitle(DEFAULT_TITLE);
        // An empty set of parameters rather than none, so the wizard keeps all its defaults.
        profile.setProperties(new Properties());
        return profile;
    }

    /**
     * @param layoutProfileId the layout profile; the profile of layout profile 0 stands in where it
     *            has none
     * @return the saved profile of the view, the default profile if there is none of that name
     * @throws IllegalStateException if the profile can't be read
     */
    static Profile readImportProfile(final ViewContext context, final String viewName, final String profileName,
            final String layoutProfileId) {
        try {
            // The id is trimmed first; an id that isn't a number throws NumberFormatException, and
            // a null id a NullPointerException.
            int profileNr = Integer.parseInt(layoutProfileId.trim());
            Optional<Profile> profile = XcnfGenericImportProfiles.readProfile(context, viewName, profileName, profileNr);
            // Layout profile 0 is read only when the own layout profile has no such profile, and
            // only once when the id is already 0.
            if (profile.isEmpty() && profileNr != 0) {
                profile = XcnfGenericImportProfiles.readProfile(context, viewName, profileName, 0);
            }
            // A new default profile is made at each call, never shared between callers.
            return profile.orElseGet(ImportProfiles::newDefaultImportProfile);
        } catch (SQLException exc) {
            throw new IllegalStateException("can't read import profile " + profileName + " of " + viewName, exc);
        }
    }
}
