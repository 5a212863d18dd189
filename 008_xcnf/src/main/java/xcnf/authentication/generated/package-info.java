/**
 * Sets urn:xcnf:auth:1.0 as the XML namespace for this package's bindings.
 */
@XmlSchema(namespace = "urn:xcnf:auth:1.0")
package xcnf.authentication.generated;

import jakarta.xml.bind.annotation.XmlSchema;
