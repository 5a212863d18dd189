/**
 * Places this package's JAXB types in the urn:xcnf:auth:properties:1.0 namespace.
 */
@XmlSchema(namespace = "urn:xcnf:auth:properties:1.0")
package xcnf.auth.properties._1;

import jakarta.xml.bind.annotation.XmlSchema;
