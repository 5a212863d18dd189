/*
 * Wraps a username and password in a generated UserLogin whose codec is always NONE. Instances
 * come only from the static factory, since the constructor is private.
 */
package xcnf.auth;

import xcnf.authentication.generated.Codec;
import xcnf.authentication.generated.UserLogin;

public final class Credentials {

	private final UserLogin userLogin = new UserLogin();

    private Credentials(final String username, final String password) {
        userLogin.setUserName(username);
        userLogin.setPassword(password);
        userLogin.setCodec(Codec.NONE);
    }

    public static Credentials of(final String username, final String password) {
        return new Credentials(username, password);
    }

	/**
	 * Gets the value of the userLogin property.
	 *
	 * @return the userLogin
	 */
	public final UserLogin getUserLogin() {
		// Returns the held instance itself, so changes a caller makes to it also change these
		// credentials.
		return userLogin;
	}

}
