package xcnf.auth.properties._1;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für codec.
 *
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>{@code
 * <simpleType name="codec">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="NONE"/>
 *     <enumeration value="CIPHER_XCNF"/>
 *   </restriction>
 * </simpleType>
 * }</pre>
 *
 */
@XmlType(name = "codec")
@XmlEnum
public enum Codec {

	/**
	 * The password is stored as plain text.
	 */
	NONE,
	/**
	 * The password is stored enciphered with the xcnf cipher.
	 */
	CIPHER_XCNF;

}
