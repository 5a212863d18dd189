/*
 * Builds and drives the selection-criteria dialog for one view. The centre shows either a tabbed
 * pane of SelectPanel instances, a single SelectPanel, or an empty JPanel; a table tab comes first
 * when the grid model has rows. Unlinked panels also get an options strip of mask items at the
 * bottom. All panes share one SimpleSelectModel, and its table events lead to reload and to
 * update, which colours active tabs and notifies the parent dialog panel. Criteria are read from
 * and written to a CriteriaSaveModel that setContext generates per context number. Linked detail
 * views start as TmpLinkSelectPane placeholders and are turned into nested dialog panels only when
 * selected or when stored criteria exist for them.
 */
package xcnf.core.view.select;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.awt.Cursors;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.parser.XmlIn;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModel;
import xcnf.core.view.ViewNameModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.pane.CnfMaskPane;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.form.pane.GeneralCnfMaskPane;
import xcnf.core.view.form.pane.LinkPane;
import xcnf.core.view.form.pane.LinkSelectPane;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.form.pane.SelectPanel;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.CnfView;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Listens as ChangeListener for tab switches of its own tabbed pane, and as TableModelListener for
 * changes in the shared select model.
 */
public final class SimpleSelectDialogPanel
      extends JPanel
      implements SelectDialogPanel, ChangeListener, TableModelListener {

	private static final long serialVersionUID = 1L;

   private static final Logger logger = LoggerFactory
         .getLogger(SimpleSelectDialogPanel.class);

   /**
    * Suffixes that getTabName appends to tab titles for pane type 1 (plus) and type 2 (minus);
    * switchTabName swaps one for the other.
    */
   private static final String PLUS_TAG = " + ";
   private static final String MINUS_TAG = " - ";
   private static final String TABLE_TAB_NAME = "Tabelle";
   private static final String MASK_TAB_NAME = "Maske";

   /**
    * The table pane sits at index 0 whenever startTabs is 1; MASK_TAB_INDEX is the slot
    * rebuildUnnamedMaskPane uses for the former lone pane.
    */
   private static final int TABLE_TAB_INDEX = 0;
   private static final int MASK_TAB_INDEX = 1;

   /**
    * Static, so one modifier applies to every instance; when set, setContext and doSave use the
    * modified name to read and write criteria rows.
    */
   public static ViewNameModifier viewNameModifier = null;

   private SimpleSelectModel mySelectModel;
   /**
    * While myComp is a JTabbedPane, entry i is the pane shown in tab i; rebuild and the extend and
    * reduce helpers keep the two aligned.
    */
   private SelectPanel[] mySelectPanes;
   /**
    * Central component: a JTabbedPane, a single SelectPanel, or a plain JPanel when there is
    * nothing to show.
    */
   private Component myComp;
   private MouseAdapter myMouseListener;
   private final String myViewName;
   private final ViewModel myModel;
   private final CnfView myCnfView;
   private final CnfView myCnfSelect;
   ViewPanel myViewPanel;
   /**
    * -1 means no context has been set; save then skips persistence and savePanels does nothing.
    */
   private long myContext = -1;
   /**
    * Stays null until setContext is called with a context that differs from the current one.
    */
   private CriteriaSaveModel myCsm;
   private boolean myModified;
   /**
    * True when any pane reports active criteria; recomputed by update.
    */
   private boolean isOn;
   private final SelectDialogPanel myParent;
   /**
    * Also the offset of the first configured pane in mySelectPanes.
    */
   private int startTabs; // 0 or 1 if tableSelectPane exists
   /**
    * Set only by makeGridbagPane, so it stays null for linked panels.
    */
   private MaskItem[] myMaskItem;
   /**
    * Like myMaskItem, created only for unlinked panels.
    */
   private ViewDescModel myVdm;
   private final boolean isLinked;
   private JPanel myBottomPanel;
   private boolean myEditable;
   /**
    * Records whether getDialogLayout found and parsed a stored size.
    */
   private boolean layoutExist;
   /**
    * Last tab index a mouse release landed on; a ctrl release on that same tab toggles its plus or
    * minus state.
    */
   private int myPreviousTab;

   public SimpleSelectDialogPanel(SimpleViewPanel viewPanel,
                                  CnfView cnfView, CnfView cnfSelect,
                                  boolean linked, boolean editable,
                                  SelectDialogPanel parent,
                                  String columns) {
      myViewPanel = viewPanel;
      myModel = viewPanel.getViewModel();
      myViewName = myModel.getViewDesc()
            .getViewName();
      myCnfView = cnfView;
      myCnfSelect = cnfSelect;
      isLinked = linked;
      myEditable = editable;
      myParent = parent;
      // Runs after every final field is assigned, because building the panes reads the view panel,
      // editability, link flag and parent.
      init(columns);
   }

   public final long getContext() {
      return myContext;
   }

   @Override
   public boolean setContext(long context, boolean mustLoad) {
      if (myContext != context) {
         myContext = context;
         String viewName = myViewPanel.getViewName();
         if (viewNameModifier != null) {
            viewName = viewNameModifier.modifyViewName(viewName);
         }
         // Single quotes in the view name are doubled before being placed in the SQL literal, so a
         // name O'X is written as 'O''X'.
         myCsm = (CriteriaSaveModel) ViewModelGenerator.generator(
               myViewPanel.getViewContext())
               .viewName("XCNF_SELECT_CRITERIA")
               .andWhere("CONTEXT_NR=" + context)
               .andWhere("VIEW_NAME='" + String.valueOf(viewName).replace("'", "''") + "'")
               .generateViewModel();
         // Nested dialog panels come from resolved placeholders; they get the same context number,
         // but loading is left to this panel.
         for (SelectPanel element : mySelectPanes) {
            if (element != null) {
               SelectDialogPanel dialogPane = element.getDialogPanel();
               if (dialogPane != null) {
                  dialogPane.setContext(context, false);
               }
            }
         }
      }
      return (mustLoad && load());
   }

   /**
    * Passes mustBuild false, so the detail panel is built only when checkBuild finds enabled
    * criteria for the link's detail view or its descendants. It returns false when nothing was
    * built. Otherwise it swaps the built panel into the tab, loads it, and refreshes the title
    * suffix.
    */
   private boolean resolveTmpLinkSelectPane(int paneIndex) {
      JPanel panel = (JPanel) resolveTmpPane(paneIndex, false);
      if (panel == null) {
         return false;
      }

      boolean res = false;
      JTabbedPane tabbedPane = (JTabbedPane) myComp;
      tabbedPane.setComponentAt(paneIndex, panel);
      // The result is true only when loading reports that criteria were applied.
      if (mySelectPanes[paneIndex].load(myCsm)) {
         res = true;
      }
      String tabName = tabbedPane.getTitleAt(paneIndex);
      // getTabName strips any old suffix first, so repeated resolves never stack suffixes on the
      // title.
      tabName = getTabName(tabName, mySelectPanes[paneIndex].getType());
      tabbedPane.setTitleAt(paneIndex, tabName);
      return res;
   }

   @Override
   public boolean load() {
      mySelectModel.enableEvents(false);
      boolean res = false;
      int i = 0;
      try {
         for (; i < mySelectPanes.length; i++) {
            // Placeholders receive the current context before the unbuilt check, whether or not
            // they are resolved in this pass.
            if (mySelectPanes[i] instanceof TmpLinkSelectPane) {
               ((TmpLinkSelectPane) mySelectPanes[i]).setContext(myContext);
            }

            if ((mySelectPanes[i] instanceof TmpLinkSelectPane) &&
                ((TmpLinkSelectPane) mySelectPanes[i]).isUnbuild()) {
               // Uses |= so a later pane that loads nothing cannot clear a true result from an
               // earlier pane.
               res |= resolveTmpLinkSelectPane(i);
            }
            else if (mySelectPanes[i].load(myCsm)) {
               res = true;
            }
         }

         // Mask items exist only for unlinked panels; after they load their criteria, the options
         // model's modified state is reset.
         if (myMaskItem != null) {
            Arrays.stream(myMaskItem).forEach(maskItem -> {
               maskItem.loadCriteria(myCsm);
            });
            myVdm.resetModified();
         }
         // update recomputes tab highlighting and isOn before the select model confirms the loaded
         // state.
         update();
         mySelectModel.confirm();
         return res;
      }
      finally {
         mySelectModel.enableEvents(true);
      }
   }

   /**
    * Writes the name directly into every column and selector descriptor of the shared view model.
    * doSave sets the modified name here before saving and then puts the original name back.
    */
   private void updateViewName(String viewNameToSet) {
      AbstractColumnDesc[] cds = myModel.getAllColumnDescs();
      for (int k = 0; k < cds.length; k++) {
         cds[k].viewName = viewNameToSet;
      }
      SelectorDesc[] sds = myModel.getAllSelectorDescs();
      for (int k = 0; k < sds.length; k++) {
         sds[k].viewName = viewNameToSet;
      }
   }

   /**
    * Each pane writes into the criteria model under the possibly modified view name, then the mask
    * items write, and then the model saves in one call. Checked failures from save come back as
    * IllegalStateException.
    */
   private void doSave() {
      String viewName = viewNameModifier == null
              ? myViewName
              : viewNameModifier.modifyViewName(myViewName);
      if (!viewName.equals(myViewName)) {
         updateViewName(viewName);
      }
      for (SelectPanel selectPane : mySelectPanes) {
         selectPane.save(myCsm, viewName, myContext);
      }
      if (myMaskItem != null) {
         for (MaskItem element : myMaskItem) {
            element.saveCriteria(myCsm, myContext);
         }
      }
      try {
         myCsm.save(true);
      } catch (Exception exc) {
         throw new IllegalStateException(exc);
      }
      if (!viewName.equals(myViewName)) {
         updateViewName(myViewName);
      }
   }

   @Override
   public void save() {
      // Without a context nothing is persisted, but the select model and options model are still
      // confirmed.
      if (myContext != -1) {
         doSave();
      }
      mySelectModel.confirm();
      if (myVdm != null) {
         myVdm.confirm();
      }
   }

   @Override
   public void restore() {
      // Restores every pane first and then the shared select model.
      for (SelectPanel selectPane : mySelectPanes) {
         selectPane.restore();
      }
      mySelectModel.restore();
   }

   @Override
   public void saveLastValues() {
      // The shared model stores its values before each pane does.
      mySelectModel.saveLastValues();
      for (SelectPanel selectPane : mySelectPanes) {
         selectPane.saveLastValues();
      }
   }

   /**
    * Writes into the criteria model like doSave, but uses the unmodified view name and never calls
    * myCsm.save itself.
    */
   public void savePanels() {
      if (myContext == -1) {
         return;
      }
      for (SelectPanel selectPane : mySelectPanes) {
         selectPane.save(myCsm, myViewName, myContext);
      }
      if (myMaskItem != null) {
         for (MaskItem element : myMaskItem) {
            element.saveCriteria(myCsm, myContext);
         }
      }
   }

   @Override
   public void select() {
      myViewPanel.saveSelection();
      myViewPanel.clearSelection();
      myViewPanel.select();
      myViewPanel.restoreSelection();
   }

   /**
    * Package-private passthroughs for combining selections, delegated to the view panel.
    */
   void addSelect() {
      myViewPanel.addSelect();
   }

   void intersectSelect() {
      myViewPanel.intersectSelect();
   }

   void diffSelect() {
      myViewPanel.diffSelect();
   }

   /**
    * Adds, replaces or removes the table tab depending on whether the grid
    * model has rows.
    */

   public void rebuild() {
      // The mouse listener is detached from the old central component before it may be replaced;
      // addTabbedPaneListener at the end attaches a fresh one to whatever myComp is then.
      removeTabbedPaneListener();
      ViewModel gridModel = myCnfView.getGridModel();
      gridModel.setExpanded(false);
      if (myComp instanceof JTabbedPane) {
         rebuildTabbedPane(gridModel);
      }
      else if (gridModel.getRowCount() > 0) {
         if (myComp instanceof SelectPanel) {
            if (myComp instanceof TableSelectPane) {
               mySelectPanes[TABLE_TAB_INDEX] = createTablePane();
               remove(myComp);
               myComp = (Component) mySelectPanes[TABLE_TAB_INDEX];
               add(myComp, BorderLayout.CENTER);
            }
            else {
               rebuildUnnamedMaskPane();
            }
         }
         else {
            rebuildEmptyPanel();
         }
      }
      else {
         // Without tabs and without grid rows, only a lone table pane is affected: it is swapped
         // for an empty JPanel.
         if (myComp instanceof TableSelectPane) {
            rebuildTableSelectPane();
         }
      }
      addTabbedPaneListener();
   }

   private void rebuildTableSelectPane() {
      remove(myComp);
      myComp = new JPanel(new BorderLayout());
      add(myComp, BorderLayout.CENTER);
   }

   /**
    * With grid rows, a missing table tab is inserted at index 0, or an existing one is replaced in
    * place. Without rows, an existing table tab is removed.
    */
   private void rebuildTabbedPane(ViewModel gridModel) {
      if (gridModel.getRowCount() > 0) {
         if (startTabs == 0) {
            extendTabbedPane();
         }
         else {
            JTabbedPane tabbedPane = (JTabbedPane) myComp;
            mySelectPanes[TABLE_TAB_INDEX] = createTablePane();
            tabbedPane.setComponentAt(TABLE_TAB_INDEX,
                    (Component) mySelectPanes[TABLE_TAB_INDEX]);
         }
      }
      else {
         if (startTabs != 0) {
            reduceTabbedPane();
         }
      }
   }

   /**
    * The former single pane moves to index 1 under the title "Maske". reduceTabbedPane looks for
    * that exact title to collapse back to a single pane.
    */
   private void rebuildUnnamedMaskPane() {
      SelectPanel[] selectPane = mySelectPanes;
      mySelectPanes = new SelectPanel[] {
            createTablePane(), selectPane[TABLE_TAB_INDEX]};
      startTabs = 1;
      remove(myComp);
      JTabbedPane tabbedPane = new JTabbedPane();
      // init attached the change listener only when it built a tabbed pane, so this new one needs
      // it here.
      tabbedPane.addChangeListener(this);
      tabbedPane.add(TABLE_TAB_NAME,
              (Component) mySelectPanes[TABLE_TAB_INDEX]);
      tabbedPane.add(MASK_TAB_NAME,
              (Component) mySelectPanes[MASK_TAB_INDEX]);
      myComp = tabbedPane;
      add(myComp, BorderLayout.CENTER);
   }

   /**
    * Discards the previous pane array and leaves the table pane as the only entry.
    */
   private void rebuildEmptyPanel() {
      mySelectPanes = new SelectPanel[1];
      mySelectPanes[0] = createTablePane();
      remove(myComp);
      myComp = (Component) mySelectPanes[0];
      add(myComp, BorderLayout.CENTER);
   }

   /**
    * Wiring order matters: the dialog panel and select model are set before build, and reload
    * fills the freshly built pane.
    */
   private SelectPanel createTablePane() {
      SelectPanel pane = new TableSelectPane(myModel);
      pane.setDialogPanel(this);
      pane.setSelectModel(mySelectModel);
      pane.build();
      pane.reload();
      return pane;
   }

   /**
    * Titles are captured before removeAll because removing tabs drops them. Every pane then moves
    * up one index behind the new table tab; for example, tabs [A, B] become [Tabelle, A, B].
    */
   private void extendTabbedPane() {
      JTabbedPane tabbedPane = (JTabbedPane) myComp;
      SelectPanel[] selectPane = mySelectPanes;
      String[] name = new String[selectPane.length];
      for (int i = 0; i < selectPane.length; i++) {
         name[i] = tabbedPane.getTitleAt(i);
      }
      mySelectPanes = new SelectPanel[selectPane.length + 1];
      tabbedPane.removeAll();
      mySelectPanes[0] = createTablePane();
      tabbedPane.add(TABLE_TAB_NAME,
              (Component) mySelectPanes[TABLE_TAB_INDEX]);
      for (int i = 1; i < mySelectPanes.length; i++) {
         mySelectPanes[i] = selectPane[i - 1];
         tabbedPane.add(name[i - 1], (Component) mySelectPanes[i]);
      }
      startTabs = 1;
   }

   /**
    * The table pane at index 0 is dropped and every other pane shifts down one index, with titles
    * captured before removeAll.
    */
   private void reduceTabbedPane() {
      removeTabbedPaneListener();
      JTabbedPane tabbedPane = (JTabbedPane) myComp;
      SelectPanel[] selectPane = mySelectPanes;
      String[] name = new String[selectPane.length - 1];
      for (int i = 1; i < selectPane.length; i++) {
         name[i - 1] = tabbedPane.getTitleAt(i);
      }
      mySelectPanes = new SelectPanel[selectPane.length - 1];
      tabbedPane.removeAll();
      for (int i = 0; i < mySelectPanes.length; i++) {
         mySelectPanes[i] = selectPane[i + 1];
      }
      // When exactly one pane remains and its title is exactly "Maske", the tabbed pane is
      // discarded and that pane is shown alone. This is the layout rebuildUnnamedMaskPane created.
      // A suffixed title such as "Maske + " does not match, so the tabs stay.
      if ((name.length == 1) &&
          ((MASK_TAB_NAME.equals(name[0])))) {
         // The change listener goes with the discarded tabbed pane, so stateChanged never sees a
         // myComp that is not a tabbed pane.
         tabbedPane.removeChangeListener(this);
         remove(tabbedPane);
         myComp = (Component) mySelectPanes[0];
         add(myComp, BorderLayout.CENTER);
      }
      else {
         for (int i = 0; i < mySelectPanes.length; i++) {
            tabbedPane.add(name[i], (Component) mySelectPanes[i]);
         }
      }
      startTabs = 0;
   }

   /**
    * Die Auswahlmaske wird hier aufgebaut. Die Initalisierung von einigen
    * Feldern und Parametern
    */

   private void init(String columns) {
      setLayout(new BorderLayout());
      // This panel listens to the shared select model so that edits reach tableChanged.
      mySelectModel = new SimpleSelectModel(myViewPanel.getViewModel());
      mySelectModel.setEditable(myEditable);
      mySelectModel.addTableModelListener(this);

      // A columns string yields a single list pane without tabs; otherwise the tabs come from the
      // configured tab models.
      myComp = columns != null ? buildPanel(columns) : buildPanel();
      addTabbedPaneListener();
      add(myComp, BorderLayout.CENTER);

      // Linked panels get no options strip, so myVdm and myMaskItem stay null for them.
      if (!isLinked) {
         myBottomPanel = new JPanel(new BorderLayout());
         myBottomPanel.setFocusCycleRoot(true);
         // Making the bottom panel a focus cycle root with its own policy keeps keyboard traversal
         // inside the option fields.
         myBottomPanel.setFocusTraversalPolicy(new XFocusPolicy());
         myBottomPanel.add(makeGridbagPane(), BorderLayout.NORTH);
         add(myBottomPanel, BorderLayout.SOUTH);
      }
      // The layout is read after the panes are built; it sets the preferred size only, as width at
      // index 0 and height at index 1.
      int[] layout = getDialogLayout();
      setPreferredSize(new Dimension(layout[0], layout[1]));
      // stateChanged casts myComp to JTabbedPane, so the listener is attached only when a tabbed
      // pane was built.
      if (myComp instanceof JTabbedPane) {
         ((JTabbedPane) myComp).addChangeListener(this);
      }
      update();
   }

   /**
    * Null becomes an empty string. One trailing suffix is stripped, then type 1 appends " + ",
    * type 2 appends " - ", and any other type adds nothing. For example, "Adresse + " with type 2
    * gives "Adresse - ".
    */
   private static String getTabName(String name, int type) {
      String tabName = Strings.nullToEmpty(name);
      if (tabName.endsWith(PLUS_TAG)) {
         tabName = tabName.substring(0, tabName.length() - PLUS_TAG.length());
      }
      else if (tabName.endsWith(MINUS_TAG)) {
         tabName = tabName.substring(0, tabName.length() - MINUS_TAG.length());
      }

      switch (type) {
      case 1:
         tabName += PLUS_TAG;
         break;
      case 2:
         tabName += MINUS_TAG;
         break;
      default:
      }
      return tabName;
   }

   /**
    * Unlike getTabName it needs a non-null name; titles without a suffix come back unchanged.
    */
   private static String switchTabName(String name) {
      if (name.endsWith(PLUS_TAG)) {
         return name.substring(0, name.length() - PLUS_TAG.length()) + MINUS_TAG;
      }
      else if (name.endsWith(MINUS_TAG)) {
         return name.substring(0, name.length() - MINUS_TAG.length()) + PLUS_TAG;
      }
      return name;
   }

   /**
    * Reads the stored 'select' parameter for the view, preferring the layout profile over profile
    * 0 through the descending order and rownum=1. The value is expected as
    * <w>width</w><h>height</h>. A parse error is logged at debug level and the defaults are used;
    * an SQL error is rethrown unchecked.
    */
   private int[] getDialogLayout() {
      int[] res = new int[2];
      ViewDesc viewDesc = myViewPanel.getViewDesc();
      try {
         String sql = "select coalesce(value,'*') from(select value from xcnf_parameter " +
                 "where profile_nr in (?,0) and view_name=? and " +
                 "context='0' and name='select' order by profile_nr desc) " +
                 "where rownum=1";
         ViewContext ctx = myViewPanel.getViewContext();
         String xml = SqlExecutor.selectOptionalValue(ctx.getDataSource(),
                 sql, String.class,
                 ViewContexts.getLayoutProfileFor(ctx),
                 viewDesc.getViewName()).orElse(null);
         // Any row found counts as a stored layout until parsing proves otherwise.
         layoutExist = (xml != null);
         if (layoutExist) {
            XmlIn xmlIn = new XmlIn(xml);
            String tag = xmlIn.nextStartTag();
            if (!"w".equals(tag)) {
               throw new ParseException("unexpected tag: " + tag, xmlIn.getPosition());
            }
            // The height tag is read right after the width's end tag, so the order w then h is
            // required.
            res[0] = Integer.parseInt(xmlIn.readContents());
            xmlIn.nextEndTag();
            tag = xmlIn.nextStartTag();
            if (!"h".equals(tag)) {
               throw new ParseException("unexpected tag: " + tag, xmlIn.getPosition());
            }
            res[1] = Integer.parseInt(xmlIn.readContents());
         }
      } catch (ParseException exc) {
         logger.debug("", exc);
         layoutExist = false;
      } catch (SQLException exc) {
         throw new IllegalStateException(exc);
      }
      // Defaults come from the view description with floors of 350 by 250; for example, XWidth 200
      // and YBottom 400 give 350 by 400.
      if (!layoutExist) {
         res[0] = viewDesc.getXWidth();
         if (res[0] < 350) {
            res[0] = 350;
         }
         res[1] = viewDesc.getYBottom();
         if (res[1] < 250) {
            res[1] = 250;
         }
      }
      return res;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      try {
         Cursors.setCursor(Cursor.WAIT_CURSOR, this, true);
         JTabbedPane tabbedPane = (JTabbedPane) myComp;
         int tabIndex = tabbedPane.getSelectedIndex();
         if (tabIndex == -1 ||
             !EditorControl.stopEditing()) {
            return;
         }
         // A still-unbuilt placeholder is always built here (mustBuild true) and swapped in. An
         // already built pane is reloaded, and a general config pane with a general mask data
         // panel also gets the placeholders inside its mask resolved.
         if (mySelectPanes[tabIndex] instanceof TmpLinkSelectPane &&
             ((TmpLinkSelectPane) mySelectPanes[tabIndex]).isUnbuild()) {
            tabbedPane.setComponentAt(tabIndex, (JPanel) resolveTmpPane(tabIndex, true));
            // Before the first context change there is no criteria model to load from.
            if (myCsm != null) {
               mySelectPanes[tabIndex].load(myCsm);
            }
         }
         else {
            mySelectPanes[tabIndex].reload();
            if (mySelectPanes[tabIndex] instanceof GeneralCnfSelectPane) {
               GeneralCnfSelectPane selectPane = (GeneralCnfSelectPane) mySelectPanes[tabIndex];
               if (selectPane.getDataPanel() instanceof GeneralCnfMaskPane) {
                  GeneralCnfMaskPane dataPanel = (GeneralCnfMaskPane) selectPane.getDataPanel();
                  resolveTmpPanes(dataPanel);
               }
            }
         }
      } finally {
         Cursors.setCursor(Cursor.DEFAULT_CURSOR, this, false);
      }
   }

   /**
    * Only unbuilt placeholders are handled; each gets its newly built dialog panel through
    * rebuild.
    */
   private void resolveTmpPanes(GeneralCnfMaskPane maskPane) {
      List<SelectPanel> selectPanes = maskPane.getSelectPanel();
      for (SelectPanel selectPane : selectPanes) {
         if (selectPane instanceof TmpLinkSelectPane) {
            TmpLinkSelectPane tmpPane = (TmpLinkSelectPane) selectPane;
            if (tmpPane.isUnbuild()) {
               SelectDialogPanel sdp = resolveTmpPane(tmpPane, true);
               tmpPane.rebuild((JPanel) sdp);
            }
         }
      }
   }

   private SelectDialogPanel resolveTmpPane(int tabIndex, boolean mustBuild) {
      TmpLinkSelectPane tmp = (TmpLinkSelectPane) mySelectPanes[tabIndex];
      return resolveTmpPane(tmp, mustBuild);
   }

   /**
    * Looks up the link descriptor by the placeholder's link name. Without mustBuild it returns
    * null unless checkBuild finds criteria for the detail view. Otherwise it creates an empty
    * detail panel and takes its select dialog panel with this as parent, so hierarchy checks and
    * update calls reach upward. It wires that panel into the placeholder and registers a link
    * selector on the master view model.
    */
   private SelectDialogPanel resolveTmpPane(TmpLinkSelectPane tmp, boolean mustBuild) {
      String linkName = tmp.getLinkName();
      LinkDesc linkDesc = LinkDescs.getLinkDesc(myViewPanel, linkName);
      if (!mustBuild &&
          !checkBuild(linkDesc.detailView, myViewPanel.getViewDesc().getViewName())) {
         return null;
      }
      ViewPanel detailViewPanel = myViewPanel.makeEmptyDetailPanel(linkDesc);
      SelectDialogPanel selectDialogPanel = detailViewPanel.getSelectDialogPanel(true, myEditable, this);
      tmp.setPanel(selectDialogPanel);
      tmp.setLinkDesc(linkDesc);
      // The new panel computes its own on state before the link selector is registered.
      selectDialogPanel.update();
      ViewModel masterModel = myViewPanel.getViewModel();
      SelectorDesc selectorDesc = new LinkSelectorDesc(masterModel, linkDesc,
              detailViewPanel.getViewModel());
      masterModel.addLinkSelectorDesc(selectorDesc);
      return selectDialogPanel;
   }

   /*
    *
    * check if current master entry has a detail with non empty selection criteria
    *
    */

   private boolean checkBuild(String viewName, String parentViewName) {
      // Starts the recursion with the parent as the only path entry. The list must be mutable
      // because the recursive checkBuild adds and removes names.
      return checkBuild(viewName, Lists.newArrayList(parentViewName));
   }

   /**
    * Returns true at once when enabled criteria rows exist for this view and context. Otherwise it
    * walks this view's link descriptors and recurses into select-enabled details that are neither
    * on the current path nor unviewable. The view name is pushed before the loop and popped on
    * every exit, so sibling branches see an unchanged path; in a cycle A to B to A, the second A
    * is skipped.
    */
   private boolean checkBuild(String viewName, List<String> parents) {
      ViewContext viewContext = myViewPanel.getViewContext();
      try {
         String sql = "select count(*) from xcnf_select_criteria " +
                 "where view_name=? and context_nr=? and is_enabled is not null";
         Integer count = SqlExecutor.selectSingleValue(viewContext,
                 sql, Integer.class, viewName, myContext);
         if (count > 0) {
            return true;
         }
      } catch (SQLException failure) {
         throw new IllegalStateException(failure);
      }
      ViewDesc viewDesc = myViewPanel.getViewDesc();
      // The link masks and modifier come from this panel's view description, even when the link
      // descriptors are cloned for a deeper view.
      LinkDesc[] linkDescs = viewContext.getInstance(ViewCache.class)
              .makeLinkDescsClone(viewName,
                      viewDesc.getLinkMask(viewContext),
                      viewDesc.getLinkDescModifier());
      if (linkDescs == null ||
          linkDescs.length == 0) {
         return false;
      }
      parents.add(viewName);
      for (LinkDesc linkDesc : linkDescs) {
         if (!isInHierarchie(linkDesc.detailView, parents) &&
             linkDesc.selectLink &&
             checkBuild(linkDesc.detailView, parents)) {
            parents.remove(viewName);
            return true;
         }
      }
      parents.remove(viewName);
      return false;
   }

   /**
    * Tab order is table (when the grid has rows), then select-model panes, then mask tabs, then
    * link panes, and the array is sized to fit all of them. Without grid rows, no tabbed pane is
    * made when there are no tabs, or when the only tab is a single blank-named mask tab and there
    * are no select or link panes. For example, one mask named " " alone is shown as the single
    * pane at index 0.
    */
   private Component buildPanel() {
      ViewModel viewModel = myCnfView.getTabModel();
      int size = viewModel.getRowCount();
      boolean hasEmptyTab = false;
      if (size == 1) {
         String name = ViewModels.getValueAt(viewModel, 0, "MASK_PANE", String.class);
         if (" ".equals(name)) {
            hasEmptyTab = true;
         }
      }

      int selectSize = myCnfSelect.getTabModel()
            .getRowCount();
      int linkSize = getLinkSize();
      Optional<JTabbedPane> tabbedPane = Optional.empty();
      ViewModel gridModel = myCnfView.getGridModel();
      if (gridModel.getRowCount() == 0) {
         startTabs = 0;
         if ((!hasEmptyTab || (selectSize + linkSize != 0)) &&
             (size + selectSize + linkSize != 0)) {
            tabbedPane = Optional.of(new JTabbedPane());
         }
      }
      else {
         startTabs = 1;
         if ((size + selectSize + linkSize) > 0) {
            tabbedPane = Optional.of(new JTabbedPane());
         }
      }

      // getLinkSize counts links with the same isInHierarchie test that makes makeLinkSelectPane
      // return null, so the link slots line up with the panes actually created.
      mySelectPanes = new SelectPanel[startTabs + size + selectSize + linkSize];

      if (startTabs == 1) {
         // This table pane is built but not reloaded; only the initially selected pane is reloaded
         // below.
         mySelectPanes[0] = new TableSelectPane(myModel);
         mySelectPanes[0].setDialogPanel(this);
         mySelectPanes[0].setSelectModel(mySelectModel);
         mySelectPanes[0].build();
         mySelectPanes[0].setEditable(myEditable);
         tabbedPane.ifPresent(pane -> {
            pane.add(TABLE_TAB_NAME, (Component) mySelectPanes[TABLE_TAB_INDEX]);
         });
      }

      // Defaults to the first pane; when several rows are ON_TOP, the last one processed wins.
      int selectedIndex = 0;
      // build select panes
      if (selectSize > 0) {
         ViewModel selectModel = myCnfSelect.getTabModel();
         for (int i = 0; i < selectSize; i++) {
            int columns = ViewModels.getValueAt(selectModel, i, "PANE_COLUMNS", Integer.class);
            String name = ViewModels.getValueAt(selectModel, i, "MASK_PANE", String.class);
            Boolean onTop = ViewModels.getValueAt(selectModel, i, "ON_TOP", Boolean.class);
            int currentTabIndex = startTabs + i;
            if (onTop) {
               selectedIndex = currentTabIndex;
            }
            SelectPanel selectPane;
            // With a positive column count, a PANE_TYPE picks a custom pane and no type means a
            // template pane. A count of zero or less builds a selector pane from the criteria name
            // in the mask model.
            if (columns > 0) {
               String type = ViewModels.getValueAt(selectModel, i, "PANE_TYPE", String.class);
               if (type != null) {
                  selectPane = makeOtherPane(selectModel, i, columns);
               }
               else {
                  selectPane = new TemplateSelectPane(myModel, name, columns);
               }
            }
            else {
               selectPane = makePane(myModel, myCnfSelect.getMaskModel(i));
            }
            selectPane.setDialogPanel(this);
            selectPane.setSelectModel(mySelectModel);
            selectPane.build();
            selectPane.setEditable(myEditable);
            String tabName = getTabName(name, selectPane.getType());
            if (tabbedPane.isPresent()) {
               tabbedPane.get().add(tabName, (Component) selectPane);
            }
            mySelectPanes[currentTabIndex] = selectPane;
         }
      }
      // build tabs
      for (int i = 0; i < size; i++) {
         // For mask tabs the rule is reversed: zero columns means a custom or empty pane, any
         // other count a mask pane with that many columns.
         int columns = ViewModels.getValueAt(viewModel, i, "PANE_COLUMNS", Integer.class);
         String name = ViewModels.getValueAt(viewModel, i, "MASK_PANE", String.class);
         Boolean onTop = ViewModels.getValueAt(viewModel, i, "ON_TOP", Boolean.class);
         int currentTabIndex = startTabs + selectSize + i;
         if (onTop) {
            selectedIndex = currentTabIndex;
         }
         if (columns == 0) {
            mySelectPanes[currentTabIndex] = makeOtherPane(viewModel, i, columns);
         }
         else {
            mySelectPanes[currentTabIndex] = new MaskSelectPane(myModel, name, columns);
         }
         mySelectPanes[currentTabIndex].setDialogPanel(this);
         mySelectPanes[currentTabIndex].setSelectModel(mySelectModel);
         mySelectPanes[currentTabIndex].build();
         mySelectPanes[currentTabIndex].setEditable(myEditable);
         if (tabbedPane.isPresent()) {
            // Only the first mask tab with a blank name is titled "Maske".
            if ((i == 0) &&
                (" ".equals(name))) {
               name = MASK_TAB_NAME;
            }
            String tabName = getTabName(name, mySelectPanes[currentTabIndex].getType());
            tabbedPane.get().add(tabName, (Component) mySelectPanes[currentTabIndex]);
         }
         // Placeholders keep their column count for when they are built later.
         if (mySelectPanes[currentTabIndex] instanceof TmpLinkSelectPane) {
            ((TmpLinkSelectPane) mySelectPanes[currentTabIndex]).setColumns(columns);
         }
      }
      if (linkSize > 0) {
         LinkDesc[] linkDescs = myViewPanel.getLinkDescs();
         int count = 0;
         for (LinkDesc linkDesc : linkDescs) {
            if (linkDesc.selectLink) {
               SelectPanel selectPane = makeLinkSelectPane(linkDesc);
               if (selectPane != null) {
                  // The index uses the count of panes actually created, not the descriptor
                  // position, so skipped links leave no gaps.
                  int tabIndex = startTabs + size + selectSize + count;
                  String tabName = getTabName(linkDesc.buttonLabel, selectPane.getType());
                  if (tabbedPane.isPresent()) {
                     tabbedPane.get().add(tabName, (Component) selectPane);
                  }
                  mySelectPanes[tabIndex] = selectPane;
                  count++;
               }
            }
         }
      }
      // An unbuilt placeholder that starts selected is built immediately, but only when tabs
      // exist; then only that pane is reloaded.
      if (mySelectPanes.length > 0) {
         if (tabbedPane.isPresent() &&
             (mySelectPanes[selectedIndex] instanceof TmpLinkSelectPane) &&
             ((TmpLinkSelectPane) mySelectPanes[selectedIndex]).isUnbuild()) {
            tabbedPane.get().setComponentAt(selectedIndex, (JPanel) resolveTmpPane(selectedIndex, true));
         }
         mySelectPanes[selectedIndex].reload();
      }

      if (tabbedPane.isPresent()) {
         tabbedPane.get().setSelectedIndex(selectedIndex);
         return tabbedPane.get();
      }
      else if (mySelectPanes.length > 0) {
         return (Component) mySelectPanes[0];
      }
      // Reached only when there are no panes at all; mySelectPanes is then empty.
      return new JPanel();
   }

   /**
    * Used when explicit columns are given: exactly one list pane and no tabs.
    */
   private Component buildPanel(String columns) {
      mySelectPanes = new SelectPanel[1];
      mySelectPanes[0] = new ListSelectPane(myModel, columns);
      mySelectPanes[0].setDialogPanel(this);
      mySelectPanes[0].setSelectModel(mySelectModel);
      mySelectPanes[0].build();
      mySelectPanes[0].setEditable(myEditable);
      mySelectPanes[0].reload();
      return (Component) mySelectPanes[0];
   }

   @Override
   public SelectPanel makeLinkSelectPane(LinkDesc linkDesc) {
      if (isInHierarchie(linkDesc.detailView)) {
         return null;
      }
      SelectPanel selectPane = makeSelPane(myModel, linkDesc.linkName, null);
      selectPane.setDialogPanel(this);
      selectPane.setSelectModel(mySelectModel);
      selectPane.build();
      return selectPane;
   }

   /**
    * Counts select-enabled links whose detail view passes the same hierarchy test
    * makeLinkSelectPane uses.
    */
   private int getLinkSize() {
      int count = 0;
      LinkDesc[] linkDescs = myViewPanel.getLinkDescs();
      for (LinkDesc linkDesc : linkDescs) {
         if (linkDesc.selectLink) {
            if (!isInHierarchie(linkDesc.detailView)) {
               count++;
            }
         }
      }
      return count;
   }

   /**
    * Does nothing before the first listener exists or without a central component.
    */
   private void removeTabbedPaneListener() {
      if (myMouseListener != null &&
          myComp != null) {
         myComp.removeMouseListener(myMouseListener);
      }
   }

   private void addTabbedPaneListener() {
      // A new adapter is created on each call and replaces the field. A release first tries to
      // stop editing and aborts if that fails. On a tabbed pane, a ctrl release on the tab that
      // the previous release also hit toggles the title suffix and the pane's type. For example,
      // with tab 2 already selected, ctrl-clicking it turns "X + " into "X - "; a ctrl release
      // that lands on a different tab only records it.
      myMouseListener = new MouseAdapter() {
         @Override
         public void mouseReleased(MouseEvent event) {
            if (!EditorControl.stopEditing()) {
               return;
            }
            myComp.requestFocus();
            EditorControl.notifyListeners(false);
            if (myComp instanceof JTabbedPane) {
               JTabbedPane tabbedPane = (JTabbedPane) myComp;
               int tabIndex = tabbedPane.getSelectedIndex();
               if (tabIndex == myPreviousTab &&
                   event.isControlDown()) {
                  String name = tabbedPane.getTitleAt(tabIndex);
                  tabbedPane.setTitleAt(tabIndex, switchTabName(name));
                  mySelectPanes[tabIndex].switchType();
               }
               myPreviousTab = tabIndex;
            }
         }
      };
      myComp.addMouseListener(myMouseListener);
   }


   /**
    * The class name is resolved reflectively through the view context; reflection failures are
    * rethrown unchecked.
    */
   private MaskPane createMaskPane(String type) {
      try {
         return ViewContexts.newInstanceOf(getViewPanel().getViewContext(),
                 type, MaskPane.class);
      } catch (InstantiationException | IllegalAccessException |
              ClassNotFoundException exc) {
         throw new IllegalStateException(exc);
      }
   }

   /**
    * Dispatches on PANE_TYPE. No type gives an empty pane; the GeneralSelectPane class name gives
    * that pane with parameters and display columns. Any other name is instantiated as a mask pane
    * and chosen by kind: config mask, plain link pane, or data panel, with anything else giving an
    * empty pane. The returned panes are not built here; buildPanel builds them.
    */
   private SelectPanel makeOtherPane(ViewModel tabModel, int row, int columns) {
      String type = ViewModels.getValueAt(tabModel, row, "PANE_TYPE",
              String.class);
      if (type == null) {
         return new EmptySelectPane();
      }

      else if (GeneralSelectPane.class.getName()
            .equals(type)) {
         String params = ViewModels.getValueAt(tabModel, row, "PANE_PARAMS",
                 String.class);
         SelectPanel selectPane = new GeneralSelectPane(
               myViewPanel.getViewModel());
         selectPane.setDialogPanel(this);
         selectPane.setSelectModel(mySelectModel);
         selectPane.parseParams(params);
         selectPane.setDisplayColumns(columns);
         return selectPane;
      }

      MaskPane maskPane = createMaskPane(type);

      if (maskPane instanceof CnfMaskPane) {
         String params = ViewModels.getValueAt(tabModel, row, "PANE_PARAMS", String.class);
         String label = ViewModels.getValueAt(tabModel, row, "MASK_PANE", String.class);
         SelectPanel selectPane = new CnfSelectPane(myModel, label);
         selectPane.setDialogPanel(this);
         selectPane.setSelectModel(mySelectModel);
         selectPane.parseParams(params);
         return selectPane;
      }

      if (maskPane instanceof LinkPane &&
          !(maskPane instanceof LinkSelectPane)) {
         String params = ViewModels.getValueAt(tabModel, row, "PANE_PARAMS", String.class);
         // Parameters are split on whitespace as "linkName [critName]". A missing or ":" second
         // token gives a placeholder, so "ADDR :" yields a link placeholder while "ADDR CITY"
         // yields the CITY selector pane.
         StringTokenizer tokenizer = new StringTokenizer(params);
         String linkName = tokenizer.nextToken();
         String critName = null;
         if (tokenizer.hasMoreTokens()) {
            critName = tokenizer.nextToken();
            if (":".equals(critName)) {
               critName = null;
            }
         }
         return makeSelPane(myModel, linkName, critName);
      }
      // Data panels need the view panel before they are wrapped.
      maskPane.setViewPanel(getViewPanel());
      if (maskPane instanceof DataPanel) {
         DataPanel dataPanel = (DataPanel) maskPane;
         String params = ViewModels.getValueAt(tabModel, row, "PANE_PARAMS", String.class);
         SelectPanel selectPane = new GeneralCnfSelectPane(
                 this,
                 myModel,
                 dataPanel
         );
         selectPane.setDialogPanel(this);
         selectPane.setSelectModel(mySelectModel);
         selectPane.parseParams(params);
         return selectPane;

      }
      return new EmptySelectPane();
   }

   private SelectPanel makePane(ViewModel model, ViewModel columnModel) {
      // The criteria name is read through the mask model's first row mapped back to its base
      // model.
      int baseRow = columnModel.getBaseRow(0);
      ViewModel baseModel = columnModel.getBaseModel();
      String name = ViewModels.getValueAt(baseModel, baseRow, "CRITERIA_NAME", String.class);
      return makeSelPane(model, null, name);
   }

   /**
    * Create select panel displaying detail by link or selector name
    */

   private SelectPanel makeSelPane(ViewModel model,
                                   String linkName, String critName) {
      // Without a criteria name the result is always an unbuilt placeholder that takes the link
      // name as its parameters.
      if (critName == null) { // LinkPane
         TmpLinkSelectPane selectPane = new TmpLinkSelectPane();
         selectPane.parseParams(linkName);
         return selectPane;
      }
      // The named selector must exist and declare a pane type, or an IllegalArgumentException is
      // thrown. The pane class is then instantiated reflectively with the view model and given the
      // selector's parameters; the link name is not used on this path.
      SelectorDesc selectorDesc =
              SelectorDesc.getByName(model.getAllSelectorDescs(), critName);
      if (selectorDesc == null ||
          selectorDesc.getPaneType() == null) {
         throw new IllegalArgumentException(critName + " is not a user defined selector");
      }
      try {
         SelectPanel selectPane = ViewContexts.newInstanceOf(getViewPanel()
                         .getViewContext(),
                 selectorDesc.getPaneType(), SelectPanel.class,
                 myViewPanel.getViewModel());
         String params = selectorDesc.getPaneParams();
         selectPane.parseParams(params);
         return selectPane;
      } catch (ClassNotFoundException | InstantiationException |
              IllegalAccessException exc) {
         throw new IllegalStateException(exc);
      }
   }

   @Override
   public void tableChanged(TableModelEvent event) {
      // With tabs, only the selected pane reloads and the modified flag follows the select model;
      // a single pane just reloads. Both cases end with update.
      if (myComp instanceof JTabbedPane) {
         JTabbedPane tabbedPane = (JTabbedPane) myComp;
         int current = tabbedPane.getSelectedIndex();
         mySelectPanes[current].reload();
         setModified(mySelectModel.isModified());
      }
      else if (myComp instanceof SelectPanel) {
         SelectPanel selectPane = (SelectPanel) myComp;
         selectPane.reload();
      }
      update();
   }

   // als property-modified mit oldVal:Boolean newVal:Boolean
   private void setModified(boolean modified) {
      // A property change fires only when the value actually flips.
      boolean oldModified = myModified;
      if (oldModified != modified) {
         myModified = modified;
         firePropertyChange("modified", oldModified, modified);
      }
   }

   @Override
   public ViewPanel getViewPanel() {
      return myViewPanel;
   }

   @Override
   public SelectModel getSelectModel() {
      return mySelectModel;
   }

   @Override
   public void reload() {
      // Every pane is reloaded, then the highlights are recomputed.
      for (SelectPanel element : mySelectPanes) {
         element.reload();
      }
      update();
   }

   @Override
   public void update() {
      // With tabs, each tab turns red when its pane has active criteria, and isOn is the OR over
      // all panes. With a single pane, isOn is whether any pane is on. With an empty JPanel, isOn
      // keeps its old value and the parent is not told. Otherwise the parent's update carries the
      // change up the chain of nested panels.
      if (myComp instanceof JTabbedPane) {
         JTabbedPane tabbedPane = (JTabbedPane) myComp;
         isOn = false;
         for (int i = 0; i < mySelectPanes.length; i++) {
            boolean isAnyOn = mySelectPanes[i].isAnyOn();
            highlightTab(tabbedPane, i, isAnyOn);
            isOn |= isAnyOn;
         }
         if (myParent != null) {
            myParent.update();
         }
      }
      else if (myComp instanceof SelectPanel) {
         isOn = Arrays.stream(mySelectPanes)
               .anyMatch(SelectPanel::isAnyOn);
         if (myParent != null) {
            myParent.update();
         }
      }
   }

   private static void highlightTab(JTabbedPane tabbedPane, int tabIndex,
                                    boolean highlightEnabled) {
      // Passing null restores the tab's default foreground.
      tabbedPane.setForegroundAt(tabIndex,
              highlightEnabled ? Color.RED : null);
   }

   @Override
   public boolean isOn() {
      return isOn;
   }

   private GridbagPane makeGridbagPane() {
      // Builds one option item per column of the view description model, each bound to its column
      // index, in a three-column grid. fillOptions then loads row 0 and sets whether the fields
      // are enabled.
      myVdm = new ViewDescModel(myViewPanel.getViewDesc(), this);
      myVdm.init();
      AbstractColumnDesc[] columnDescs = myVdm.getAllColumnDescs();
      GridbagPane itemPane = new GridbagPane();
      itemPane.setColumns(3);
      myMaskItem = new MaskItem[columnDescs.length];
      for (int i = 0; i < columnDescs.length; i++) {
         AbstractColumnDesc columnDesc = columnDescs[i];
         myMaskItem[i] = new OptionMaskItem(columnDesc.createDataField());
         myMaskItem[i].setModel(myVdm, i);
         itemPane.addItem(myMaskItem[i].getLabel(), myMaskItem[i].getField(),
               myMaskItem[i].getLines());
      }
      itemPane.conclude();
      itemPane.repaint();
      fillOptions();
      return itemPane;
   }

   @Override
   public boolean isCaseSensitive() {
      // Reads row 0, column 0 of the options model, which exists only for unlinked panels.
      return (Boolean) myVdm.getValueAt(0, 0);
   }

   public void fillOptions() {
      // Each option shows row 0 of the options model and is enabled according to the current
      // editability.
      for (MaskItem element : myMaskItem) {
         element.loadValue(0);
         element.getField()
               .setEnabled(myEditable);
      }
   }

   @Override
   public ViewDescModel getViewDescModel() {
      return myVdm;
   }

   @Override
   public void setEditable(boolean editable) {
      // Editability reaches the select model, every pane, and, when present, every option field.
      myEditable = editable;
      mySelectModel.setEditable(editable);
      for (SelectPanel element : mySelectPanes) {
         element.setEditable(editable);
      }
      if (myMaskItem != null) {
         for (MaskItem element : myMaskItem) {
            element.getField()
                  .setEnabled(editable);
         }
      }
   }


   @Override
   public boolean isInHierarchie(String viewName) {
      if (myViewPanel.getViewName()
             .equals(viewName) ||
          (myParent != null && myParent.isInHierarchie(viewName))) {
         return true;
      }
      return isNotViewable(viewName);
   }

   /**
    * Path-based variant for checkBuild: it matches against the explicit list instead of the parent
    * chain.
    */
   private boolean isInHierarchie(String viewName, List<String> parents) {
      for (String parentViewName : parents) {
         if (parentViewName.equals(viewName)) {
            return true;
         }
      }
      return isNotViewable(viewName);
   }

   /**
    * Counts capability rows for the view under the access profile or profile 0 whose viewable
    * flag, with 'x' read as 1, equals the universal true value. Zero rows means not viewable.
    */
   private boolean isNotViewable(String viewName) {
      ViewContext ctx = myViewPanel.getViewContext();
      String sql = "select count(*) from xcnf_view_cap_v where " +
              "view_name=? and " +
              "coalesce(case when viewable='x' then 1 else cast(viewable as INTEGER)end,0)=? and " +
              "profile_nr in (0,?)";
      return SqlExecutor.selectSingleValueUnchecked(ctx.getDataSource(),
                      sql, Integer.class,
                      viewName,
                      SqlTools.toUniversalBooleanValue(Boolean.TRUE),
                      ViewContexts.getAccessProfileFor(ctx))
              .intValue() == 0;
   }
}
