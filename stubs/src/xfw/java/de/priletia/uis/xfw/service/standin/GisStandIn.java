/*
 * Stands in for the external GIS program behind BsInterface (its map view, its data-system
 * browser and the selection made there), which cannot be had here. It shows nothing and holds no
 * data: it keeps only the init, shown and hidden state that its methods set, so that the xfw start
 * and the GIS actions run.
 */
package de.priletia.uis.xfw.service.standin;

import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.xfw.service.BsInterface;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain BsInterface without a GIS program; AppMainExample registers it through
 * Environment.useSubclass.
 */
public class GisStandIn implements BsInterface {

    private boolean mInitGis;
    private boolean mVisibleGis;
    private boolean mInitBs;
    private boolean mVisibleBs;

    public void initGis(Component pComponent, boolean cutLeft) {
        mInitGis = true;
    }

    public boolean isInitGis() {
        return mInitGis;
    }

    public void showGis(Component pComponent) {
        showGis(pComponent, false);
    }

    /** Shows the map view, initialising it first when needed. */
    public void showGis(Component pComponent, boolean pShowStockInfo) {
        if (!mInitGis) {
            initGis(pComponent, false);
        }
        mVisibleGis = true;
    }

    public void hideGis() {
        mVisibleGis = false;
    }

    public boolean isVisibleBs() {
        return mVisibleBs;
    }

    public boolean isVisibleGis() {
        return mVisibleGis;
    }

    public void initBs(Component pComponent, boolean inMultipleMode) {
        mInitBs = true;
    }

    public boolean isInitBs() {
        return mInitBs;
    }

    /** Shows the data-system browser, initialising it first when needed. */
    public void showBs(Component pComponent, boolean updateList) {
        if (!mInitBs) {
            initBs(pComponent, false);
        }
        mVisibleBs = true;
    }

    public void hideBs() {
        mVisibleBs = false;
    }

    /** There is no selector without the GIS program. */
    public void callDefaultSelector(Component mainComponent) {
    }

    /** No selection result: there is no data without the GIS program. */
    public boolean haveData() {
        return false;
    }

    public List<FWUISID> fetchUISIDs() {
        return new ArrayList<>();
    }

    /** Nothing to load. */
    public void initCadenzaFramework() {
    }

    /** Nothing to start. */
    public void initStandaloneDiagramService() {
    }
}
