/*
 * Declares the contract for a component that initialises, shows and hides two views, named Gis and
 * Bs, against a parent AWT Component and reports whether each is initialised and visible. It also
 * supplies FWUISID lists and two start-up hooks that may throw.
 */
package de.priletia.uis.xfw.service;

import de.priletia.uis.fw.FWUISID;

import java.awt.Component;
import java.util.List;

public interface BsInterface {

    void initGis(Component pComponent, boolean cutLeft);

    public boolean isInitGis();

    void showGis(Component pComponent);

    void showGis(Component pComponent, boolean pShowStockInfo);

    void hideGis();

    boolean isVisibleBs();

    boolean isVisibleGis();

    void initBs(Component pComponent, boolean inMultipleMode);

    public boolean isInitBs();

    void showBs(Component pComponent, boolean updateList);

    void hideBs();

    void callDefaultSelector(Component mainComponent);

    boolean haveData();

    List<FWUISID> fetchUISIDs();

    /**
     * ProxySettings.ensureInit calls this, and any exception propagates to that caller.
     */
    void initCadenzaFramework() throws Exception;

    void initStandaloneDiagramService() throws Exception ;
}
