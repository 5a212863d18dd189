/*
 * Binds a model element with no attributes or children; the builder's model visit simply returns
 * null.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="ModelType")
public class ModelType {

    public ModelType() {
        super();
    }
}
