/*
 * Builds a configuration tree through the ObjectFactory, marshals it to XML and reads it back,
 * checking both the XML text and every field of the copy. The tree holds one database
 * configuration with an application name, driver, URL, one named property, and a database user
 * whose password carries a codec.
 */
package xcnf.auth.properties._1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.Marshaller;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

class DatabaseConfigurationsXmlTest {

	@Test
	void aConfigurationMarshalsToXmlAndBack() throws Exception {
		final ObjectFactory factory = new ObjectFactory();
		final UserLogin dbUser = factory.createUserLogin();
		dbUser.setUserName("SA");
		// Here the password is an object of its own, with the codec beside its value. The
		// service's UserLogin, by contrast, keeps password and codec as two separate fields.
		final UserLogin.Password password = factory.createUserLoginPassword();
		password.setValue("c2VjcmV0");
		password.setCodec(Codec.CIPHER_XCNF);
		dbUser.setPassword(password);
		final DatabaseConfiguration configuration = factory.createDatabaseConfiguration();
		configuration.setAppName("seldator");
		configuration.setJdbcDriverClassName("org.h2.Driver");
		configuration.setJdbcUrl("jdbc:h2:mem:gwdb");
		configuration.setDbUser(dbUser);
		final DatabaseConfiguration.Properties.Property property = factory.createDatabaseConfigurationPropertiesProperty();
		property.setName("maxActive");
		property.setValue("8");
		configuration.setProperties(factory.createDatabaseConfigurationProperties());
		configuration.getProperties().getProperty().add(property);
		final DatabaseConfigurations configurations = factory.createDatabaseConfigurations();
		configurations.getDatabaseConfiguration().add(configuration);

		// The context is built from the ObjectFactory so it knows every type the factory creates,
		// including the root element declaration.
		final JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
		final Marshaller marshaller = context.createMarshaller();
		final StringWriter xml = new StringWriter();
		// The factory wraps the configurations in a JAXBElement, which supplies the root element
		// name the marshaller needs.
		marshaller.marshal(factory.createDatabaseConfigurations(configurations), xml);

		// This text check depends on the marshaller naming the schema namespace prefix ns2. The
		// next check expects the codec as an attribute of the password element.
		assertTrue(xml.toString().contains(":databaseConfigurations xmlns:ns2=\"urn:xcnf:auth:properties:1.0\""),
				xml.toString());
		assertTrue(xml.toString().contains("<password codec=\"CIPHER_XCNF\">c2VjcmV0</password>"), xml.toString());

		// Reading with the declared type returns a JAXBElement whose value is the copy to compare.
		final JAXBElement<DatabaseConfigurations> read = context.createUnmarshaller()
				.unmarshal(new StreamSource(new StringReader(xml.toString())), DatabaseConfigurations.class);
		// Every field set above is compared, so any field lost in the round trip fails here.
		final DatabaseConfiguration copy = read.getValue().getDatabaseConfiguration().get(0);
		assertEquals("seldator", copy.getAppName());
		assertEquals("org.h2.Driver", copy.getJdbcDriverClassName());
		assertEquals("jdbc:h2:mem:gwdb", copy.getJdbcUrl());
		assertEquals("SA", copy.getDbUser().getUserName());
		assertEquals("c2VjcmV0", copy.getDbUser().getPassword().getValue());
		assertEquals(Codec.CIPHER_XCNF, copy.getDbUser().getPassword().getCodec());
		assertEquals("maxActive", copy.getProperties().getProperty().get(0).getName());
		assertEquals("8", copy.getProperties().getProperty().get(0).getValue());
	}

}
