/*
 * Wraps a master view panel and its button-flagged links in a right-side tab strip: tab 0 holds
 * the master's main panel, and each later tab starts as an empty placeholder that is filled with a
 * link panel the first time it is needed. Link panels come from a loading cache keyed by link name
 * and are kept in an array indexed by visible-link position. Selection changes on the master
 * table, or for indirect links on the master's own master, set per-tab dirty flags, and opening a
 * tab refreshes only flagged panels. Tab changes must go through setSelIndex, since
 * setSelectedIndex does nothing unless the switch flag is set.
 */
package xcnf.core.view.panel;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * 詳細ViewPanelを管理するタブパネル
 */
public final class TabbedViewPanel
        extends JTabbedPane
        implements TabbedPane {

    /**
     * シリアライズ用のバージョン番号
     */
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(TabbedViewPanel.class);

    /**
     * Selected tab titles are wrapped in these two markers so Swing renders them as bold HTML;
     * updateTabs adds or strips exactly these strings, so changing either one must keep it in step
     * with the master title built in build.
     */
    private static final String TITLE_START_TAG = "<html><b>";
    private static final String TITLE_END_TAG = "</b></html>";
    /**
     * Tab 0 is the master panel, so visible link i sits at tab i + 1 and tab t maps back to link t
     * - 1; every conversion in this class adds or subtracts this value.
     */
    private static final int TABBED_PANE_LINK_OFFSET = 1;

    /**
     * LinkDescからViewPanelを生成するCacheLoader。
     * 生成とViewPanelに対する共通な設定処理を実施する。
     */
    final class LinkPanelCacheLoader extends CacheLoader<String, ViewPanel> {

        /**
         * Resolves the link definition by name from the master panel and builds its panel; the
         * cache has no eviction set, so this runs once per name and later lookups of the same name
         * return the same panel.
         */
        @Override
        public ViewPanel load(String linkName) {
            LinkDesc linkDesc = LinkDescs.getLinkDesc(masterViewPanel, linkName);
            return makeLinkPanel(linkDesc);
        }

        /**
         * Copies the master's inner mode into the new panel and marks it as tabbed, then
         * initialises it. Only link type 1 is started here; other types are started later by
         * refreshPanel. The selection dialog opens when the panel's view definition asks to select
         * first.
         */
        private ViewPanel makeLinkPanel(LinkDesc linkDesc) {
            ViewPanel linkPanel = masterViewPanel.makeDetailPanel(linkDesc, true);
            if (masterViewPanel.isInner()) {
                linkPanel.setInner();
                linkPanel.setInTabbed(true);
            }
            linkPanel.init();
            if (linkDesc.linkType == 1) {
                linkPanel.start();
            }
            if (linkPanel.getViewDesc().isSelectFirst()) {
                linkPanel.showSelectDialog();
            }
            return linkPanel;
        }

    }

    /**
     * リンク名とViewPanelとを紐づけるLoadingCache。
     * <p>
     * リンク名をキーにして、対応するViewPanelを取り出すためのCache。
     * <p>
     * 当該タブが初めて参照されるなどの条件により、LinkDescからViewPanelを生成するLoader。
     */
    private final LoadingCache<String, ViewPanel> linkNameToPanelCache = CacheBuilder.newBuilder()
            .build(new LinkPanelCacheLoader());


    /**
     * 処理が中断された時<code>true</code>
     */
    private boolean aborted;

    /**
     * マスターが選択中の時<code>true</code>
     */
    private boolean selected;

    /**
     * マスターが保存済みの時<code>true</code>
     */
    private boolean saved = true;

    /**
     * 主画面
     */
    private final SimpleViewPanel masterViewPanel;

    /**
     * 表示するリンクの定義
     */
    private LinkDesc[] visibleLinkDescs;
    /**
     * Set by buildLinkTabs when any visible link has type 3; build then listens on the master's
     * master table so those tabs are flagged separately from ordinary ones.
     */
    private boolean hasIndirectLink;


    /**
     * リンクViewPanel
     */
    private ViewPanel[] visibleTabViewPanels;

    /**
     * 必要に応じて生成されるViewPanelのプレースホルダ
     */
    private JPanel[] emptyPanel;

    /**
     * visibleTabViewPanelsのインデックスに対応する主リンクのインデックス
     */
    private int[] masterIndex;

    /**
     * 前回アクティブ化以降に選択変更があった時<code>true</code>
     */
    private boolean[] selectionChanged;

    /**
     * タブ切り替えを行わせるフラグ
     * <p>
     * 直接ユーザ操作によりインデックスが変更されるのを防ぐ
     */
    private boolean switchTab;

    /**
     * 詳細を開く、またはクロス集計を行う詳細パネルのインデックス
     */
    private int detailIndex = -1;

    /**
     * データエラー時<code>true</code>
     * <p>
     * エラー時は TabChange が続けて発生するので抑制するために使用。
     */
    private boolean dataErr;

    /**
     * 主画面選択時に主画面をリフレッシュさせたい場合<code>true</code>
     */
    private boolean refreshMaster;


    /**
     * Construct TabbedViewPanel
     *
     * @param masterViewPanel （主画面）親ViewPanel
     */
    private TabbedViewPanel(SimpleViewPanel masterViewPanel) {
        this.masterViewPanel = masterViewPanel;
    }

    /**
     * TabbedViewPanelを生成する
     *
     * @param masterViewPanel 主画面
     * @param mainPanel       再設定するメインパネル
     * @return 生成したTabbedViewPanel、表示するリンクが無い時NULL
     */
    static TabbedViewPanel makeTabbedPanel(SimpleViewPanel masterViewPanel, JPanel mainPanel) {
        // The build result is inverted: true means there is nothing to show, so the caller gets
        // null instead of a tab pane.
        TabbedViewPanel tabbedViewPanel = new TabbedViewPanel(masterViewPanel);
        return tabbedViewPanel.build(mainPanel) ? null : tabbedViewPanel;
    }

    /**
     * Returns true when no tab pane is needed. Tab 0 is inserted before the arrays are sized, so
     * each link tab lands at its visible index plus one. Example: four link definitions where only
     * entries 0 and 2 have a button give size 2, tabs 1 and 2, and masterIndex {0, 2}.
     */
    private boolean build(JPanel mainPanel) {
        setTabPlacement(JTabbedPane.RIGHT);
        LinkDesc[] linkDescs = masterViewPanel.getLinkDescs();
        if (linkDescs == null || linkDescs.length == 0) {
            return true;
        }
        int size = (int) Arrays.stream(linkDescs).filter(linkDesc -> linkDesc.hasButton).count();
        if (size == 0) {
            return true;
        }

        // The master tab starts with the bold markers because it is the first selection;
        // updateTabs relies on them to un-bold it later.
        insertTab(
                TITLE_START_TAG + ViewDescs.getShortTitle(
                        masterViewPanel.getViewContext(),
                        masterViewPanel.getViewDesc()) + TITLE_END_TAG,
                null,
                mainPanel, null, 0);
        this.visibleLinkDescs = new LinkDesc[size];
        this.visibleTabViewPanels = new ViewPanel[size];
        this.selectionChanged = new boolean[size];
        // One BorderLayout placeholder per link, so a tab exists before its panel is built;
        // makePanel and getPanel later put the real component into its centre.
        this.emptyPanel = IntStream.range(0, size).mapToObj(index -> new JPanel(new BorderLayout()))
                .toArray(JPanel[]::new);
        this.masterIndex = new int[size];
        buildLinkTabs(linkDescs);
        addMouseListener(new TabbedMouseAdapter());

        // Indirect tabs depend on the row chosen in the master's own master, so that table's final
        // selection events mark only type 3 tabs as changed.
        if (hasIndirectLink) {
            ViewPanel indirectMaster = masterViewPanel.getMaster();
            if (indirectMaster != null) {
                indirectMaster.getOptionalJTable()
                        .ifPresent(table ->
                                table.getSelectionModel()
                                        .addListSelectionListener(listSelectionEvent -> {
                                            // Ignoring adjusting events means a drag selection
                                            // marks the tabs once, when it settles.
                                            if (!listSelectionEvent.getValueIsAdjusting()) {
                                                setIndirectSelectionChanged(true);
                                            }
                                        }));
            }
        }

        // ListSelectionListener
        masterViewPanel.getOptionalJTable()
                .ifPresent(table ->
                        table.getSelectionModel()
                                .addListSelectionListener(listSelectionEvent -> {
                                    // A settled selection on the master table marks all
                                    // non-indirect tabs changed and, through setSelectionChanged,
                                    // refreshes the tab being shown.
                                    if (!listSelectionEvent.getValueIsAdjusting()) {
                                        setSelectionChanged(true);
                                    }
                                }));
        // Selecting tab 0 through setSelIndex runs the full switch path, which also keeps the
        // master title bold.
        setSelIndex(0);
        return false;
    }

    /**
     * リンクを展開する
     * <p>
     * タブを生成する<br>
     * リンクをタブに接続する
     *
     * @param linkDescs リンク定義の配列
     */
    private void buildLinkTabs(LinkDesc[] linkDescs) {
        // count walks visible links while i walks all definitions; masterIndex keeps the original
        // position so openDetail can hand it back to the master.
        int count = 0;
        for (int i = 0; i < linkDescs.length; i++) {
            if (linkDescs[i].hasButton) {
                visibleLinkDescs[count] = linkDescs[i];
                if (visibleLinkDescs[count].linkType == 3) {
                    hasIndirectLink = true;
                }
                masterIndex[count] = i;
                // Inserting at count + 1 in order keeps the link tabs in definition order after
                // the master tab.
                final int linkTabbedPaneIndex = count+ TABBED_PANE_LINK_OFFSET;
                insertTab(visibleLinkDescs[count].buttonLabel, null, emptyPanel[count],
                        null, linkTabbedPaneIndex);
                if (visibleLinkDescs[count].toolTip != null)
                    setToolTipTextAt(linkTabbedPaneIndex, visibleLinkDescs[count].toolTip);
                // The link definition receives the tab index, not the visible-link index.
                linkDescs[i].connect(masterViewPanel, this, linkTabbedPaneIndex);
                count++;
            }
        }
    }

    /**
     * Runs for shift-clicked tabs. Tab 0 and negative indices are ignored; otherwise the selected
     * master rows are crossed with the detail model of that tab, whose panel getPanel builds first
     * if needed. IO and SQL failures are only logged, so the click simply has no effect.
     */
    private final void crossProduct(int index) {
        if (index <= 0) {
            return;
        }
        try {
            ViewModel masterViewModel = masterViewPanel.getViewModel();
            int[] selectedRows = ViewPanels.selectedModelRowsOf(masterViewPanel);
            ViewModel detailViewModel = getPanel(index-TABBED_PANE_LINK_OFFSET).getViewModel();
            CrossProduct crossProduct = new CrossProduct(masterViewModel,
                                                         selectedRows,
                                                         detailViewModel);
            crossProduct.open(masterViewPanel.getComponent());
        } catch (IOException | SQLException ignored) {
            Loggers.logIgnoredThrowable(logger, ignored);
        }
    }

    /**
     * タブインデックス設定
     * <p>
     * タブ切り替えフラグが立っていない場合は選択を変更しない。
     */
    @Override
    public void setSelectedIndex(int tabIndex) {
        // With switchTab false the selection never changes here, so a selection request from the
        // tab UI itself is ignored and TabbedMouseAdapter decides instead.
        if (switchTab) {
            // タブ状態変更フラグが立っている場合アクション
            int index = getSelectedIndex();
            // The previous index is read before switching so tabChanged runs only on a real
            // change; updateTabs runs either way to keep the bold title in step.
            super.setSelectedIndex(tabIndex);
            if (index != tabIndex) {
                // タブが変更された
                tabChanged();
            }
            updateTabs(tabIndex);
        }
        // This check sits outside the switch guard, so a pending master refresh also fires on tab
        // 0 requests that did not switch. The flag is cleared first so the refresh runs once per
        // setMasterRefresh(true), bracketed by saveSelection and restoreSelection.
        if (refreshMaster && tabIndex == 0) {
            // 主画面が選択された場合のリフレッシュ
            refreshMaster = false;
            masterViewPanel.saveSelection();
            masterViewPanel.refreshSelected();
            masterViewPanel.restoreSelection();
        }
    }

    /**
     * インデックス指定選択
     */
    public void setSelIndex(int tabIndex) {
        // The finally block resets the flag even if the switch throws, so later selection requests
        // from Swing stay ignored. refreshLink reads the same flag, so link values are fetched
        // only during such switches.
        try {
            switchTab = true;
            setSelectedIndex(tabIndex);
        } finally {
            switchTab = false;
        }
    }

    /**
     * 選択状態によりタブ表示を更新する
     * <p>
     * 選択したものは太字とする
     *
     * @param current 現在選択しているタブインデックス
     */
    private void updateTabs(int current) {
        // Example: with tab 1 current, the title "<html><b>Orders</b></html>" on tab 0 becomes
        // "Orders" and tab 1's plain title gets wrapped. Titles already in the right form are left
        // alone, so repeated calls change nothing.
        for (int i = 0, tabs = getTabCount(); i < tabs; i++) {
            String title = getTitleAt(i);
            if (i != current && title.startsWith(TITLE_START_TAG)) {
                setTitleAt(i, title.substring(TITLE_START_TAG.length(),
                        title.length() - TITLE_END_TAG.length()));
            } else if (i == current && !title.startsWith(TITLE_START_TAG)) {
                setTitleAt(i, TITLE_START_TAG + getTitleAt(i) + TITLE_END_TAG);
            }
        }
    }

    /**
     * タブ変更時の処理
     */
    private void tabChanged() {
        // If the pending cell edit cannot be committed, nothing is refreshed and dataErr is set,
        // which makes the mouse adapter ignore the next press.
        if (!EditorControl.stopEditing()) {
            // 最終編集データのエラーチェック
            dataErr = true;
            return;
        }
        int current = getSelectedIndex();
        if (current == -1) { // 選択なしの場合は処理しない
            return;
        }
        // The master tab needs no reload here, only the window title.
        if (current == 0) {
            // 主画面の処理
            setTitle(masterViewPanel);
            return;
        }
        // 詳細の処理
        openTab(masterViewPanel, current);
    }

    /**
     * タブの有効/無効を設定する
     * <p>
     * 無効になったものが選択時の場合はマスター画面を選択させる
     */
    @Override
    public void setEnabledAt(int index, boolean enabled) {
        // Disabling the tab that is showing moves the selection to the master tab, so no disabled
        // tab stays selected.
        super.setEnabledAt(index, enabled);
        if (!enabled && getSelectedIndex() == index) {
            setSelIndex(0);
        }
    }

    /**
     * Converts the tab index to a link index, builds the panel on first use, then either empties a
     * type 2 link when the master has no selected rows or refreshes it. The command panel is
     * started only after that first build, so later visits do not start it again.
     */
    private final void openTab(ViewPanel viewPanel, int current) {
        int linkIndex = current-TABBED_PANE_LINK_OFFSET;
        LinkDesc linkDesc = visibleLinkDescs[linkIndex];
        int[] selectedTableRows = ViewPanels.selectedModelRowsOf(viewPanel);
        boolean first = false;
        ViewPanel linkPanel;
        if (visibleTabViewPanels[linkIndex] == null) {
            linkPanel = getPanel(linkIndex);
            first = true;
        } else {
            linkPanel = visibleTabViewPanels[linkIndex];
        }
        if (selectedTableRows.length == 0 && linkDesc.linkType == 2) {
            // 外部結合の場合はDBアクセスしない
            linkPanel.getViewModel().makeEmpty(true);
        } else {
            refreshPanel(linkIndex, linkPanel);
        }
        setTitle(linkPanel);
        if (first) {
            AbstractCmdPanel cmd = linkPanel.getCmdPanel();
            if (cmd != null) {
                cmd.start();
            }
        }
    }

    /**
     * インデックスに対応するViewPanelを取得する。
     * タブを生成していない場合は生成する。
     * リンク定義が転送リンクの場合は、主画面をもとに取得した転送先に該当するタブを取得する。
     *
     * @param index インデックス
     * @return 対応するViewPanel
     */
    public final ViewPanel getPanel(int index) {
        // Forwarding links (type 11) re-resolve their target from the master's discriminator cache
        // on every call, so the placeholder's content is replaced each time and may show a
        // different cached panel. Other links are created once through makePanel and then reused.
        LinkDesc visibleLinkDesc = visibleLinkDescs[index];
        if (visibleLinkDesc.linkType == 11) {
            ViewPanel redirectLinkPanel = linkNameToPanelCache.getUnchecked(redirectLinkName(visibleLinkDesc));
            emptyPanel[index].removeAll();
            emptyPanel[index].add(redirectLinkPanel.getComponent(), BorderLayout.CENTER);
            visibleTabViewPanels[index] = redirectLinkPanel;
            return redirectLinkPanel;
        } else if (visibleTabViewPanels[index] == null) {
            visibleTabViewPanels[index] = makePanel(index);
        }
        return visibleTabViewPanels[index];
    }

    /**
     * The discriminator is cached on the master per forwarding link name; the name it returns is
     * used as the key into this pane's panel cache.
     */
    private final String redirectLinkName(LinkDesc forwardingLink) {
        return masterViewPanel
                .getLinkNameToLinkForwardingDiscriminatorCache()
                .getUnchecked(forwardingLink.linkName)
                .selectedRedirectLinkName();
    }

    /**
     * リンク名を指定して対応するViewPanelを取得する。
     *
     * @param linkName  検索する名前
     * @return 対応するViewPanel、無ければnull
     */
    public final ViewPanel getPanelByName(String linkName) {
        // getIndex yields a visible-link index, which is what getPanel expects, not a tab index.
        int index = getIndex(linkName);
        if (index==-1) {
            return null;
        }
        return getPanel(index);
    }

    /**
     * リンク名に対応するインデックスを取得する
     *
     * @param linkName　名前
     * @return インデックス、無ければ-1
     */
    public final int getIndex(String linkName) {
        for (int i = 0; i < visibleLinkDescs.length; i++) {
            // linkName must not be null, since equals is called on it; if names repeat, the first
            // match wins.
            if (visibleLinkDescs[i] != null && linkName.equals(visibleLinkDescs[i].linkName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Attaches the cached panel to the placeholder and marks it changed, so the first refreshPanel
     * after creation always loads data. A panel dropped by refreshLov comes back through here and
     * is marked again.
     */
    private final ViewPanel makePanel(int index) {
        ViewPanel linkPanel = linkNameToPanelCache.getUnchecked(visibleLinkDescs[index].linkName);
        emptyPanel[index].removeAll();
        emptyPanel[index].add(linkPanel.getComponent(), BorderLayout.CENTER);
        selectionChanged[index] = true;
        return linkPanel;
    }

    /**
     * 詳細パネルをリフレッシュする
     *
     * @param index 詳細パネルのインデックス
     */
    public final void refreshPanel(int index) {
        refreshPanel(index, getPanel(index));
    }

    /**
     * 詳細パネルをリフレッシュする
     *
     * @param index     詳細パネルのインデックス
     * @param linkPanel リフレッシュするパネル
     */
    public final void refreshPanel(int index, ViewPanel linkPanel) {
        // The load branch runs only when the master selection changed since this tab was last
        // refreshed and no save check is switching tabs (aborted). Type 1 reloads only while empty
        // and otherwise returns before start and before the flag is cleared; types 2, 3, 9 and 11
        // bind to the current master rows, reload and fetch link values. An unchanged tab of those
        // types only refetches link values.
        LinkDesc linkDesc = visibleLinkDescs[index];
        if (selectionChanged[index] && !aborted) { // 最後に選択してから選択状態に変更あり
            switch (linkDesc.linkType) {
                case 1: // 無条件JOIN
                    if (linkPanel.getViewModel().getRowCount() > 0) {
                        return; // ブランクの場合のみ更新する
                    }
                    linkPanel.doRefresh(true);
                    break;
                case 2: // 外部結合JOIN
                case 3: // インダイレクト
                case 9:
                case 11 : // 転送リンク
                    linkPanel.getViewModel().setMasterRows();
                    linkPanel.doRefresh(true);
                    refreshLink(linkPanel);
                    break;
                default:
                    break;
            }
            linkPanel.start();
            TabbedViewPanel tvp = linkPanel.getVerticalTabbedPane();
            // A reloaded panel with no rows also disables the selection-dependent tabs of its own
            // nested pane.
            if (tvp != null && linkPanel.getViewModel().getRowCount() == 0) {
                tvp.setMasterSelected(false); //子が無い場合も孫を無効にする
            }
            // Cleared last, so an exception during the reload leaves the tab flagged for the next
            // visit.
            selectionChanged[index] = false;
        } else { // 選択状態が前回選択からの変更なし
            switch (linkDesc.linkType) {
                case 2: // 外部結合
                case 3: // インダイレクト
                case 9:
                case 11 : // 転送リンク
                    refreshLink(linkPanel);
                    break;
            }
        }
    }

    /**
     * 結合リンクの値取得を行う
     *
     * @param linkPanel リンクパネル
     */
    private void refreshLink(ViewPanel linkPanel) {
        // Link values are fetched only inside setSelIndex; refreshPanel calls made outside a tab
        // switch, such as from refreshDetails, skip this step.
        if (switchTab) {
            linkPanel.getViewModel().refreshLink();
        }
    }

    /**
     * 全ての詳細ViewPanelを選択変更状態にする
     *
     * @param flag 変更があった場合 <code>true</code>
     */
    public final void setSelectionChanged(boolean flag) {
        // Called by the master table listener; with flag true it also refreshes the tab being
        // shown.
        setSelectionChanged(flag, false);
    }

    /**
     * 全ての詳細ViewPanelを選択変更状態にする
     *
     * @param flag 変更があった場合 <code>true</code>
     * @param skipTabChange <code>true</code>の場合はタブ変更処理を行わない
     */
    @Deprecated(since = "11.0", forRemoval = true)
    final void setSelectionChanged(boolean flag, boolean skipTabChange) {
        // Type 3 tabs are left untouched because they follow the master's master, which
        // setIndirectSelectionChanged handles.
        for (int i = 0; i < selectionChanged.length; i++) {
            if (visibleLinkDescs[i].linkType != 3) {
                selectionChanged[i] = flag;
            }
        }

        // Re-running tabChanged reloads the tab being shown, so it follows the new master row
        // without a click.
        if (flag && !skipTabChange) {
            tabChanged();
        }
    }


    /**
     * Counterpart of setSelectionChanged for type 3 tabs only; it does not refresh the tab being
     * shown, so an indirect tab that is open updates on its next activation.
     */
    private final void setIndirectSelectionChanged(boolean flag) {
        for (int i = 0; i < selectionChanged.length; i++) {
            if (visibleLinkDescs[i].linkType == 3) {
                selectionChanged[i] = flag;
            }
        }
    }

    /**
     * 主画面で選択したパネルの詳細を開く
     */
    private final void openDetail() {
        // Runs for ctrl-clicked tabs. masterIndex maps the visible link back to its position in
        // the master's full link list, and that position is what the master's openDetail receives.
        int current = detailIndex;
        if (current == -1 || current == 0) {
            // 主画面の場合処理なし
            return;
        }
        // 詳細の場合は結合の詳細画面の起動
        masterViewPanel.openDetail(masterIndex[current-TABBED_PANE_LINK_OFFSET], true);
    }

    /**
     * 主画面の選択有無を指定する
     * <p>
     * 選択がない場合、結合リンクは無効化される
     * @param selected 選択時は<code>true</code>
     */
    public void setMasterSelected(boolean selected) {
        // Types 2, 9 and 11 are enabled only when the master is both selected and saved; links
        // reporting isEnabling, and all other types, keep their state. Because setEnabledAt jumps
        // to tab 0 when the shown tab is disabled, clearing the selection can move the view back
        // to the master.
        this.selected = selected;
        for (int i = 0; i < visibleLinkDescs.length; i++) {
            // 間接リンクは影響を受けない。
            if ((visibleLinkDescs[i].linkType == 2
                    || visibleLinkDescs[i].linkType == 11
                    || visibleLinkDescs[i].linkType == 9) 
                    && !visibleLinkDescs[i].isEnabling()) {
                setEnabledAt(i + TABBED_PANE_LINK_OFFSET, selected && saved);
            }
        }
    }

    /**
     * 主画面の保存済み状態を設定する
     * <p>
     * 保存済み状態でない場合、結合リンクは無効化される
     *
     * @param saved 保存済み状態にする時<code>true</code>
     */
    void setMasterSaved(boolean saved) {
        // Mirror of setMasterSelected: both flags are stored, so each call combines its new value
        // with the other flag's last value.
        this.saved = saved;
        for (int i = 0; i < visibleLinkDescs.length; i++) {
            if ((visibleLinkDescs[i].linkType == 2
                    || visibleLinkDescs[i].linkType == 11
                    || visibleLinkDescs[i].linkType == 9)
                    && !visibleLinkDescs[i].isEnabling()) {
                setEnabledAt(i + TABBED_PANE_LINK_OFFSET, saved && selected);
            }
        }
    }

    /**
     * 全ての詳細部分に変更があるかどうかを調べる
     *
     * @return 変更ありの場合<code>true</code>
     */
    boolean checkForModification() {
        // Stops at the first created panel with changes and shows it; aborted is set around the
        // switch so refreshPanel skips its reload branch for that tab.
        for (int i = 0; i < visibleTabViewPanels.length; i++) {
            if (visibleTabViewPanels[i] != null
                    && visibleTabViewPanels[i].checkForModification()) {
                aborted = true;
                setSelIndex(i + TABBED_PANE_LINK_OFFSET);
                aborted = false;
                return true;
            }
        }
        return false;
    }

    /**
     * 全ての詳細部分に対して保存を促す
     *
     * @param reload 保存後にリロードする場合<code>true</code>
     * @return SaveType
     */
    Viewlet.SaveType checkForSave(boolean reload) {
        // Visits each created panel with changes, shows it and asks it to save. A cancel returns
        // at once and leaves that tab showing; otherwise the original tab is selected again at the
        // end.
        int index = getSelectedIndex();
        for (int i = 0; i < visibleTabViewPanels.length; i++) {
            if (visibleTabViewPanels[i] != null
                    && visibleTabViewPanels[i].checkForModification()) {
                aborted = true;
                setSelIndex(i + TABBED_PANE_LINK_OFFSET);
                if (visibleTabViewPanels[i].checkForSave(reload)
                        == Viewlet.SaveType.CANCEL) {
                    aborted = false;
                    return Viewlet.SaveType.CANCEL;
                }
                aborted = false;
            }
        }
        setSelIndex(index); // 確認が終わったら元に戻す
        return Viewlet.SaveType.NONE;
    }

    /**
     * 詳細ViewPanelでNULLになっているものが有るかどうかを調べる
     *
     * @return 1つでもNULLがあれば<code>true</code>
     */
    boolean checkNotNull() {
        // Returns at the first created panel whose recursive null check reports true, leaving that
        // tab selected.
        for (int i = 0; i < visibleTabViewPanels.length; i++) {
            if (visibleTabViewPanels[i] != null && visibleTabViewPanels[i].checkNotNullRecursive()) {
                setSelIndex(i + TABBED_PANE_LINK_OFFSET);
                return true;
            }
        }
        return false;
    }

    /**
     * 詳細タブで1つでも更新されているものがあるかどうかを調べる
     *
     * @return 1つでも変更があれば<code>true</code>
     */
    boolean isAnyModifiedRecursive() {
        // Tabs never opened hold null and count as unmodified.
        return Arrays.stream(visibleTabViewPanels)
                .filter(Objects::nonNull)
                .anyMatch(ViewPanel::isModifiedRecursive);
    }

    /**
     * 全ての詳細パネルの画面内容を検証する
     *
     * @return 1つでも検証エラーがあれば<code>false</code>
     */
    boolean validateDetails() {
        // Tabs never opened are skipped and so always pass; allMatch stops at the first panel that
        // fails.
        return Stream.of(visibleTabViewPanels)
                .filter(Objects::nonNull)
                .allMatch(detailPane -> detailPane.validate(true));
    }

    /**
     * 詳細パネルを再読み込みして検証する
     *
     * @return 必須入力のデータが完全か
     */
    boolean deepValidation() {
        // Unlike validateDetails, each created panel is rebound to the master rows and reloaded
        // before its deep check; an IO failure is rethrown unchecked, and the first failing panel
        // ends the loop.
        for (ViewPanel element : visibleTabViewPanels) {
            if (element != null) {
                ViewModel model = element.getViewModel();
                model.setMasterRows();
                try {
                    model.refresh();
                } catch (IOException exc) {
                    throw new IllegalStateException(exc);
                }
                if (!element.deepValidation()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void callOnAllPanels(Consumer<ViewPanel> panelConsumer) {
        Arrays.stream(visibleTabViewPanels)
                .filter(Objects::nonNull)
                .forEach(panelConsumer);
    }

    /**
     * 保留データを索引付SQLに変える
     *
     * @throws IOException DBエラー
     */

    void store() throws IOException {
        // Tabs never opened are skipped.
        for (ViewPanel element : visibleTabViewPanels) {
            if (element != null) {
                element.storePanel();
            }
        }
    }

    /**
     * 保留データを索引付SQLに変えたことをセットする
     */
    void confirm() {
        callOnAllPanels(ViewPanel::doConfirm);
    }

    void afterCommit() {
        callOnAllPanels(Viewlet::afterCommit);
    }

    /**
     * 入力データ等をリセットする
     */
    void reset() {
        callOnAllPanels(ViewPanel::resetTvp);
    }

    /**
     * 引数で指定した列と詳細部分のキー指定情報に共通項があれば再読み込みする
     *
     * @param columnIndex モデル上の列
     * @return 再読み込みの結果が<code>true</code>の場合<code>true</code>
     */
    boolean refreshLov(int[] columnIndex) {
        // current becomes a visible-link index; on the master tab it is -1 and matches no link.
        int current = getSelectedIndex();
        current--;
        for (int i = 0; i < visibleLinkDescs.length; i++) {
            if (visibleTabViewPanels[i] != null) {
                LinkColumnDesc[] linkColumnDescs = visibleLinkDescs[i].linkColumn;
                if (linkColumnDescs.length != 0) { // 紐付けがない場合は処理しない
                    for (int k = 0; k < columnIndex.length; k++) {
                        // Names are compared, not indices: a changed master column matters only if
                        // it is a key column of this link.
                        String name = masterViewPanel.getViewModel().getColumnName(columnIndex[k]);
                        for (LinkColumnDesc linkColumnDesc : linkColumnDescs) {
                            if (linkColumnDesc.keyLink && name.equals(linkColumnDesc.masterColumn)) {
                                // Only the tab being viewed reloads now, and a true doRefresh
                                // result returns at once, skipping the remaining links. Other tabs
                                // lose their array entry, so the next getPanel goes through
                                // makePanel, which re-attaches the cached panel marked as changed.
                                if (i == current) {
                                    // 今見てる画面の場合、再ロード
                                    visibleTabViewPanels[i].getViewModel().setMasterRows();
                                    if (visibleTabViewPanels[i].doRefresh(true)) {
                                        return true;
                                    }
                                } else {
                                    // 違う画面の場合、参照を破棄
                                    visibleTabViewPanels[i] = null;
                                }
                                // Setting k past the end and breaking leaves both inner loops, so
                                // each link is handled at most once before the outer loop moves
                                // on.
                                k = columnIndex.length; // out of for
                                break;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * タイトルを設定する
     * <p>
     * 詳細を入れ子にするとタブが出てくるので、入れ子の中で選択中の画面をたどってタイトルに使う。
     *
     * @param viewPanel ViewPanel
     */
    private final void setTitle(ViewPanel viewPanel) {
        // Follows each nested pane's current panel down to the innermost one shown; the identity
        // check stops the walk when a nested pane reports the panel that owns it as current.
        ViewPanel viewPanelToUse = viewPanel;
        while (viewPanelToUse.getVerticalTabbedPane() != null) {
            TabbedViewPanel tabbedViewPanel = viewPanelToUse.getVerticalTabbedPane();
            ViewPanel currentViewPanel = tabbedViewPanel.getCurrentViewPanel();
            if (currentViewPanel == viewPanelToUse) {
                // 無限ループを防ぐ
                break;
            }
            viewPanelToUse = currentViewPanel;
        }
        // A parent internal frame takes precedence over a dialog; when the pane is embedded the
        // frame title is left alone and the dialog is not tried either.
        JInternalFrame frame = Utilities.getParentJInternalFrame(this);
        if (frame != null) {
            if (!Utilities.isEmbedded(this)) { // 埋め込み時は対処しない
                frame.setTitle(viewPanelToUse.getViewModel().getCurrentTitle());
            }
            return;
        }
        JDialog dialog = Utilities.getParentJDialog(this);
        if (dialog != null) {
            dialog.setTitle(viewPanelToUse.getViewModel().getCurrentTitle());
        }
    }

    public final ViewPanel getViewPanel(int index) {
        // Switching to the tab and back makes openTab build and refresh the panel, so the returned
        // entry is filled; when the tab is already selected no switch happens and the entry is
        // returned as is.
        int tabIndex = index + TABBED_PANE_LINK_OFFSET;
        int current = getSelectedIndex();
        if (tabIndex != current) {
            // 選択しないとジェネレートされないので選択して選択を元に戻す事で必ず参照が有る状態にする
            // タブの選択状態はリンクの展開以外には影響しないのでこれは正しい動きのはずである
            setSelIndex(tabIndex);
            setSelIndex(current);
        }
        return visibleTabViewPanels[index];
    }

    public final ViewPanel getCurrentViewPanel() {
        // Tab 0 maps to the master panel; any other tab returns its array entry.
        int current = getSelectedIndex();
        return current == 0 ? masterViewPanel : visibleTabViewPanels[current-TABBED_PANE_LINK_OFFSET];
    }

    public final boolean existViewPanel(int index) {
        return (visibleTabViewPanels[index] != null);
    }

    /**
     * 指定パネルが含まれる場合、それを表示状態にする
     *
     * @return 含まれる場合<code>true</code>
     */
    final boolean showPanel(ViewPanel viewPanel) {
        // Checks directly held panels first, then asks each created panel to search its own nested
        // tabs, selecting the tab that leads to the match. Tabs never opened are not searched.
        for (int i = 0; i < visibleTabViewPanels.length; i++) {
            if (visibleTabViewPanels[i] == viewPanel) {
                if (getSelectedIndex() != i + TABBED_PANE_LINK_OFFSET) {
                    setSelIndex(i + TABBED_PANE_LINK_OFFSET);
                }
                return true;
            }
        }
        for (int i = 0; i < visibleTabViewPanels.length; i++) {
            if (visibleTabViewPanels[i] != null) {
                if (visibleTabViewPanels[i].showPanel(viewPanel)) {
                    if (getSelectedIndex() != i + TABBED_PANE_LINK_OFFSET) {
                        setSelIndex(i + TABBED_PANE_LINK_OFFSET);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 表示済みの詳細をリフレッシュする
     */
    public final void refreshDetails() {
        // Forces a reload of every created panel by setting its flag first; tabs never opened stay
        // unbuilt.
        for (int i = 0; i < visibleTabViewPanels.length; i++) {
            if (visibleTabViewPanels[i] != null) {
                selectionChanged[i] = true;
                refreshPanel(i);
            }
        }
    }

    @Override
    public Optional<JTabbedPane> getTabbedPane() {
        // Always present, since this is never null.
        return Optional.ofNullable(this);
    }

    @Override
    public void close() {
        // タブ内の詳細パネルで必要なクリーンアップを行なう
        callOnAllPanels(ViewPanel::close);
    }

    /**
     * 主画面が次に選択された時に主画面をリフレッシュするかを設定する
     *
     * @param flag true:再取得する false:再取得しない
     */
    public final void setMasterRefresh(boolean flag) {
        refreshMaster = flag;
    }


    /**
     * Drives tab switching from mouse presses, since setSelectedIndex ignores selection requests
     * that do not come through setSelIndex.
     */
    final class TabbedMouseAdapter extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            // 無効時は処理しない
            if (!isEnabled()) {
                return;
            }

            // Presses outside any tab or on a disabled tab are ignored.
            int clickedIndex = indexAtLocation(e.getX(), e.getY());
            if (clickedIndex < 0 || !isEnabledAt(clickedIndex)) {
                return;
            }

            // 主画面表示中にリンク部で右ボタンが押下された場合は主画面の全行を選択する
            if (XCNFSettings.getInstance().isMarkOnLink()
                && e.getButton() == MouseEvent.BUTTON3
                && getSelectedIndex() == 0
                && clickedIndex > 0) {
                masterViewPanel.getOptionalJTable().ifPresent(JTable::selectAll);
            }
            // Set by tabChanged when an edit could not be committed; this press only clears it, so
            // a second click is needed to switch.
            if (dataErr) { // データエラーの場合は一旦リターン
                dataErr = false;
                return;
            }
            // 当該詳細パネルがオープンを許されているか
            if (clickedIndex > 0
                    && !ViewPanelGenerator
                         .checkForOpen(getPanel(clickedIndex-TABBED_PANE_LINK_OFFSET))) {
                return;
            }
            // Modifier keys are checked before the plain switch: ctrl opens the linked detail,
            // shift runs the cross product, and neither changes the selected tab. A press on the
            // tab already shown only asks for focus again. The open check above builds the clicked
            // tab's panel through getPanel even when it returns false.
            if (e.isControlDown()) {
                // Ctrlキーが押されていた場合（詳細画面を開く）
                detailIndex = clickedIndex;
                openDetail();
            } else if (e.isShiftDown()) {
                // Shiftキーが押されていた場合（クロス集計）
                detailIndex = clickedIndex;
                crossProduct(clickedIndex);
            } else if (clickedIndex != getSelectedIndex()) {
                // 選択中のタブと違う場合のみ処理
                setSelIndex(clickedIndex);
            } else if (isRequestFocusEnabled()) {
                // 当該タブが選択された状態で改めて選択された場合はフォーカスを当て直す
                requestFocus();
            }
        }

    }

}
