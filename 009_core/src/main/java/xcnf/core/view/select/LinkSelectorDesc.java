package xcnf.core.view.select;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import java.util.List;
import java.util.stream.Stream;

import xcnf.core.parser.SqlSplitter;
import xcnf.core.util.Utilities;
import xcnf.core.view.AccessDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.ViewQuery;

/**
 * A selector restricting the rows of a master model to those linked to rows of a detail model
 * that match the detail model's select criteria. The generated condition has the form
 * <code>(master keys) [not] in (select detail keys from ... where ...)</code>.
 */
public final class LinkSelectorDesc extends SelectorDesc {

	private static final long serialVersionUID = 1L;
	private static final String TABLE_ALIAS = "X_X_X";

	private final ViewModel myMasterModel;
	private final LinkDesc myLinkDesc;
	private final ViewModel myDetailModel;

	/**
	 * @param masterModel the view model containing the master data
	 * @param linkDesc the link descriptor
	 * @param detailModel the view model containing the detail data
	 */
	public LinkSelectorDesc(ViewModel masterModel, LinkDesc linkDesc, ViewModel detailModel) {
		myMasterModel = masterModel;
		myLinkDesc = linkDesc;
		myDetailModel = detailModel;
	}

	/**
	 * Enabling is passed on to every column, selector and link selector of the detail model;
	 * without a link or detail model nothing changes.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (myLinkDesc == null || myDetailModel == null) {
			return;
		}
		AbstractColumnDesc[] columnDescs = myDetailModel.getAllColumnDescs();
		for (AbstractColumnDesc columnDesc : columnDescs) {
			columnDesc.setEnabled(enabled);
		}
		for (SelectorDesc selectorDesc : myDetailModel.getAllSelectorDescs()) {
			selectorDesc.setEnabled(enabled);
		}
		List<SelectorDesc> linkSelectorDescs = myDetailModel.getLinkSelectorDescs();
		if (null == linkSelectorDescs) {
			return;
		}

		for (SelectorDesc linkSelectorDesc : linkSelectorDescs) {
			linkSelectorDesc.setEnabled(enabled);
		}
	}

	/**
	 * Enabled as soon as any detail column, selector or link selector is enabled, so the link only
	 * restricts master rows when the detail has criteria.
	 */
	@Override
	public boolean isEnabled() {
		if (myLinkDesc == null || myDetailModel == null) {
			return false;
		}
		AbstractColumnDesc[] columnDescs = myDetailModel.getAllColumnDescs();
		if (Stream.of(columnDescs).anyMatch(EditDesc::isEnabled)) {
			return true;
		}
		if (Stream.of(myDetailModel.getAllSelectorDescs()).anyMatch(EditDesc::isEnabled)) {
			return true;
		}
		List<SelectorDesc> linkSelectorDescs = myDetailModel.getLinkSelectorDescs();
		return linkSelectorDescs != null && linkSelectorDescs.stream().anyMatch(dec -> dec.isEnabled());
	}

	@Override
	public Condition getCondition() {
		// Without a link or detail model the condition is empty and restricts nothing.
		if (myLinkDesc == null || myDetailModel == null) {
			return Condition.of();
		}

		// link type 9: the detail model's own where term is used
		if (myLinkDesc.linkType == 9) {
			return myDetailModel.buildWhereUsr(null, false);
		} else {
			LinkColumnDesc[] lcd = myLinkDesc.linkColumn;
			// With no link columns the master primary key is matched instead, see getXSQL.
			if (lcd.length == 0) {
				return getXSQL();
			}
			// Master: @k1,k2
			// Detail: select k1,k3 from dt
			// means: @k1 in (select k1 from dt)

			// generate code for '@k1,k2'
			ViewQuery query = myDetailModel.getSelectQuery(false);
			String select = query.getSQL();
			SqlSplitter sqlSplitter = new SqlSplitter();
			sqlSplitter.parseSql(select);
			StringBuilder buf = new StringBuilder();
			buf.append('(');
			int count = 0;
			// Only key links take part. Master and detail columns are listed in the same order, so
			// tuple positions on both sides of "in" correspond.
			for (LinkColumnDesc element : lcd) {
				if (element.keyLink == false) {
					continue;
				}
				String masterColumn = element.masterColumn;
				int masterColumnIndex = myMasterModel.findColumn(masterColumn);
				AbstractColumnDesc masterColumnDesc = myMasterModel.getColumnDesc(masterColumnIndex);
				if (count++ > 0) {
					buf.append(',');
				}
				// The database column name wins over the view column name; a column without a
				// table synonym is written unqualified.
				appendColumnName(buf, masterColumnDesc.tableSyn, masterColumnDesc.dbColumn == null ? masterColumnDesc.columnName : masterColumnDesc.dbColumn);
			}
			// A WITH part of the detail query is placed inside the subselect, e.g. "(m.k1) not in
			// (with ...\nselect d.k1 from ...)".
			buf.append(") ").append(myLinkDesc.selectNegated ? "not" : "").append(" in (").append(sqlSplitter.getWith().orElse(""));
			buf.append("\nselect ");

			// generate code for 'k1'
			count = 0;
			for (LinkColumnDesc element : lcd) {
				if (element.keyLink == false) {
					continue;
				}
				String detailColumn = element.detailColumn;
				int detailColumnIndex = myDetailModel.findColumn(detailColumn);
				AbstractColumnDesc detailColumnDesc = myDetailModel.getColumnDesc(detailColumnIndex);
				if (count++ != 0) {
					buf.append(',');
				}
				appendColumnName(buf, detailColumnDesc.tableSyn, detailColumnDesc.dbColumn == null ? detailColumnDesc.columnName : detailColumnDesc.dbColumn);
			}
			sqlSplitter.getSelect(true);
			buf.append(" from ");
			buf.append(sqlSplitter.getFrom(false));

			String whereClause = sqlSplitter.getWhere(false);
			if (!whereClause.isEmpty()) {
				// When a where template follows, the detail where clause is put in parentheses so
				// its OR terms don't bind to the appended "and".
				buf.append(" where ").append(myLinkDesc.whereTemplate == null ? whereClause : "(" + whereClause + ")");
			}
			if (myLinkDesc.whereTemplate != null) {
				buf.append(whereClause.isEmpty() ? " where " : " and ");
				// Master columns in the template keep their own table synonyms, so they refer to
				// the outer master query.
				appendSelectLink(buf, myLinkDesc.whereTemplate, '@', myMasterModel, false);
			}
			buf.append(')');
			// The bindings of the detail query are passed on, since its where clause keeps their
			// placeholders.
			return Condition.of(buf.toString(), query.getBindings().toArray());
		}
	}

	/**
	 * Matches the primary key of the master's first access desc against the same columns of the
	 * master table joined into the detail query under TABLE_ALIAS. E.g. key id of table T gives
	 * "(m.id) in (select X_X_X.id from T X_X_X,<detail from> where ...)".
	 */
	private Condition getXSQL() {
		AccessDesc[] accessDesc = myMasterModel.getAccessDescs();
		int[] pkIndex = accessDesc[0].getPkIndex();
		String dbTable = accessDesc[0].getDbTable();
		ViewQuery query = myDetailModel.getSelectQuery(true);
		String select = query.getSQL();
		SqlSplitter sqlSplitter = new SqlSplitter();
		sqlSplitter.parseSql(select);
		StringBuilder buf = new StringBuilder();
		buf.append('(');
		for (int k = 0; k < pkIndex.length; k++) {
			if (k > 0) {
				buf.append(',');
			}
			AbstractColumnDesc columnDesc = myMasterModel.getColumnDesc(pkIndex[k]);
			String column = columnDesc.dbColumn == null ? columnDesc.columnName : columnDesc.dbColumn;
			appendColumnName(buf, columnDesc.tableSyn, column);
		}
		buf.append(") ").append(myLinkDesc.selectNegated ? "not" : "").append(" in (select ");

		sqlSplitter.getSelect(true);
		for (int k = 0; k < pkIndex.length; k++) {
			if (k > 0) {
				buf.append(',');
			}
			AbstractColumnDesc columnDesc = myMasterModel.getColumnDesc(pkIndex[k]);
			String column = columnDesc.dbColumn == null ? columnDesc.columnName : columnDesc.dbColumn;
			appendColumnName(buf, TABLE_ALIAS, column);
		}
		buf.append(" from ");
		// The master table becomes an extra FROM entry; only the where template relates it to the
		// detail tables.
		buf.append(dbTable).append(' ').append(TABLE_ALIAS).append(',');
		buf.append(sqlSplitter.getFrom(false));

		String whereClause = sqlSplitter.getWhere(false);
		if (!whereClause.isEmpty()) {
			buf.append(" where ").append(myLinkDesc.whereTemplate == null ? whereClause : "(" + whereClause + ")");
		}
		if (myLinkDesc.whereTemplate != null) {
			buf.append(whereClause.isEmpty() ? " where " : " and ");
			// Template columns are qualified with TABLE_ALIAS here, so they refer to the master
			// table inside the subselect.
			appendSelectLink(buf, myLinkDesc.whereTemplate, '@', myMasterModel, true);
		}
		buf.append(')');
		return Condition.of(buf.toString(), query.getBindings().toArray());
	}

	/**
	 * Replaces column names prefixed with the escape character by the qualified database column names of the model.
	 * Column names that can't be found are replaced by "null".
	 * @param result the result buffer
	 * @param template the source string with column names prefixed with a defined escape char, e.g. <tt>'Part ' @pe_group S</tt>
	 * @param escape the place holder escape character, e.g. '@'
	 * @param model the model to be searched for column names located in the template
	 * @param select true to qualify the columns with the table alias of the sub select,
	 * 			otherwise false to qualify them with the table synonym of the column
	 * @return the resulting buffer
	 */
	private static StringBuilder appendSelectLink(StringBuilder result, String template, char escape, ViewModel model, boolean select) {
		int index;
		String rest = template;
		// Each escape char starts an identifier whose length getIdLength gives; the text after it
		// is scanned again. E.g. "'Part ' @pe_group S" becomes "'Part ' " plus the qualified
		// pe_group column plus " S".
		while ((index = rest.indexOf(escape)) != -1) {
			result.append(rest.substring(0, index));
			String identifier = rest.substring(index + 1);
			int length = Utilities.getIdLength(identifier);
			identifier = rest.substring(index + 1, index + length + 1);
			String val = null;
			int columnIndex = model.findColumn(identifier);
			if (columnIndex != -1) {
				AbstractColumnDesc columnDesc = model.getColumnDesc(columnIndex);
				appendColumnName(result, select ? TABLE_ALIAS : columnDesc.tableSyn, columnDesc.dbColumn == null ? columnDesc.columnName : columnDesc.dbColumn);
			} else {
				result.append(val);
			}
			rest = rest.substring(index + length + 1);
		}
		return result.append(rest);
	}

	/**
	 * @param builder the builder to append to
	 * @param tableAlias the table alias to use
	 * @param columnName the name of the column
	 * @return the builder, for chaining
	 */
	private static StringBuilder appendColumnName(StringBuilder builder, String tableAlias, String columnName) {
		// A null or empty alias leaves the name unqualified: ("", "id") gives "id", ("m", "id")
		// gives "m.id".
		return (Strings.isNullOrEmpty(tableAlias) ? builder : builder.append(tableAlias).append('.')).append(columnName);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("linkDesc", myLinkDesc)
				.addValue("...").toString() + "@" + Integer.toHexString(hashCode());
	}

}
