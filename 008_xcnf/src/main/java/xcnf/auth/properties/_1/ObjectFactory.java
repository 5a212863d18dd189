package xcnf.auth.properties._1;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface
 * and Java element interface generated in the xcnf.auth.properties._1 package.
 * <p>An ObjectFactory allows you to programmatically construct new instances of the Java representation for XML content.
 * The Java representation of XML content can consist of schema derived interfaces. There is an object factory method
 * for each generated element in the schema.
 *
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Root element name; the namespace must match package-info so that reading and writing agree.
	 */
	private final static QName _DatabaseConfigurations_QNAME = new QName("urn:xcnf:auth:properties:1.0",
			"databaseConfigurations");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: xcnf.auth.properties._1
	 *
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link UserLogin }
	 *
	 */
	public UserLogin createUserLogin() {
		// Returns an empty login; both of its elements are required in XML but start as null.
		return new UserLogin();
	}

	/**
	 * Create an instance of {@link DatabaseConfiguration }
	 *
	 */
	public DatabaseConfiguration createDatabaseConfiguration() {
		// Returns an instance whose required attributes are all null.
		return new DatabaseConfiguration();
	}

	/**
	 * Create an instance of {@link DatabaseConfiguration.Properties }
	 *
	 */
	public DatabaseConfiguration.Properties createDatabaseConfigurationProperties() {
		// Returns an instance with an empty property list on first access.
		return new DatabaseConfiguration.Properties();
	}

	/**
	 * Create an instance of {@link DatabaseConfigurations }
	 *
	 */
	public DatabaseConfigurations createDatabaseConfigurations() {
		// Returns an instance with an empty configuration list on first access.
		return new DatabaseConfigurations();
	}

	/**
	 * Create an instance of {@link UserLogin.Password }
	 *
	 */
	public UserLogin.Password createUserLoginPassword() {
		// The codec attribute is required in XML but starts as null.
		return new UserLogin.Password();
	}

	/**
	 * Create an instance of {@link DatabaseConfiguration.Properties.Property }
	 *
	 */
	public DatabaseConfiguration.Properties.Property createDatabaseConfigurationPropertiesProperty() {
		// Returns a property with no name and no value.
		return new DatabaseConfiguration.Properties.Property();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DatabaseConfigurations }{@code >}
	 *
	 * @param value Java instance representing xml element's value.
	 */
	@XmlElementDecl(namespace = "urn:xcnf:auth:properties:1.0", name = "databaseConfigurations")
	public JAXBElement<DatabaseConfigurations> createDatabaseConfigurations(final DatabaseConfigurations value) {
		// Wraps the value as the databaseConfigurations root element; the null scope means a
		// global element.
		return new JAXBElement<DatabaseConfigurations>(_DatabaseConfigurations_QNAME, DatabaseConfigurations.class,
				null, value);
	}

}
