/*
 * Assembles a generated UserLogin from a username, password and codec, passing each string through
 * PropertyUtils.replaceProperties first. Codec names are resolved to the generated Codec enum,
 * where null means NONE and an unknown name raises NoSuchElementException.
 */
package xcnf.auth.service;

import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.auth.properties._1.Codec;
import xcnf.auth.util.PropertyUtils;
import xcnf.authentication.generated.UserLogin;

final class UserLoginBuilder {

	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	private final UserLogin userLogin = new UserLogin();

	public UserLoginBuilder username(final String username) {
		userLogin.setUserName(PropertyUtils.replaceProperties(username));
		return this;
	}

	public UserLoginBuilder password(final String password) {
		userLogin.setPassword(PropertyUtils.replaceProperties(password));
		return this;
	}

	public UserLoginBuilder codec(final Codec codec) {
		// The argument must be non-null, since toString is called on it. Its text must also be
		// accepted by the generated enum's fromValue.
		return codec(codec.toString());
	}

	public UserLoginBuilder codec(final String codec) {
		return codec(buildCodec(PropertyUtils.replaceProperties(codec)));
	}

	public UserLoginBuilder codec(final xcnf.authentication.generated.Codec codec) {
		userLogin.setCodec(codec);
		return this;
	}

	private xcnf.authentication.generated.Codec buildCodec(final String codec) {
		try {
			return codec == null ? xcnf.authentication.generated.Codec.NONE
					: xcnf.authentication.generated.Codec.fromValue(codec);
		} catch (final IllegalArgumentException failure) {
			logger.error("Codec (" + codec + ") wird nicht unterstützt.", failure);
			throw new NoSuchElementException(codec);
		}
	}

	public UserLogin build() {
		return userLogin;
	}

}
