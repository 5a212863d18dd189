/*
 * Hook that changes a view's link descriptions. MARK_DELETED_LINK_NAME is the name given to links
 * marked as deleted.
 */
package xcnf.core.view.link;

public interface LinkDescModifier {
	
	String MARK_DELETED_LINK_NAME = "$deleted";

	void modifyLinkDescs(String viewName, LinkDesc[] linkDescs);

}
