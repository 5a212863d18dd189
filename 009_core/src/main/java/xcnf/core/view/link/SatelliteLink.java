package xcnf.core.view.link;

/**
 * Finds the master rows of a satellite that given detail rows belong to.
 */
public interface SatelliteLink {

    /** Takes the key positions and key tuples of the satellite; the found marks are reset. */
    void setMasterIndex();

    /** Marks the linked master row whose key matches the values of the detail row. */
    void findMasterLink(Object[] detailRow);

    /** One mark per linked master row: true if some detail row belongs to it. */
    boolean[] getFoundIndizes();
}
