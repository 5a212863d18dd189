package xcnf.core.context;

import javax.sql.DataSource;

/**
 * Data source a {@link ViewContext} reads its content through (queries of view models, keylists
 * and single values). Its connections see the open transaction of the context's
 * {@link XCNFDataSource}.
 */
public interface XCNFContentDataSource extends DataSource {
}
