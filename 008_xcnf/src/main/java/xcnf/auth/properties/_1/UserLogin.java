package xcnf.auth.properties._1;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * <p>Java-Klasse für userLogin complex type.
 *
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>{@code
 * <complexType name="userLogin">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="userName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="password">
 *           <complexType>
 *             <simpleContent>
 *               <extension base="<http://www.w3.org/2001/XMLSchema>string">
 *                 <attribute name="codec" use="required" type="{urn:xcnf:auth:properties:1.0}codec" />
 *               </extension>
 *             </simpleContent>
 *           </complexType>
 *         </element>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userLogin", propOrder = {
    "userName",
    "password"
})
public class UserLogin {

	// Required by the schema, so a null user name breaks the schema only when written or
	// validated.
	@XmlElement(required = true)
	protected String userName;

	// The password is an element whose codec attribute is required.
	@XmlElement(required = true)
	protected Password password;

	/**
	 * Ruft den Wert der userName-Eigenschaft ab.
	 *
	 * @return possible object is
	 *         {@link String }
	 *
	 */
	public String getUserName() {
		// Null when not set.
		return userName;
	}

	/**
	 * Legt den Wert der userName-Eigenschaft fest.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 *
	 */
	public void setUserName(final String value) {
		// Stored as given; placeholders are not resolved here.
		this.userName = value;
	}

	/**
	 * Ruft den Wert der password-Eigenschaft ab.
	 *
	 * @return possible object is
	 *         {@link Password }
	 *
	 */
	public Password getPassword() {
		// Returns the object itself, so changes to it change this login.
		return password;
	}

	/**
	 * Legt den Wert der password-Eigenschaft fest.
	 *
	 * @param value allowed object is
	 *              {@link Password }
	 *
	 */
	public void setPassword(final Password value) {
		// Passing null removes the password element from the written XML.
		this.password = value;
	}

	/**
	 * <p>Java-Klasse für anonymous complex type.
	 *
	 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
	 *
	 * <pre>{@code
	 * <complexType>
	 *   <simpleContent>
	 *     <extension base="<http://www.w3.org/2001/XMLSchema>string">
	 *       <attribute name="codec" use="required" type="{urn:xcnf:auth:properties:1.0}codec" />
	 *     </extension>
	 *   </simpleContent>
	 * </complexType>
	 * }</pre>
	 *
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "value"
	})
	public static class Password {

		// The password is the element text; how to read it depends on codec.
		@XmlValue
		protected String value;

		// Required: a reader needs it to know how the value is encoded.
		@XmlAttribute(name = "codec", required = true)
		protected Codec codec;

		/**
		 * Ruft den Wert der value-Eigenschaft ab.
		 *
		 * @return possible object is
		 *         {@link String }
		 *
		 */
		public String getValue() {
			// Returned as stored, still in the encoding named by codec.
			return value;
		}

		/**
		 * Legt den Wert der value-Eigenschaft fest.
		 *
		 * @param value allowed object is
		 *              {@link String }
		 *
		 */
		public void setValue(final String value) {
			// The caller must set a codec that matches this value.
			this.value = value;
		}

		/**
		 * Ruft den Wert der codec-Eigenschaft ab.
		 *
		 * @return possible object is
		 *         {@link Codec }
		 *
		 */
		public Codec getCodec() {
			// Null when not set, even though the attribute is required in XML.
			return codec;
		}

		/**
		 * Legt den Wert der codec-Eigenschaft fest.
		 *
		 * @param value allowed object is
		 *              {@link Codec }
		 *
		 */
		public void setCodec(final Codec value) {
			// Stored as given, with no check against the value.
			this.codec = value;
		}

	}

}
