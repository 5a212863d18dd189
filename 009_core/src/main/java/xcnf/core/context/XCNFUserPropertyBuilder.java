/*
 * Collects user context properties in a map under the keys "xcnf.application", "xcnf.dienststelle"
 * and "xcnf.access.profile". builder() creates an instance and seeds these entries from system
 * properties. The setters then overwrite single entries, and build() hands out that same map.
 */
package xcnf.core.context;

import com.google.common.base.MoreObjects;

import java.util.HashMap;
import java.util.Map;

import org.apache.tomcat.jdbc.pool.DataSourceFactory;

import xcnf.core.Configuration;

public final class XCNFUserPropertyBuilder extends DataSourceFactory implements Configuration {

  /**
   * Each setter writes under a fixed key, so calling one again replaces the earlier value.
   */
  private final Map<String, Object> properties = new HashMap<>();

  private XCNFUserPropertyBuilder() {
    // no external instances allowed!
  }

  private XCNFUserPropertyBuilder init() {
    // Integer.getInteger falls back to DEFAULT_APPLICATION when the system property is absent or
    // not a decodable number.
    application(Integer.getInteger("xcnf.application", DEFAULT_APPLICATION));
    // Unlike the application id, a non-numeric value here makes builder() throw
    // NumberFormatException; an absent property gives "999".
    dienststelle(Integer.valueOf(System.getProperty("xcnf.dienststelle", "999")));
    String accessProfile = System.getProperty("xcnf.access.profile");
    // Without the property, the map gets no access profile key at all.
    if (accessProfile != null) {
      accessProfile(accessProfile);
    }
    return this;
  }

  public static XCNFUserPropertyBuilder builder() {
    return new XCNFUserPropertyBuilder().init();
  }

  public XCNFUserPropertyBuilder application(int applicationId) {
    // Boxes the value and delegates, so every overload stores an Integer.
    return this.application(Integer.valueOf(applicationId));
  }

  public XCNFUserPropertyBuilder application(String applicationId) throws NumberFormatException {
    return this.application(Integer.valueOf(applicationId));
  }

  public XCNFUserPropertyBuilder application(Integer applicationId) {
    this.properties.put("xcnf.application", applicationId);
    return this;
  }

  public XCNFUserPropertyBuilder dienststelle(String dienstellenNr) throws NumberFormatException {
    return this.dienststelle(Integer.valueOf(dienstellenNr));
  }

  public XCNFUserPropertyBuilder dienststelle(Integer dienstellenNr) {
    this.properties.put("xcnf.dienststelle", dienstellenNr);
    return this;
  }

  public XCNFUserPropertyBuilder accessProfile(String accessProfile) {
    this.properties.put("xcnf.access.profile", accessProfile);
    return this;
  }

  /**
   * Returns the builder's own map, so later setter calls on this builder show up in it.
   */
  public Map<String, Object> build() {
    return this.properties;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("properties", properties).toString();
  }
}
