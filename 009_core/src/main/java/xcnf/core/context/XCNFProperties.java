package xcnf.core.context;

import java.util.Properties;

/**
 * The properties of a view context: login values (app, user, userid, password, dstid), the
 * current profiles (user.access.id, user.layout.id, layout, expertlevel, superuser) and
 * application values that queries and templates refer to as {@code ${name}}.
 */
public class XCNFProperties extends Properties {

    private static final long serialVersionUID = 1L;

    public XCNFProperties() {
        super();
    }

    /**
     * @param defaults the properties consulted for keys not set here.
     */
    public XCNFProperties(Properties defaults) {
        // Defaults are consulted by getProperty only; get and containsKey see just the keys set
        // here.
        super(defaults);
    }
}
