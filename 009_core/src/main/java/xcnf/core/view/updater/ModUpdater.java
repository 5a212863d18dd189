/*
 * Keeps a master row's modification user, date and/or counter current when a detail view linked to
 * it changes. updateBeforeStore only notes whether the model had changes. If it did,
 * updateAfterStore resolves the master columns and writes the values to each affected master row
 * through the satellite link. Which values are kept, and in which columns, comes from the
 * configured fields or from a parameter string read by parseParams. The counter is the current
 * number of detail rows for that master, counted by a query derived from the detail view's own
 * query.
 */
package xcnf.core.view.updater;

import com.google.common.base.Strings;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.sql.SQLException;
import java.time.Instant;
import java.util.Date;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.SqlSplitter;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.SatelliteLink;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Updater, welcher bei Änderungen den Benutzer, das Änderungsdatum und/oder den
 * Änderungszähler führt.
 * 
 * 
 */
public class ModUpdater extends ConfigurableUpdaterAdapter {

  private static enum ModColumn {
    USR,
    DATE,
    COUNT,
  }

  /**
   * Positions of the three values in the parallel column-index and value arrays passed to
   * storeSetValue.
   */
  private final static int USR = ModColumn.USR.ordinal();
  private final static int DATE = ModColumn.DATE.ordinal();
  private final static int COUNT = ModColumn.COUNT.ordinal();

  private String modUsr = "MOD_BENUTZER_NR";
  private String modDate = "MOD_DATUM";
  @ConfigurableField(editor = EditorString.class, optional = true, label = "Mod count column", description = "The column name of the column to store teh mod count")
  @EditorString.EdOptsString()
  private String modCount;
  /**
   * Set by updateBeforeStore and read by updateAfterStore, so both must run in that order on the
   * same instance.
   */
  private boolean update;

  @ConfigurableField(editor = EditorBoolean.class, optional = true, description = "Update mod user (MOD_BENUTZER_NR)")
  @EditorBoolean.EdOptsBool()
  private boolean isModUsr;
  @ConfigurableField(editor = EditorBoolean.class, optional = true, description = "Update mod date (MOD_DATUM)")
  @EditorBoolean.EdOptsBool()
  private boolean isModDate;
  @ConfigurableField(editor = EditorBoolean.class, optional = true, description = "Update modification count")
  @EditorBoolean.EdOptsBool()
  private boolean isModCount;

  @Override
  public void parseParams(String params) {
    // All three flags are reset, so only options named in the string stay active; column names not
    // given keep their previous values.
    isModUsr = isModDate = isModCount = false;
    StringTokenizer st = new StringTokenizer(params);
    // The first token is skipped unread. Example 'X $b $d CHANGED_AT $n CNT': $b sees $d and hands
    // it back as lookahead, $d takes CHANGED_AT, and $n takes CNT. All three flags end up true,
    // and the user column stays MOD_BENUTZER_NR.
    st.nextToken(); // skip the first token
    String token = null;
    // token holds a lookahead option returned by a parse helper, so the loop goes on while one is
    // pending even after the tokenizer is exhausted.
    while (st.hasMoreTokens() || token != null) {
      if (token == null) token = st.nextToken();
      if (token.charAt(0) != '$')
        throw new IllegalArgumentException("$ erwartet");
      // Only the second character picks the option, so $b, $Benutzer and $bx all mean the same.
      switch (token.charAt(1)) {
        case 'b': // $Benutzer
          token = parseBenutzer(st);
          break;
        case 'd': // $Datum
          token = parseDatum(st);
          break;
        case 'n': // $count
          token = null;
          isModCount = true;
          modCount = st.nextToken();
          break;
        default:
          throw new IllegalArgumentException();
      }
    }
  }

  /**
   * Enables the date column and takes the next token as its name unless it is another option. That
   * option is returned to parseParams as lookahead. Returns null when the name was consumed or no
   * tokens remain.
   */
  private String parseDatum(StringTokenizer st) {
    String token;
    isModDate = true;
    if (st.hasMoreTokens()) {
      token = st.nextToken();
      if (token.charAt(0) == '$') {
        return token;
      } else {
        modDate = token;
        token = null;
      }
    } else {
      token = null;
    }
    return token;
  }

  /**
   * Same rules as parseDatum, applied to the user column.
   */
  private String parseBenutzer(StringTokenizer st) {
    String token;
    isModUsr = true;
    if (st.hasMoreTokens()) {
      token = st.nextToken();
      if (token.charAt(0) == '$') {
        return token;
      } else {
        modUsr = token;
        token = null;
      }
    } else {
      token = null;
    }
    return token;
  }

  @Override
  public void updateBeforeStore(ViewModel model) throws UpdaterException {
    update = model.isModified();
  }

  /**
   * Looks the name up in the master's base model, then the same name with a TOP_ prefix. Returns
   * -1 if neither exists, unless silent is false, in which case it throws.
   */
  private static int findMasterColumnIndex(ViewSatellite parent, String columnName, boolean silent)
          throws UpdaterException {
    ViewModel baseModel = parent.getMasterBaseModel();
    int columnIndex = baseModel.findColumn(columnName);
    if (columnIndex == -1) {
      columnIndex = baseModel.findColumn("TOP_" + columnName);
      if (!silent && columnIndex == -1) {
        throw new UpdaterException("can't find master column " + columnName
                                   + " or " + "TOP_" + columnName, true);
      }
    }
    return columnIndex;
  }

  @Override
  public void updateAfterStore(ViewModel model) throws UpdaterException {
    // Nothing is written when the store had no changes or the model has no satellite link to a
    // master.
    if (!update) return;
    try {
      ViewSatellite parent = model.getSatellite();
      if (parent == null) return;
      int[] baseRowIndizes = parent.getBaseRowIndizes();
      if (baseRowIndizes.length == 0) return;
      int[] valueIndices = new int[3];
      valueIndices[USR] = isModUsr ? findMasterColumnIndex(parent, modUsr, true) : -1;
      // If any enabled column is missing in the master, the whole update is skipped without
      // writing the remaining values.
      if (isModUsr && valueIndices[USR] == -1) return;
      valueIndices[DATE] = isModDate ? findMasterColumnIndex(parent, modDate, true) : -1;
      if (isModDate && valueIndices[DATE] == -1) return;
      valueIndices[COUNT] = isModCount ? findMasterColumnIndex(parent, modCount, true) : -1;
      if (isModCount && valueIndices[COUNT] == -1) return;
      // With several master rows, only those linked to changed or deleted detail rows are updated;
      // with one, link index 0 is updated directly.
      if (baseRowIndizes.length > 1) {
        updateMultipleAfter(model, valueIndices);
      } else {
        updateSingleAfter(parent, 0, valueIndices);
      }
    } catch(SQLException exc) {
      throw new UpdaterException(exc, true);
    }
  }

  protected void updateSingleAfter(ViewSatellite parent, int linkIndex, int[] valueIndices)
          throws UpdaterException, SQLException {
    // Slots for disabled values stay null and their column indices are -1.
    Object[] values = new Object[3];
    if (isModUsr) {
      values[USR] = ViewContexts.getUserIdFor(parent.getMasterBaseModel().getViewContext());
    }
    if (isModDate) {
      values[DATE] = Date.from(Instant.now());
    }
    if (isModCount) {
      values[COUNT] = getCount(parent, linkIndex);
    }
    parent.storeSetValue(linkIndex, valueIndices, values);
  }

  private static Integer getCount(ViewSatellite parent, int linkIndex)
          throws UpdaterException, SQLException {
    ViewModel detailModel = parent.getDetailModel();
    ViewDesc viewDesc = detailModel.getViewDesc();
    if (viewDesc == null) {
      throw new UpdaterException("no view desc", true);
    }
    SqlSplitter spl = new SqlSplitter();
    spl.parseSql(viewDesc.getQuery());
    spl.getSelect(true);
    String fromClause = spl.getFrom(false);
    // The select list is dropped, and a missing or blank where clause becomes 1=1, so the link
    // condition can always be appended with and. The result has the shape select count(*) from
    // <from> where (<where>) and ((<detail keys>) in (<master key literals>)).
    String whereClause = Strings.nullToEmpty(spl.getWhere(false)).trim();

    StringBuilder queryBuilder = new StringBuilder();
    queryBuilder.append("select count(*) from ")
            .append(fromClause)
            .append(" where ")
            .append(Strings.isNullOrEmpty(whereClause)
                            ? "1=1"
                            : "(" + whereClause + ")");

    getLinkSql(parent, linkIndex)
            .ifPresent(linkSql -> queryBuilder.append(" and ").append(linkSql));

    return SqlExecutor.selectSingleValue(detailModel.getViewContext().getDataSource(), queryBuilder.toString(), Integer.class);
  }

  /**
   * Builds a tuple condition comparing the detail's key-link columns with literals of the master
   * row's keys for the given link. Returns empty when there is no link, no link column or no
   * master link index; the count then covers the whole detail query.
   */
  private static Optional<String> getLinkSql(ViewSatellite parent, int linkIndex) {
    ViewModel detailModel = parent.getDetailModel();
    LinkDesc linkDesc = detailModel.getLinkDesc();
    if (linkDesc == null) {
      return Optional.empty();
    }
    LinkColumnDesc[] linkColumnDescs = linkDesc.linkColumn;
    if (linkColumnDescs.length == 0) {
      return Optional.empty();
    }
    parent.getBaseRowIndizes();
    int[] detailIndex = detailModel.getDetailIndex();

    StringBuilder result = new StringBuilder(128);
    result.append("((");
    // Only link columns flagged keyLink are used, on both sides, so both lists have the same
    // length and order.
    addMappedKeyColumnDescValuesToBuilder(
            linkColumnDescs,
            index -> ViewModels.qualifiedColumnNameOf(
                    detailModel,
                    detailIndex[index]),
            result);
    result.append(") in \n(");

    int[] masterLinkIndex = parent.getMasterLinkIndex();
    if (masterLinkIndex == null) {
      return Optional.empty();
    }
    // Keys come from the link entry at linkIndex and are turned into SQL literals by the master
    // column descriptors' storeValue.
    Object[] keys = parent.getKeys()[linkIndex];
    ViewModel masterModel = parent.getMasterBaseModel();

    addMappedKeyColumnDescValuesToBuilder(
            linkColumnDescs,
            index -> masterModel.getColumnDesc(masterLinkIndex[index]).storeValue(keys[masterLinkIndex[index]]),
            result);
    result.append("))");

    return Optional.of(result.toString());
  }

  private static void addMappedKeyColumnDescValuesToBuilder(LinkColumnDesc[] linkColumnDescs, IntFunction<String> mappingFunction, StringBuilder builderToAddTo) {
    builderToAddTo.append(IntStream.range(0, linkColumnDescs.length)
            .filter(index -> linkColumnDescs[index].keyLink)
            .mapToObj(mappingFunction)
            .collect(Collectors.joining(","))
    );
  }

  /**
   * Walks the rows before the insert base, skipping invalid ones. The satellite link marks the
   * master entry of each deleted row and of each row with any modified column. Each marked master
   * entry is then updated once, even if several detail rows point to it.
   */
  private void updateMultipleAfter(ViewModel model, int[] valueIndices) throws UpdaterException, SQLException {
    ViewSatellite parent = model.getSatellite();
    SatelliteLink satelliteLink = parent.createSatelliteLink();
    satelliteLink.setMasterIndex();
    boolean[] invalid = model.getInvalid();
    boolean[] deleted = model.getDeleted();
    boolean[][] modified = model.getModified();
    int insertBase = model.getInsertBase();
    Object[][] value = model.getData();
    int columns = model.getColumnCount();

    for (int row = 0; row < insertBase; row++) {
      if (!invalid[row]) {
        if (deleted[row]) {
          satelliteLink.findMasterLink(value[row]);
        } else {
          boolean[] rowModified = modified[row];
          if (IntStream.range(0, columns).anyMatch(column -> rowModified[column])) {
            satelliteLink.findMasterLink(value[row]);
          }
        }
      }
    }
    boolean[] foundIndex = satelliteLink.getFoundIndizes();
    for (int i = 0; i < foundIndex.length; i++) {
      if (foundIndex[i]) {
        updateSingleAfter(parent, i, valueIndices);
      }
    }
  }
}
