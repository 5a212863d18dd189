/*
 * Implements every ViewPanel operation by handing it to the panel returned from delegate(). A
 * subclass therefore only supplies that panel and overrides the operations it wants to change or
 * decorate. Each method calls delegate() afresh, passes its arguments through untouched and
 * returns whatever the delegate returns, with no state kept here. Checked exceptions from save,
 * store and storePanel propagate unchanged. Calls the delegate makes on itself go straight to the
 * delegate, so an override here only affects callers that reach the panel through this wrapper.
 */
package xcnf.core.view.panel;

import com.google.common.collect.ForwardingObject;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.creator.Creator;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.importer.Importer;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.core.view.updater.Updater;

/**
 * Extends Guava's ForwardingObject, whose toString reports delegate().toString(), so a wrapped
 * panel prints as the panel it wraps.
 */
public abstract class ForwardingViewPanel extends ForwardingObject implements ViewPanel {
   /**
    * Protected and empty, so instances exist only as subclasses that provide delegate().
    */
   protected ForwardingViewPanel() {}

   /**
    * Narrows ForwardingObject's delegate() to ViewPanel. It runs on every forwarded call, so it
    * should be cheap and must return a non-null panel, or each operation fails with a
    * NullPointerException.
    */
   @Override
   protected abstract ViewPanel delegate();
   
/**
 * Register, deregister and lookup all target delegate(), so an object registered through this
 * wrapper is visible to the delegate itself, as long as delegate() keeps returning the same panel.
 */
@Override
public void registerContextObject(String objectName, Object object) {
    delegate().registerContextObject(objectName, object);
}

@Override
public Object deregisterContextObject(String objectName) {
    return delegate().deregisterContextObject(objectName);
}
/**
 * T is inferred at the call site and passed on as the Class token; any check of the stored object
 * against that type is done by the delegate, not here.
 */
@Override
public <T> T getContextObject(String name, Class<T> type) {
    return delegate().getContextObject(name, type);
}

@Override
public boolean checkForModification() {
    return delegate().checkForModification();
}

/**
 * The delegate's Viewlet.SaveType is returned as is, so callers see exactly its decision for the
 * given reload flag.
 */
@Override
public Viewlet.SaveType checkForSave(boolean reload) {
    return delegate().checkForSave(reload);
}

@Override
public boolean validate(boolean expandValidationToDetails) {
    return delegate().validate(expandValidationToDetails);
}

@Override
public boolean deepValidation() {
    return delegate().deepValidation();
}

/**
 * Any Exception thrown by the delegate passes straight through; nothing here wraps it, retries or
 * undoes partial work.
 */
@Override
public void save(boolean commit) throws Exception {
    delegate().save(commit);
}

@Override
public void store() throws Exception {
    delegate().store();
}

@Override
public void confirm() {
    delegate().confirm();
}

@Override
public void commit() {
    delegate().commit();
}

@Override
public void afterCommit() {
    delegate().afterCommit();
}

@Override
public void refresh() {
    delegate().refresh();
}

/**
 * refresh() and refresh(Condition) forward separately, so a subclass that overrides one must
 * override the other as well if both paths should change.
 */
@Override
public void refresh(Condition whereTerm) {
    delegate().refresh(whereTerm);
}

@Override
public void doCommit() {
    delegate().doCommit();
}

@Override
public boolean doRefresh(boolean reload) {
    return delegate().doRefresh(reload);
}

@Override
public void doSaveLayout() {
    delegate().doSaveLayout();
}

/**
 * The columnIndex array is handed over by reference, not copied, so the delegate works on the
 * caller's own array.
 */
@Override
public boolean refreshLov(int[] columnIndex, boolean reload) {
    return delegate().refreshLov(columnIndex, reload);
}

@Override
public void parseParams(String params) {
    delegate().parseParams(params);
}

@Override
public ViewContext getViewContext() {
    return delegate().getViewContext();
}

@Override
public void init() {
    delegate().init();
}

@Override
public void start() {
    delegate().start();
}

@Override
public void close() {
    delegate().close();
}

@Override
public void closeForInit() {
    delegate().closeForInit();
}

@Override
public void ignoreLayout() {
    delegate().ignoreLayout();
}

@Override
public void setModifiedLabelEnabled(boolean enabled) {
    delegate().setModifiedLabelEnabled(enabled);
}

/**
 * The second argument is named yTop here but yBottom in setDesiredMaskSize; both are passed
 * through unchanged, so their meaning is whatever the delegate gives them.
 */
@Override
public void setDesiredSize(int xWidth, int yTop) {
    delegate().setDesiredSize(xWidth, yTop);
}

@Override
public void setDesiredMaskSize(int xWidth, int yBottom) {
    delegate().setDesiredMaskSize(xWidth, yBottom);
}

/**
 * Setter and getter for the parent frame both go to delegate(), so a frame set through this
 * wrapper is what getParentFrame returns, and the same holds for the parent dialog pair.
 */
@Override
public void setParentFrame(JInternalFrame frame) {
    delegate().setParentFrame(frame);
}

@Override
public void setCreator(Creator creator) {
    delegate().setCreator(creator);
}

@Override
public void setParentId(String parentId) {
    delegate().setParentId(parentId);
}

@Override
public String getParentId() {
    return delegate().getParentId();
}

@Override
public JInternalFrame getParentFrame() {
    return delegate().getParentFrame();
}

@Override
public void setParentDialog(JDialog dialog) {
    delegate().setParentDialog(dialog);
}

@Override
public JDialog getParentDialog() {
    return delegate().getParentDialog();
}

@Override
public void setPosition() {
    delegate().setPosition();
}

/**
 * The ViewDesc and ViewModel set here live in the delegate; getViewName and getViewDesc answer
 * from that same delegate.
 */
@Override
public void setViewDesc(ViewDesc viewDesc) {
    delegate().setViewDesc(viewDesc);
}

@Override
public ViewDesc getViewDesc() {
    return delegate().getViewDesc();
}

@Override
public String getViewName() {
    return delegate().getViewName();
}

@Override
public void setViewModel(ViewModel viewModel) {
    delegate().setViewModel(viewModel);
}

@Override
public ViewModel getViewModel() {
    return delegate().getViewModel();
}

@Override
public void setCmdPanel(AbstractCmdPanel cmdPanel) {
    delegate().setCmdPanel(cmdPanel);
}

@Override
public AbstractCmdPanel getCmdPanel() {
    return delegate().getCmdPanel();
}

@Override
public void setFilterPanel(FilterPanel filterPanel) {
    delegate().setFilterPanel(filterPanel);
}

@Override
public FilterPanel getFilterPanel() {
    return delegate().getFilterPanel();
}

@Override
public Component getComponent() {
    return delegate().getComponent();
}

@Override
public ViewTable getCnfTable() {
    return delegate().getCnfTable();
}

@Override
public void select() {
    delegate().select();
}

@Override
public void addSelect() {
    delegate().addSelect();
}

@Override
public void intersectSelect() {
    delegate().intersectSelect();
}

@Override
public void diffSelect() {
    delegate().diffSelect();
}

@Override
public void sortOnLoad() {
    delegate().sortOnLoad();
}

/**
 * The master is forwarded as given, so if it is itself a wrapper the delegate holds the wrapper,
 * and getMaster later returns that same object.
 */
@Override
public void setMaster(ViewPanel masterPanel) {
    delegate().setMaster(masterPanel);
}

@Override
public ViewPanel getMaster() {
    return delegate().getMaster();
}

@Override
public ActionHandler getActionHandler() {
    return delegate().getActionHandler();
}

@Override
public boolean stopEditing() {
    return delegate().stopEditing();
}

@Override
public boolean checkForSaveOnClose() {
    return delegate().checkForSaveOnClose();
}

@Override
public boolean checkNotNullRecursive() {
    return delegate().checkNotNullRecursive();
}

@Override
public boolean isModified() {
    return delegate().isModified();
}

@Override
public boolean isModifiedRecursive() {
    return delegate().isModifiedRecursive();
}

@Override
public boolean showSelectDialog() {
    return delegate().showSelectDialog();
}

@Override
public void setContext(long context) {
    delegate().setContext(context);
}

@Override
public void silentSelection() {
    delegate().silentSelection();
}

@Override
public void loadCriteria() {
    delegate().loadCriteria();
}

/**
 * The parent SelectDialogPanel may be null or another panel's result; it is passed on without
 * checks.
 */
@Override
public SelectDialogPanel getSelectDialogPanel(boolean linked, boolean editable, SelectDialogPanel parent) {
    return delegate().getSelectDialogPanel(linked, editable, parent);
}

@Override
public SelectDialogPanel getSelectPanel(boolean editable, SelectDialogPanel parent, String columns) {
    return delegate().getSelectPanel(editable, parent, columns);
}

/**
 * Both makeDetailPanel overloads return the delegate's panel directly; detail panels made this way
 * are not wrapped by this class.
 */
@Override
public ViewPanel makeDetailPanel(String linkName) {
    return delegate().makeDetailPanel(linkName);
}

@Override
public ViewPanel makeDetailPanel(LinkDesc linkDesc, boolean inTabbed) {
    return delegate().makeDetailPanel(linkDesc, inTabbed);
}

/**
 * The overloads by link name and by index forward independently, so overriding one does not change
 * the other.
 */
@Override
public ViewPanel openDetail(String linkName, boolean controlDown) {
    return delegate().openDetail(linkName, controlDown);
}

@Override
public ViewPanel openDetail(int index, boolean controlDown) {
    return delegate().openDetail(index, controlDown);
}

@Override
public ViewPanel openDefaultDetail(boolean controlDown) {
    return delegate().openDefaultDetail(controlDown);
}

@Override
public void setInner() {
    delegate().setInner();
}

@Override
public boolean isInner() {
    return delegate().isInner();
}

/**
 * The LinkDesc array is passed and returned by reference, so changes to it after the call are seen
 * by the delegate.
 */
@Override
public void setLinkDescs(LinkDesc[] linkDescs) {
    delegate().setLinkDescs(linkDescs);
}

@Override
public LinkDesc[] getLinkDescs() {
    return delegate().getLinkDescs();
}

@Override
public JButton[] getDetailButtons() {
    return delegate().getDetailButtons();
}

@Override
public LinkDesc getLinkDesc(String linkName) {
    return delegate().getLinkDesc(linkName);
}

@Override
public ViewPanel makeEmptyDetailPanel(LinkDesc linkDesc) {
    return delegate().makeEmptyDetailPanel(linkDesc);
}

@Override
public void setInTabbed(boolean inTabbed) {
    delegate().setInTabbed(inTabbed);
}

@Override
public void setRowSelection(int row) {
    delegate().setRowSelection(row);
}

@Override
public void fillMaskPane(MaskPane.FillReason fillReason) {
    delegate().fillMaskPane(fillReason);
}

@Override
public void resetTvp() {
    delegate().resetTvp();
}

@Override
public void activateTab(String tabName) {
    delegate().activateTab(tabName);
}

@Override
public ViewDescModifier getLinkModifier(String spec) {
    return delegate().getLinkModifier(spec);
}

@Override
public ColumnDescModifier getLinkCdModifier(String spec) {
    return delegate().getLinkCdModifier(spec);
}

@Override
public JPopupMenu getContextMenu() {
    return delegate().getContextMenu();
}

@Override
public XTabbedPane getHorizontalTabbedPane() {
    return delegate().getHorizontalTabbedPane();
}

@Override
public TabbedViewPanel getVerticalTabbedPane() {
    return delegate().getVerticalTabbedPane();
}

@Override
public void updateButtonAndActionStatus() {
    delegate().updateButtonAndActionStatus();
}

@Override
public void storePanel() throws IOException {
    delegate().storePanel();
}

/**
 * The Optional is returned exactly as the delegate builds it, empty when the delegate has no
 * JTable to offer.
 */
@Override
public Optional<JTable> getOptionalJTable() {
    return delegate().getOptionalJTable();
}

@Override
public boolean showPanel(ViewPanel viewPanel) {
    return delegate().showPanel(viewPanel);
}

@Override
public MaskPane showColumn(String name) {
    return delegate().showColumn(name);
}

@Override
public int getMaskType() {
    return delegate().getMaskType();
}

/**
 * The returned list is the delegate's own object; nothing here copies or filters it.
 */
@Override
public List<CopyBuffer> doCopy() {
    return delegate().doCopy();
}

@Override
public void copy() {
    delegate().copy();
}

/**
 * The copy buffers and both flags reach the delegate unchanged, so access checks skipped via
 * bypassAccCtrl are entirely the delegate's concern.
 */
@Override
public void doPaste(List<CopyBuffer> copyBuffers, boolean noRowSelection, boolean bypassAccCtrl) {
    delegate().doPaste(copyBuffers, noRowSelection, bypassAccCtrl);
}

@Override
public Importer doImport(boolean diff) {
    return delegate().doImport(diff);
}

@Override
public void doExpand() {
    delegate().doExpand();
}

@Override
public void doReduce() {
    delegate().doReduce();
}

@Override
public int doInsert() {
    return delegate().doInsert();
}

@Override
public void doConfirm() {
    delegate().doConfirm();
}

/**
 * The int array from the delegate is returned as is, not copied.
 */
@Override
public int[] saveSelection() {
    return delegate().saveSelection();
}

@Override
public void selectFirstRow() {
    delegate().selectFirstRow();
}

@Override
public void clearSelection() {
    delegate().clearSelection();
}

/**
 * restoreSelection() and restoreSelection(boolean) are forwarded separately; a subclass changing
 * restore behaviour must override both.
 */
@Override
public void restoreSelection(boolean recursive) {
    delegate().restoreSelection(recursive);
}

@Override
public void restoreSelection() {
    delegate().restoreSelection();
}

@Override
public Action getAction(StdFunc.ActionType type) {
    return delegate().getAction(type);
}

@Override
public JScrollPane getScrollPane() {
    return delegate().getScrollPane();
}

/**
 * The third argument is named scrollabel and is passed through as is, along with the int buttons
 * value.
 */
@Override
public void configureTable(boolean save, boolean scrollabel, int buttons) {
    delegate().configureTable(save, scrollabel, buttons);
}

@Override
public void refreshSelected() {
    delegate().refreshSelected();
}

@Override
public void restrictRefresh() {
    delegate().restrictRefresh();
}

@Override
public ViewPanel getDetailPanel(String linkName) {
    return delegate().getDetailPanel(linkName);
}

@Override
public void saveColumnLayout() {
    delegate().saveColumnLayout();
}

@Override
public void saveColumnConfig() {
    delegate().saveColumnConfig();
}

@Override
public void setTableVisible(boolean hasViewTable, boolean visible) {
    delegate().setTableVisible(hasViewTable, visible);
}

@Override
public void openLinkDialog(LinkDesc linkDesc) {
    delegate().openLinkDialog(linkDesc);
}

@Override
public void openContextMenu(MouseEvent event) {
    delegate().openContextMenu(event);
}

/**
 * Returns the delegate's DeepCopyDelete object itself, so changes made to it affect the delegate
 * directly.
 */
@Override
public DeepCopyDelete getDcd() {
    return delegate().getDcd();
}

/**
 * Listeners are registered on the delegate, not on this wrapper; adding through one path and
 * removing through the other works only while delegate() returns the same panel.
 */
@Override
public void addViewPanelListener(ViewPanelListener listener) {
    delegate().addViewPanelListener(listener);
}

@Override
public void removeViewPanelListener(ViewPanelListener listener) {
    delegate().removeViewPanelListener(listener);
}

@Override
public int doHistory(String remark) {
    return delegate().doHistory(remark);
}

@Override
public void showSelectOn() {
    delegate().showSelectOn();
}

@Override
public void preventDefaultLink() {
    delegate().preventDefaultLink();
}

@Override
public Updater getUpdater() {
    return delegate().getUpdater();
}

@Override
public void setEditable(boolean editable) {
    delegate().setEditable(editable);
}

/**
 * Property listeners likewise go to the delegate, keyed by propertyName, with the same pairing
 * rule as the view panel listeners.
 */
@Override
public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    delegate().addPropertyChangeListener(propertyName, listener);
}

@Override
public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    delegate().removePropertyChangeListener(propertyName, listener);
}
}
