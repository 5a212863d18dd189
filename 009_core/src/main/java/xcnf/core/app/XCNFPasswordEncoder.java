package xcnf.core.app;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Encodes the passwords of the application users as they are stored in XCNF_USR.PASSWORD: the
 * SHA-256 digest of the UTF-8 bytes as 64 lower case hex digits.
 */
public final class XCNFPasswordEncoder {

    private XCNFPasswordEncoder() {
    }

    /**
     * @param password the password in plain text.
     * @return the encoded password.
     */
    public static String encode(final String password) {
        try {
            // A null password throws NullPointerException; HexFormat.of() writes lower case
            // digits, two per byte.
            final byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException failure) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException("SHA-256 not available", failure);
        }
    }
}
