package xcnf.core.view.form.pane;

import com.google.common.base.MoreObjects;

import java.awt.Cursor;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import xcnf.core.Global;
import xcnf.core.awt.Cursors;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.table.DataModel;

public class SimpleLinkPane extends AbstractLinkPane {

  private boolean listening;

  /**
   * Format is "name [max] [: filter...]"; with no max given, myMax keeps its preset value.
   */
  @Override
  public void parseParams(final String params, final DataModel model) {
    myParams = params;
    StringTokenizer st = new StringTokenizer(params);
    myLinkName = st.nextToken();

    if (st.hasMoreTokens()) {
      String s = st.nextToken();
      if (":".equals(s)) {
        parseFilter(model, st);
      } else {
        myMax = Integer.parseInt(s);
        if (st.hasMoreTokens()) {
          s = st.nextToken();
          if (":".equals(s)) {
            parseFilter(model, st);
          }
        }
      }
    }
  }

  @Override
  protected final void modifyViewPanel() {
    // not used
  }

  @Override
  protected final void setColumns() {
    // not used
  }

  /**
   * A single row always gets a new key. With several rows the key is rebuilt when the count
   * changes or when compareKeys finds different keys for the same count.
   */
  private void getMasterKey(final int... mrs) {
    ensureKeyIndexExists();
    switch (mrs.length) {
      case 0 -> masterKey = EMPTY_KEY;
      case 1 -> masterKey = newMasterKey(mrs);
      default -> {
        int len = masterKey != null ? masterKey.length : 0;
        if (mrs.length != len || !compareKeys(mrs)) {
          masterKey = newMasterKey(mrs);
        }
      }
    }
  }

  @Override
  public void fill(final int[] vrs, final MaskPane.FillReason fillReason) {
    if (linkMasterPanel == null) {
      // Kein Master-Panel?
      return;
    }

    int[] mrs = vrs;

    // Link-Typ 3: Master-Selektion direkt holen
    if (linkDesc != null && linkDesc.linkType == 3) {
      // Den Master-View neu holen...
      mrs = ViewPanels.selectedModelRowsOf(linkMasterPanel);
      // For "$" links, one selection listener is added on the first call, and the listening flag
      // stops duplicates; it refills on every finished selection change.
      if (linkDesc.linkName.startsWith("$")) {
        if (!listening) {
          linkMasterPanel.getOptionalJTable().ifPresent(mvt -> {
            mvt.getSelectionModel().addListSelectionListener((e) -> {
              if (!e.getValueIsAdjusting()) {
                fill(CLEAR, MaskPane.FillReason.SELECTION_CHANGED);
              }
            });
            listening = true;
          });
        }
      }
    }

    // Das Panel bauen, wenn es nicht schon da ist
    if (localLinkPaneViewPanel == null) {
      // The first build sets masterKey, which the length comparison below needs to be non-null.
      rebuild(mrs);
      getMasterKey(mrs);
    }

    // Zu viele Zeilen markiert?
    if (myMax != -1  && mrs.length > myMax) {
      int opt = JOptionPane.showConfirmDialog(Global.getMainFrame(),
        "Sie haben mehr als " + myMax + " Objekte markiert!",
        "Warnung: Lang andauernde DB-Selektion!",
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE);
      // A cancelled confirmation clears the master selection and returns before the cursor and try
      // block are entered.
      if (opt != JOptionPane.OK_OPTION) {
        linkMasterPanel.getOptionalJTable().ifPresent(JTable::clearSelection);
        return;
      }
    }

    try {
      // Wartecursor
      Cursors.setCursor(Cursor.WAIT_CURSOR, getMaskPanel(), true);

      // Hat sich die Anzahl der Zeilen geändert?
      boolean changed = mrs.length != masterKey.length;

      // Gleiche Anzahl, aber andere Schlüssel?
      if (!changed && !compareKeys(mrs)) {
        // Master-Index neu setzen
        getMasterKey(mrs);

        // und Link-Daten neu laden
        localLinkPaneViewModel.setMasterRows();
        localLinkPaneViewPanel.refresh();

        // Dann erste Zeile markieren
        if (fillReason == MaskPane.FillReason.SELECTION_CHANGED
          || !localLinkPaneViewModel.getViewDesc().isViewTable()) {
          ViewPanels.selectFirstRowOf(localLinkPaneViewPanel);
        }
      }

      switch (mrs.length) {
        case 0 -> {
          // noop
        }
        case 1 -> checkMustTransfer(mrs[0]);
        // The transfer check runs before any rebuild, because mustTransfer decides which rows a
        // changed count is rebuilt with.
        default -> checkMustTransferM(mrs);
      }

      // Anzahl geändert?
      if (changed) {
        // Dann müssen wir komplett neu ex/importieren
        if (mustTransfer) {
          // Hier zeigen wir alles an.
          mrs = CLEAR;
        }

        // Das ViewPanel neu bauen
        rebuild(mrs);
        getMasterKey(mrs);
      }
    } finally {
      // Cursor zurücksetzen
      Cursors.setCursor(Cursor.DEFAULT_CURSOR, getMaskPanel(), false);
      // Runs even on exceptions, so the wait cursor is always reset and the command panel sees the
      // final rows.
      notifyCmdPanel(mrs);
    }
  }

  @Override
  public final void confirm() {
    if (localLinkPaneViewPanel != null) {
      localLinkPaneViewPanel.doConfirm();
    }
  }

  @Override
  public final void commit() {
    if (localLinkPaneViewPanel != null) {
      localLinkPaneViewPanel.commit();
    }
  }

  @Override
  public final void afterCommit() {
    if (localLinkPaneViewPanel != null) {
      localLinkPaneViewPanel.restoreSelection(false);
      localLinkPaneViewPanel.afterCommit();
    }
  }

  @Override
  public final void doCommit() {
    if (localLinkPaneViewPanel != null) {
      localLinkPaneViewPanel.doCommit();
    }
  }

  @Override
  public final void clear() {
    fill(CLEAR, MaskPane.FillReason.CLEAR_PANE);
  }

  @Override
  public final void doSaveLayout() {
    if (localLinkPaneViewPanel != null) {
      localLinkPaneViewPanel.doSaveLayout();
    }
  }

  /**
   * Lädt das Localviewpanel entsprechend des angeklickten Links neu.
   * @param s Linkname.
   */
  public final void rebuildEmbeddedViewPanel(final String s) {
    // Clearing the panel forces build and deferredBuild to create a new one for the new link name.
    localLinkPaneViewPanel = null;
    myLinkName = s;
    build(myName, 0, linkMasterPanel);
    deferredBuild(null);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("linkName", myLinkName)
      .toString();
  }

}
