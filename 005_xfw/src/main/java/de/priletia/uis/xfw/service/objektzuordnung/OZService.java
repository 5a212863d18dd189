/*
 * Holds the application's single ZuordnungsDienst and exposes its lookups for object kinds,
 * assigned UIS ids and assignments, mostly as direct delegation. The service is built once,
 * eagerly, with a user context whose getters read the current user, Verfahren and own Dienststelle
 * from AppUserAuth and AppSettings on each call rather than caching them. The browser frame is
 * reached through the same service, and that frame in turn asks this service for the
 * ZuordnungsDienst when it is built.
 */
package de.priletia.uis.xfw.service.objektzuordnung;

import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.benutzerverwaltung.AbstractBenutzerKontext;
import de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungenFilter;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.AppUserAuth;

import java.util.List;

public final class OZService {

  /**
   * Created during class initialization, so the service exists before any caller can reach
   * getInstance.
   */
  private static final OZService singleton = new OZService();

  private final ZuordnungsDienst mDienst;
  /**
   * Initialized before the constructor body runs, so it is already set when it is passed to the
   * ZuordnungsDienst.
   */
  private final BenutzerKontext mKontext = new MyBenutzerKontext();

  private OZService() {
    mDienst = new ZuordnungsDienst(mKontext);
  }

  public static OZService getInstance() {
    return singleton;
  }

  public final ZuordnungsDienst getDienst() {
    return mDienst;
  }

  public ExtOZBrowserInternalFrame getOZBrowserFrame() {
    return ExtOZBrowserInternalFrame.getInstance();
  }

  public List<ObjektartZuordnung> findeObjektartZuordnungen(FWObjektArt art1, FWObjektArt art2, String name) {
    return mDienst.findeObjektartZuordnungen(art1, art2, name);
  }

  /**
   * The third argument is always passed as null here, so callers cannot supply it through this
   * method.
   */
  public List<FWUISID> findeZugeordneteUISIDs(FWUISID uisid, ZuordnungenFilter filter) {
    return mDienst.findeZugeordneteUISIDs(uisid, filter, null);
  }

  public List<Zuordnung> findeZuordnungen(ZuordnungenFilter filter) {
    return mDienst.findeZuordnungen(filter);
  }

  /**
   * Each getter queries the application singletons at call time, so later changes to user or
   * settings are seen without rebuilding the service.
   */
  private static class MyBenutzerKontext extends AbstractBenutzerKontext {

    @Override
    public String getBenutzer() {
      return AppUserAuth.getInstance().getUser();
    }

    @Override
    public Verfahren getVerfahren() {
      return AppSettings.getInstance().getVerfahren();
    }

    @Override
    public Dienststelle getDienststelle() {
      return AppSettings.getInstance().getEigeneDienststelle();
    }
  }
}
