package xcnf.core.keylist;

/**
 * The types of the profiles (column TYPE of XCNF_PROFILE), keyed as {@link xcnf.core.ProfileType}.
 */
public final class ProfileType extends BuildinKeylist<Integer, String> {

  private static final Object[][] DATA = {
      { xcnf.core.ProfileType.ACCESS.getType(), "Zugriffsprofil" },
      { xcnf.core.ProfileType.LAYOUT.getType(), "Layoutprofil" } };

  ProfileType(final String name) {
    // The clone gives each instance its own outer array; the row arrays are still shared.
    super(name, DATA.clone());
  }
}
