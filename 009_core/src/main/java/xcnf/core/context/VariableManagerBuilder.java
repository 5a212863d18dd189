package xcnf.core.context;

import java.sql.SQLException;

/**
 * Builds the {@link VariableManager} of a view context; by default for the context's user,
 * application and access profile.
 */
public final class VariableManagerBuilder {

    private final ViewContext viewContext;
    private String accessProfile;

    private VariableManagerBuilder(final ViewContext viewContext) {
        this.viewContext = viewContext;
        // The default profile comes from the context as a string; it is parsed only in build.
        this.accessProfile = ViewContexts.getAccessProfileFor(viewContext);
    }

    public static VariableManagerBuilder builder(final ViewContext viewContext) {
        return new VariableManagerBuilder(viewContext);
    }

    /**
     * @param accessProfile the number of the access profile whose variables are managed.
     * @return this builder.
     */
    public VariableManagerBuilder accessProfile(final String accessProfile) {
        // Must hold a decimal integer by the time build is called.
        this.accessProfile = accessProfile;
        return this;
    }

    /**
     * @return a manager holding the variables read from the database.
     * @throws IllegalStateException if the variables cannot be read.
     */
    public VariableManager build() {
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric profile;
            // only SQLException is wrapped below.
            return new VariableManager(viewContext,
                    ViewContexts.getAppIdFor(viewContext),
                    ViewContexts.getUserIdFor(viewContext),
                    Integer.parseInt(accessProfile));
        } catch (SQLException failure) {
            throw new IllegalStateException("can't read variables", failure);
        }
    }
}
