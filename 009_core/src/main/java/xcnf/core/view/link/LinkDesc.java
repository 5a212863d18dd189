/*
 * Describes one master-to-detail link, read from XCNF_LINK with its column pairs from
 * XCNF_LINK_COLUMN. makeLinkDescs runs two queries for a master view. The first maps each link row
 * through load. The second groups column rows by link name and attaches them as linkColumn arrays.
 * Later, either connect overload builds the LinkController named in linkController, connects and
 * starts it, and keeps it in linkControllers, which isEnabling then consults. Other views read the
 * parsed settings through the public fields and getters, and makeClone gives an unchecked way to
 * copy an instance.
 */
package xcnf.core.view.link;

import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.sql.DataSource;
import javax.swing.Action;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.JdbcUtils;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.SqlSave;
import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;

public final class LinkDesc extends SqlSave implements Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * The column order here must match the positional reads in load: adding or moving a column
	 * shifts every later index there.
	 */
	private static final String QUERY = "select LINK_NAME,DETAIL_VIEW,BUTTON_LABEL,PANE_POS,WHERE_TEMPLATE,CASCADE_COPY,CASCADE_DELETE,LINK_TYPE,DETAIL_TITLE,HAS_BUTTON,DEFAULT_LINK,SELECT_LINK,EXPORT_LINK,CONTEXT_MENU,DETAIL_MODIFIER,COLUMN_MODIFIER,FRAME_MODIFIER,SORT_LIST,LINK_CONTROLLER,TOOL_TIP,STATUS,LINK_PARAMS from XCNF_LINK";

	/**
	 * Filled only by the connect methods. It is transient, so a deserialized instance starts with
	 * no controllers and isEnabling returns false.
	 */
	private final transient List<LinkController> linkControllers = new ArrayList<>();

	/** Link name */
	public String linkName;

	/** View linked to */
	public String detailView;

	/**
	 * Raw LINK_PARAMS text. LinkForwardingDiscriminator parses it as its specification.
	 */
	private String linkParams;

	/** Label of button */
	public String buttonLabel;

	/** Tab-pane/pos of detail-view, otherwise -1 */
	public int panePos = -1;

	/** Description of relation between pane-detail */
	public String whereTemplate;

	/** When creating new record, copy data from master */
	public boolean cascadeCopy;

	/** When deleting, cascade delete detail, otherwise set to null */
	public boolean cascadeDelete;

	/** Type: 0=uninitialized, 1=simple field update, 2=show only (readonly), 3=show detail-record, n records, 4=insert record, 5=silent detail */
	public int linkType;

	/** Additional title of detail panel */
	public String detailTitle;

	/** True=add button to panel */
	public boolean hasButton;

	/** True=default link/button, can be triggered by keystroke */
	public boolean defaultLink;

	/** True=if detail rows are displayed, select them in master */
	public boolean selectLink;

	/** True=export to excel (0), to csv-file (1) */
	public boolean exportLink;

	/** True=link can be added to context-menu */
	public boolean contextMenu;

	/** Name of view modifier, class name of new ViewDesc */
	public String viewModifier;

	/** Name of column modifier, class name of new ColumnDesc[] */
	public String columnModifier;

	/**
	 * Name of frame modifier, class name of new ViewFrameDesc For link type insert to specify redirection to other detail-view (instead of master)
	 */
	public String frameModifier;

	/** Default sort columns, overwrites view setting. e.g. "21:asc, 17:desc" for columns 21, 17 */
	public String sortList;

	/** Controller, class name of a LinkController implementation followed by its parameters */
	public String linkController;

	/**
	 * Starts as an empty array, so a link with no XCNF_LINK_COLUMN rows ends up with a zero-length
	 * array rather than null.
	 */
	public LinkColumnDesc[] linkColumn = new LinkColumnDesc[0];

	/** Inverse direction for automatic links between master and detail */
	public boolean inverseLink;

	/** Specific value, -1=unknown; 3=hide-always,2=readonly always, 1=ignore new, 0=writable */
	public int type = -1;

	public String toolTip;

	/** Status: 0=shown, 1=hidden when nothing selected; default 0 */
	public int status;

	public transient ViewPanel linkedPanel;

	public transient boolean selectNegated;

	/**
	 * Returns the links of masterView ordered by PANE_POS, with their column pairs filled in. If
	 * no link rows match, the result is an empty array and the column query is skipped.
	 */
	public static LinkDesc[] makeLinkDescs(ViewContext ctx, String masterView) {
		var dataSource = ctx.getDataSource();
		// The filter is appended after QUERY, so the selected columns, and with them the positions
		// load relies on, stay unchanged.
		var sql = QUERY + " where MASTER_VIEW=? order by PANE_POS";
		var linkDescs = new MappingSqlQuery<LinkDesc>(dataSource, sql) {
			{
				// The single VARCHAR parameter is bound to masterView by execute.
				declareParameter(new SqlParameter(Types.VARCHAR));
			}

			@Override
			protected LinkDesc mapRow(ResultSet resultSet, int rowNum) throws SQLException {
				var result = new LinkDesc();
				result.load(resultSet);
				return result;
			}
		}.execute(masterView);
		// The returned list is ignored, because the LinkDesc objects in linkDescs are changed in
		// place.
		makeLinkDescsLinkColumns(dataSource, linkDescs, masterView);
		return linkDescs.toArray(LinkDesc[]::new);
	}

	private static List<LinkDesc> makeLinkDescsLinkColumns(DataSource dataSource, List<LinkDesc> linkDescs,
			String masterView) {
		if (!linkDescs.isEmpty()) {
			// The join keeps only column rows whose link exists for the same master view. All rows
			// of one link share its PANE_POS, so the ORDER BY sets no order among them.
			var sql = "select C.LINK_NAME,C.MASTER_COLUMN,C.DETAIL_COLUMN,C.KEY_LINK from XCNF_LINK_COLUMN C join XCNF_LINK L"
					+ " on C.MASTER_VIEW=L.MASTER_VIEW "
					+ " where C.MASTER_VIEW=? and C.LINK_NAME=L.LINK_NAME order by L.PANE_POS";
			var linkNameToLinkColumnDescMap = new HashMap<String, List<LinkColumnDesc>>();
			new MappingSqlQuery<Void>(dataSource, sql) {
				{
					declareParameter(new SqlParameter(Types.VARCHAR));
				}

				@Override
				protected Void mapRow(ResultSet resulSet, int rowNum) throws SQLException {
					var result = new LinkColumnDesc();
					var linkNameToMap = resulSet.getString(1);
					// The start index 2 points past LINK_NAME, which was read above as the
					// grouping key.
					result.load(2, resulSet);
					// Creates one list per link name on first sight and appends later rows in the
					// order they arrive.
					var resultList = linkNameToLinkColumnDescMap.computeIfAbsent(linkNameToMap, key -> new ArrayList<>());
					resultList.add(result);
					// Rows are collected into the map as a side effect, so the query's own result
					// list holds only nulls and is discarded.
					return null;
				}
			}.execute(masterView);
			setLinkDescsLinkColumns(linkDescs, linkNameToLinkColumnDescMap);
		}
		return linkDescs;
	}

	/**
	 * A link with no entry in the map keeps its current linkColumn value. For example, if the map
	 * holds only "L1", then "L2" keeps its empty array.
	 */
	private static List<LinkDesc> setLinkDescsLinkColumns(List<LinkDesc> linkDescs, Map<String, List<LinkColumnDesc>> linkNameToLinkColumnDescMap) {
		if (!linkNameToLinkColumnDescMap.isEmpty()) {
			for (var linkDesc : linkDescs) {
				final var linkColumnDescList = linkNameToLinkColumnDescMap.get(linkDesc.linkName);
				if (linkColumnDescList != null) {
					linkDesc.linkColumn = linkColumnDescList.toArray(LinkColumnDesc[]::new);
				}
			}
		}
		return linkDescs;
	}

	/** @deprecated use {@link LinkDescs#getOptionalLinkDesc(LinkDesc[], String)} */
	@Deprecated(since = "17.1", forRemoval = true)
	public static LinkDesc getByName(LinkDesc[] linkDescs, String linkName) {
		return LinkDescs.getOptionalLinkDesc(linkDescs, linkName).orElse(null);
	}

	private void load(ResultSet resulSet) throws SQLException {
		// JDBC column index, 1-based, advanced after each read in QUERY order.
		int start = 1;
		linkName = resulSet.getString(start++);
		detailView = resulSet.getString(start++);
		buttonLabel = resulSet.getString(start++);
		// getInt returns 0 for SQL NULL. The wasNull check leaves panePos at -1 for NULL but keeps
		// a stored 0.
		final var loadedPanePos = resulSet.getInt(start++);
		if (!resulSet.wasNull()) {
			panePos = loadedPanePos;
		}
		whereTemplate = resulSet.getString(start++);
		cascadeCopy = SqlTools.getXcnfEncodedBooleanFrom(resulSet, start++);
		cascadeDelete = SqlTools.getXcnfEncodedBooleanFrom(resulSet, start++);
		linkType = JdbcUtils.getInt(resulSet, 2, start++);
		detailTitle = resulSet.getString(start++);
		hasButton = SqlTools.getXcnfEncodedBooleanFrom(resulSet, start++);
		defaultLink = SqlTools.getXcnfEncodedBooleanFrom(resulSet, start++);
		selectLink = SqlTools.getXcnfEncodedBooleanFrom(resulSet, start++);
		exportLink = SqlTools.getXcnfEncodedBooleanFrom(resulSet, start++);
		contextMenu = SqlTools.getXcnfEncodedBooleanFrom(resulSet, start++);
		viewModifier = resulSet.getString(start++);
		columnModifier = resulSet.getString(start++);
		frameModifier = resulSet.getString(start++);
		sortList = resulSet.getString(start++);
		linkController = resulSet.getString(start++);
		toolTip = resulSet.getString(start++);
		status = JdbcUtils.getInt(resulSet, 0, start++);
		// The last column, number 22, is read without incrementing, since nothing follows it.
		linkParams = resulSet.getString(start);
	}

	public final String getLinkParams() {
		return linkParams;
	}

	/**
	 * Does nothing when no controller class is configured. Otherwise the controller is bound to
	 * the panel and action before start, then kept so isEnabling can reach it.
	 */
	public void connect(ViewPanel controllingViewPanel, Action action) {
		final var linkControllerInstance = newLinkController(controllingViewPanel.getViewContext());
		if (linkControllerInstance != null) {
			linkControllerInstance.connect(controllingViewPanel, this, action);
			linkControllerInstance.start();
			this.linkControllers.add(linkControllerInstance);
		}
	}

	/**
	 * Same sequence as the Action variant, but the controller is bound to a tab of the tabbed pane
	 * at the given index.
	 */
	public void connect(final ViewPanel controllingViewPanel, TabbedPane pane, int index) {
		final var linkControllerInstance = newLinkController(controllingViewPanel.getViewContext());
		if (linkControllerInstance != null) {
			linkControllerInstance.connect(controllingViewPanel, this, pane, index);
			linkControllerInstance.start();
			this.linkControllers.add(linkControllerInstance);
		}
	}

	private LinkController newLinkController(ViewContext ctx) {
		if (this.linkController == null) {
			return null;
		}
		try {
			// The first whitespace-separated token is the class name, and the full text, class
			// name included, goes to parseParams. For "a.B x y" the class is "a.B". Text made only
			// of whitespace leaves no token, so next() throws NoSuchElementException.
			var linkControllerClassName = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(this.linkController).iterator().next();
			final var linkControllerInstance = ViewContexts.newInstanceOf(ctx, linkControllerClassName, LinkController.class);
			linkControllerInstance.parseParams(this.linkController);
			return linkControllerInstance;
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			// Reflection failures are rethrown unchecked, with the configured text included in the
			// message.
			throw new IllegalStateException("can't create ILinkConroller: " + this.linkController, e);
		}
	}

	public boolean isEnabling() {
		// Only the first connected controller decides. With none connected, the result is false.
		return !this.linkControllers.isEmpty() && this.linkControllers.get(0).isEnabling();
	}

	public boolean isCascadeCopyEnabled() {
		return this.cascadeCopy;
	}

	public String getLinkName() {
		return this.linkName;
	}

	public Optional<String> getViewModifier() {
		// An empty string is treated like null and gives an empty Optional.
		return Optional.ofNullable(Strings.emptyToNull(this.viewModifier));
	}

	public Optional<String> getColumnModifier() {
		return Optional.ofNullable(Strings.emptyToNull(this.columnModifier));
	}

	/**
	 * Turns the checked exception of clone into an unchecked one. The class implements Cloneable,
	 * so that exception is not expected.
	 */
	public LinkDesc makeClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException failure) {
			throw new IllegalStateException("This should never happen!", failure);
		}
	}

	@Override
	protected LinkDesc clone() throws CloneNotSupportedException {
		return (LinkDesc) super.clone();
	}

	@Override
	public String toString() {
		// Only the name and the detail view are printed, enough to identify a link in logs.
		return MoreObjects.toStringHelper(this).add("linkName", this.linkName).add("detailView", this.detailView).toString();
	}

}
