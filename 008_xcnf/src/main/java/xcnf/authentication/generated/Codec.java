package xcnf.authentication.generated;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for codec.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="codec">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="NONE"/>
 *     &lt;enumeration value="CIPHER_XCNF"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "codec")
@XmlEnum
public enum Codec {

    /**
     * Constant names are the XML values exactly, so renaming one changes what is written to and
     * accepted from the wire.
     */
    NONE,
    CIPHER_XCNF;

    /**
     * Returns the schema literal, which is the same as the constant name.
     */
    public String value() {
        return name();
    }

    /**
     * Throws IllegalArgumentException for any unknown or differently cased value, and
     * NullPointerException when given null.
     */
    public static Codec fromValue(String v) {
        return valueOf(v);
    }

}
