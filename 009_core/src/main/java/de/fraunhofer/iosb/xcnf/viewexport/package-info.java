/**
 * The JAXB types of the XDE file (XCNF data exchange): one file per view, holding the view's
 * metadata (links to the files of its detail views, the exported columns) and its rows.
 * <pre>
 * &lt;viewExport xmlns="http://vendor.example/XCNF/ViewExport" version="1.0"&gt;
 *   &lt;view viewName="V"&gt;
 *     &lt;viewMetadata&gt;
 *       &lt;links&gt;&lt;link xlink:href="D.xml#D" xlink:type="simple"/&gt;&lt;/links&gt;
 *       &lt;columnMetadata&gt;&lt;column name="A"/&gt;&lt;/columnMetadata&gt;
 *     &lt;/viewMetadata&gt;
 *     &lt;viewData&gt;&lt;row&gt;&lt;data&gt;&lt;column name="A"&gt;1&lt;/column&gt;&lt;/data&gt;&lt;/row&gt;&lt;/viewData&gt;
 *   &lt;/view&gt;
 * &lt;/viewExport&gt;
 * </pre>
 */
@XmlSchema(namespace = ObjectFactory.NAMESPACE, elementFormDefault = XmlNsForm.QUALIFIED)
package de.fraunhofer.iosb.xcnf.viewexport;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
