package xcnf.core.view.panel;

import java.util.Date;
import java.util.Set;

/**
 * Writes a snapshot of selected rows of a view into its history (the history action of a view
 * panel); all rows written by one snapshot share a history number.
 */
public interface SnapshotHistory {

    /**
     * @param bemerkung the remark stored with the snapshot, null for none
     */
    void setHistBemerkung(String bemerkung);

    /**
     * Writes the rows.
     *
     * @param viewPanel the panel whose rows are taken
     * @param rows the rows of the panel's model
     * @param params the parameters of the history of the view, null if it has none
     * @param date the time of the snapshot
     * @param benutzerNr the user taking the snapshot
     * @param visited the views already written by this snapshot
     * @param details true to take the rows of the panel's open detail panels as well
     * @throws Exception if the rows can't be written
     */
    void hist(ViewPanel viewPanel, int[] rows, String params, Date date, Integer benutzerNr, Set<String> visited,
            boolean details) throws Exception;

    /**
     * @return the history number of the snapshot, null if none was written
     */
    Long getHistNr();
}
