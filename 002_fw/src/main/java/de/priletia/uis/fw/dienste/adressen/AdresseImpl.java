/*
 * Holds one persistent address and implements the address service's create, fetch, search, change,
 * replace and delete operations on it. Public setters call hasChanged() before writing and public
 * getters call get() before reading, while the *Impl accessors touch the fields directly and serve
 * the bulk copy routines. The write paths run in an FWTransaction from the Adressdienst's
 * behaviour object: they check access, copy values from an AdresseAttr, stamp the administrative
 * data, and issue doUpdate or doDelete at once when getOptionExecSQLDirectly() is set. Search
 * builds an SQL WHERE clause from AdresseAttr terms, a quick-search term and the access-control
 * read filter, and hands it to FWRetrieve.all. Attached search terms are ZuordSuchbegriffImpl link
 * objects in a Set, and the replace, merge and delete paths keep that set in step with the
 * requested terms.
 */
package de.priletia.uis.fw.dienste.adressen;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.FWFachObjektImpl;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.FWTransaction;
import de.priletia.uis.fw.FWTransactionAbortedException;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.DbcError;
import de.priletia.uis.fw.dbconnect.Set;
import de.priletia.uis.fw.dienste.adressen.modell.Schema;
import de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungDBException;
import de.priletia.uis.fw.dienste.schluessel.Gemeinde;
import de.priletia.uis.fw.dienste.schluessel.Staat;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.fw.sql.Attribut;
import de.priletia.uis.fw.sql.Ausdruck;
import de.priletia.uis.fw.sql.GleichheitTerm;
import de.priletia.uis.fw.sql.KonstanterAusdruck;
import de.priletia.uis.fw.sql.OderAusdruck;
import de.priletia.uis.fw.sql.TeilstringTerm;
import de.priletia.uis.fw.sql.UndAusdruck;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementierung der Adresse mit Persistenz in der Datenbank.
 */
public class AdresseImpl extends FWFachObjektImpl implements Adresse {
	private static final Logger logger = LoggerFactory.getLogger(AdresseImpl.class);
	private String anlageuser;
	private String aenderungsuser;
	private String firma;
	private String abteilung;
	private String anrede;
	private String titel;
	private String vorname;
	private String nachname;
	private String kuerzel;
	private String strasse;
	private String postleitzahl;
	private String postfach;
	private String plzPf;
	private String ort;
	private Staat staat;
	private Gemeinde gemeinde;
	/**
	 * Six parallel telecom slots: index i here pairs with index i of tkAnschlussNr, and the
	 * numbered accessors 1 to 6 map to indices 0 to 5. Every loop over the slots in this class
	 * runs to exactly 6.
	 */
	private TkAnschlussTyp tkAnschlussTyp[] = new TkAnschlussTyp[6];
	private String tkAnschlussNr[] = new String[6];
	private String kontoNr;
	private String ibanNr;
	private Kreditinstitut blz;
	private String anmerkungen;
	/**
	 * Link objects of type ZuordSuchbegriffImpl, one for each search term attached to this
	 * address. get() on the set yields the list that getSuchbegriff, the reference methods and
	 * deletion walk.
	 */
	private Set suchbegriffe;

	/**
	 * Used only by erstelle on a freshly created object: doInsert registers it with the current
	 * context, then every value is copied with replace semantics, so nulls in the attribute object
	 * stay null. hasChanged() then marks the object as modified.
	 */
	private void init(AdresseAttr eineAdrKonfiguration, Adressdienst einDienstkontext) {
		Context.current().doInsert(this);
		ersetzteAttributwerte(eineAdrKonfiguration, einDienstkontext);
		hasChanged();
	}

	/**
	 * The *Impl accessors read and write the field with no hasChanged() or get() call. The bulk
	 * copy routines and getAttribute use them inside paths that have already loaded the object and
	 * mark it themselves.
	 */
	public final void setAnlageuserImpl(String anlageuser) {
		this.anlageuser = anlageuser;
	}

	public final String getAnlageuserImpl() {
		return anlageuser;
	}

	public final void setAenderungsuserImpl(String aenderungsuser) {
		this.aenderungsuser = aenderungsuser;
	}

	public final String getAenderungsuserImpl() {
		return aenderungsuser;
	}

	public final void setFirmaImpl(String firma) {
		this.firma = firma;
	}

	public final String getFirmaImpl() {
		return firma;
	}

	public final void setAbteilungImpl(String abteilung) {
		this.abteilung = abteilung;
	}

	public final String getAbteilungImpl() {
		return abteilung;
	}

	public final void setAnredeImpl(String anrede) {
		this.anrede = anrede;
	}

	public final String getAnredeImpl() {
		return anrede;
	}

	public final void setTitelImpl(String titel) {
		this.titel = titel;
	}

	public final String getTitelImpl() {
		return titel;
	}

	public final void setVornameImpl(String vorname) {
		this.vorname = vorname;
	}

	public final String getVornameImpl() {
		return vorname;
	}

	public final void setNachnameImpl(String nachname) {
		this.nachname = nachname;
	}

	public final String getNachnameImpl() {
		return nachname;
	}

	public final void setKuerzelImpl(String kuerzel) {
		this.kuerzel = kuerzel;
	}

	public final String getKuerzelImpl() {
		return kuerzel;
	}

	public final void setStrasseImpl(String strasse) {
		this.strasse = strasse;
	}

	public final String getStrasseImpl() {
		return strasse;
	}

	public final void setPostleitzahlImpl(String postleitzahl) {
		this.postleitzahl = postleitzahl;
	}

	public final String getPostleitzahlImpl() {
		return postleitzahl;
	}

	public final void setPostfachImpl(String postfach) {
		this.postfach = postfach;
	}

	public final String getPostfachImpl() {
		return postfach;
	}

	public final void setPlzPfImpl(String plzPf) {
		this.plzPf = plzPf;
	}

	public final String getPlzPfImpl() {
		return plzPf;
	}

	public final void setOrtImpl(String ort) {
		this.ort = ort;
	}

	public final String getOrtImpl() {
		return ort;
	}

	public final void setStaatImpl(Staat staat) {
		this.staat = staat;
	}

	public final Staat getStaatImpl() {
		return staat;
	}

	public final void setGemeindeImpl(Gemeinde gemeinde) {
		this.gemeinde = gemeinde;
	}

	public final Gemeinde getGemeindeImpl() {
		return gemeinde;
	}

	/**
	 * In the numbered slot accessors, slot n lives at index n-1 of the parallel arrays, so slot 1
	 * is index 0 and slot 6 is index 5.
	 */
	public final void setTkAnschlussTyp1Impl(TkAnschlussTyp einTyp) {
		tkAnschlussTyp[0] = einTyp;
	}

	public final TkAnschlussTyp getTkAnschlussTyp1Impl() {
		return tkAnschlussTyp[0];
	}

	public final void setTkAnschlussNr1Impl(String eineTkAdresse) {
		tkAnschlussNr[0] = eineTkAdresse;
	}

	public final String getTkAnschlussNr1Impl() {
		return tkAnschlussNr[0];
	}

	public final void setTkAnschlussTyp2Impl(TkAnschlussTyp einTyp) {
		tkAnschlussTyp[1] = einTyp;
	}

	public final TkAnschlussTyp getTkAnschlussTyp2Impl() {
		return tkAnschlussTyp[1];
	}

	public final void setTkAnschlussNr2Impl(String eineTkAdresse) {
		tkAnschlussNr[1] = eineTkAdresse;
	}

	public final String getTkAnschlussNr2Impl() {
		return tkAnschlussNr[1];
	}

	public final void setTkAnschlussTyp3Impl(TkAnschlussTyp einTyp) {
		tkAnschlussTyp[2] = einTyp;
	}

	public final TkAnschlussTyp getTkAnschlussTyp3Impl() {
		return tkAnschlussTyp[2];
	}

	public final void setTkAnschlussNr3Impl(String eineTkAdresse) {
		tkAnschlussNr[2] = eineTkAdresse;
	}

	public final String getTkAnschlussNr3Impl() {
		return tkAnschlussNr[2];
	}

	public final void setTkAnschlussTyp4Impl(TkAnschlussTyp einTyp) {
		tkAnschlussTyp[3] = einTyp;
	}

	public final TkAnschlussTyp getTkAnschlussTyp4Impl() {
		return tkAnschlussTyp[3];
	}

	public final void setTkAnschlussNr4Impl(String eineTkAdresse) {
		tkAnschlussNr[3] = eineTkAdresse;
	}

	public final String getTkAnschlussNr4Impl() {
		return tkAnschlussNr[3];
	}

	public final void setTkAnschlussTyp5Impl(TkAnschlussTyp einTyp) {
		tkAnschlussTyp[4] = einTyp;
	}

	public final TkAnschlussTyp getTkAnschlussTyp5Impl() {
		return tkAnschlussTyp[4];
	}

	public final void setTkAnschlussNr5Impl(String eineTkAdresse) {
		tkAnschlussNr[4] = eineTkAdresse;
	}

	public final String getTkAnschlussNr5Impl() {
		return tkAnschlussNr[4];
	}

	public final void setTkAnschlussTyp6Impl(TkAnschlussTyp einTyp) {
		tkAnschlussTyp[5] = einTyp;
	}

	public final TkAnschlussTyp getTkAnschlussTyp6Impl() {
		return tkAnschlussTyp[5];
	}

	public final void setTkAnschlussNr6Impl(String eineTkAdresse) {
		tkAnschlussNr[5] = eineTkAdresse;
	}

	public final String getTkAnschlussNr6Impl() {
		return tkAnschlussNr[5];
	}

	/**
	 * The bank fields are only carried along. The bulk routines copy them in and getAttribute
	 * copies them out, but finde compares them with stored columns only when
	 * Schema.KEEP_BANKVERBINDUNG_MAPPING is set.
	 */
	@Deprecated(forRemoval=true, since="2022")
	public final void setKontoNrImpl(String kontoNr) {
		this.kontoNr = kontoNr;
	}

	@Deprecated(forRemoval=true, since="2022")
	public final String getKontoNrImpl() {
		return kontoNr;
	}

	@Deprecated
	public final void setIBANNrImpl(String ibanNr) {
		this.ibanNr = ibanNr;
	}

	@Deprecated
	public final String getIBANNrImpl() {
		return ibanNr;
	}

	@Deprecated(forRemoval=true, since="2022")
	public final void setBlzImpl(Kreditinstitut blz) {
		this.blz = blz;
	}

	@Deprecated(forRemoval=true, since="2022")
	public final Kreditinstitut getBlzImpl() {
		return blz;
	}

	public final void setAnmerkungenImpl(String anmerkungen) {
		this.anmerkungen = anmerkungen;
	}

	public final String getAnmerkungenImpl() {
		return anmerkungen;
	}

	public final void setSuchbegriffImpl(Set suchbegriffe) {
		this.suchbegriffe = suchbegriffe;
	}

	public final Set getSuchbegriffImpl() {
		return suchbegriffe;
	}

	/**
	 * Each public setter calls hasChanged() before writing through the matching *Impl setter. The
	 * value is stored without any check, null included.
	 */
	public final void setFirma(String einName) {
		hasChanged();
		setFirmaImpl(einName);
	}

	@Override
	final public String getFirma() {
		get();
		return getFirmaImpl();
	}

	public final void setAbteilung(String einName) {
		hasChanged();
		setAbteilungImpl(einName);
	}

	@Override
	final public String getAbteilung() {
		get();
		return getAbteilungImpl();
	}

	public final void setAnrede(String eineAnrede) {
		hasChanged();
		setAnredeImpl(eineAnrede);
	}

	@Override
	final public String getAnrede() {
		get();
		return getAnredeImpl();
	}

	public final void setTitel(String einTitel) {
		hasChanged();
		setTitelImpl(einTitel);
	}

	@Override
	final public String getTitel() {
		get();
		return getTitelImpl();
	}

	public final void setVorname(String einName) {
		hasChanged();
		setVornameImpl(einName);
	}

	@Override
	final public String getVorname() {
		get();
		return getVornameImpl();
	}

	public final void setNachname(String einName) {
		hasChanged();
		setNachnameImpl(einName);
	}

	@Override
	final public String getNachname() {
		get();
		return getNachnameImpl();
	}

	public final void setKuerzel(String einName) {
		hasChanged();
		setKuerzelImpl(einName);
	}

	@Override
	final public String getKuerzel() {
		get();
		return getKuerzelImpl();
	}

	public final void setStrasse(String eineStrassenAnschrift) {
		hasChanged();
		setStrasseImpl(eineStrassenAnschrift);
	}

	/**
	 * Like the other getters, this one calls get() first and then returns the field.
	 */
	@Override
	final public String getStrasse() {
		get();
		return getStrasseImpl();
	}

	public final void setPostleitzahl(String einePlz) {
		hasChanged();
		setPostleitzahlImpl(einePlz);
	}

	@Override
	final public String getPostleitzahl() {
		get();
		return getPostleitzahlImpl();
	}

	public final void setPostfach(String einPf) {
		hasChanged();
		setPostfachImpl(einPf);
	}

	@Override
	final public String getPostfach() {
		get();
		return getPostfachImpl();
	}

	public final void setPlzPf(String einePlz) {
		hasChanged();
		setPlzPfImpl(einePlz);
	}

	@Override
	final public String getPlzPf() {
		get();
		return getPlzPfImpl();
	}

	public final void setOrt(String einName) {
		hasChanged();
		setOrtImpl(einName);
	}

	@Override
	final public String getOrt() {
		get();
		return getOrtImpl();
	}

	public final void setStaat(Staat einStaat) {
		hasChanged();
		setStaatImpl(einStaat);
	}

	@Override
	final public Staat getStaat() {
		get();
		return getStaatImpl();
	}

	public final void setGemeinde(Gemeinde eineGemeinde) {
		hasChanged();
		setGemeindeImpl(eineGemeinde);
	}

	@Override
	final public Gemeinde getGemeinde() {
		get();
		return getGemeindeImpl();
	}

	/**
	 * Copies exactly six entries, so the argument must be non-null and hold at least six elements.
	 * Each entry goes through the index setter, which calls hasChanged() again.
	 */
	public final void setTkAnschlussTyp(TkAnschlussTyp[] einTypArray) {
		hasChanged();
		for (int i = 0; i < 6; i++) {
			setTkAnschlussTyp(i, einTypArray[i]);
		}
	}

	@Override
	final public TkAnschlussTyp[] getTkAnschlussTyp() {
		get();
		// Returns the field array itself rather than a copy, so writing into the result changes
		// this object without a hasChanged() call.
		return tkAnschlussTyp;
	}

	public final void setTkAnschlussTyp(int einIndex, TkAnschlussTyp einTyp) {
		hasChanged();
		// einIndex must lie between 0 and 5; any other value throws
		// ArrayIndexOutOfBoundsException.
		tkAnschlussTyp[einIndex] = einTyp;
	}

	@Override
	final public TkAnschlussTyp getTkAnschlussTyp(int einIndex) {
		get();
		return tkAnschlussTyp[einIndex];
	}

	/**
	 * Same contract as the array form of setTkAnschlussTyp: six entries are copied one by one, so
	 * a non-null array of at least six elements is required.
	 */
	public final void setTkAnschlussNr(String[] einTkAdressArray) {
		hasChanged();
		for (int i = 0; i < 6; i++) {
			setTkAnschlussNr(i, einTkAdressArray[i]);
		}
	}

	@Override
	final public String[] getTkAnschlussNr() {
		get();
		// Like getTkAnschlussTyp(), this hands out the field array itself.
		return tkAnschlussNr;
	}

	public final void setTkAnschlussNr(int einIndex, String eineTkAdresse) {
		hasChanged();
		tkAnschlussNr[einIndex] = eineTkAdresse;
	}

	@Override
	final public String getTkAnschlussNr(int einIndex) {
		get();
		return tkAnschlussNr[einIndex];
	}

	/**
	 * Setzt den Tk-Anschlusstyp zurück, wenn zu ihm keine Nummer belegt ist.
	 */
	private void normalizeTkAnschluss() {
		// Example: slot 3 holds a type but no number, so index 2 of tkAnschlussTyp becomes null
		// and the object is marked changed. A number without a type is left as it is. Both copy
		// routines call this after the arrays are written, so a stored type always has a number
		// beside it.
		for (int i = 0; i < 6; i++) {
			String nr = tkAnschlussNr[i];
			TkAnschlussTyp typ = tkAnschlussTyp[i];
			if (nr == null && typ != null) {
				tkAnschlussTyp[i] = null;
				hasChanged();
			}
		}
	}

	@Deprecated(forRemoval=true, since="2022")
	public final void setKontoNr(String eineKontoNr) {
		hasChanged();
		setKontoNrImpl(eineKontoNr);
	}

	@Override
	@Deprecated(forRemoval=true, since="2022")
	final public String getKontoNr() {
		get();
		return getKontoNrImpl();
	}

	@Deprecated
	public final void setIBANNr(String eineIBANNr) {
		hasChanged();
		setIBANNrImpl(eineIBANNr);
	}

	@Override
	@Deprecated
	final public String getIBANNr() {
		get();
		return getIBANNrImpl();
	}

	@Deprecated(forRemoval=true, since="2022")
	public final void setBlz(Kreditinstitut eineBlz) {
		hasChanged();
		setBlzImpl(eineBlz);
	}

	@Override
	@Deprecated(forRemoval=true, since="2022")
	final public Kreditinstitut getBlz() {
		get();
		return getBlzImpl();
	}

	public final void setAnmerkungen(String einFreitext) {
		hasChanged();
		setAnmerkungenImpl(einFreitext);
	}

	@Override
	final public String getAnmerkungen() {
		get();
		return getAnmerkungenImpl();
	}

	@Override
	final public Suchbegriff[] getSuchbegriff() {
		get();
		Set suchbegriffe = getSuchbegriffImpl();
		// An empty link list yields null rather than an empty array, so callers must handle null.
		// The order follows the list returned by the set.
		List<ZuordSuchbegriffImpl> v = suchbegriffe.get();
		int size = v.size();
		Suchbegriff[] result;
		if (size > 0) {
			result = new Suchbegriff[size];
			for (int i = 0; i < size; i++) {
				ZuordSuchbegriffImpl z = v.get(i);
				result[i] = z.getSuchbegriff();
			}
		} else {
			result = null;
		}
		return result;
	}

	@Override
	final public AdresseAttr getAttribute() {
		// Like the getters, get() is called first, so the fields read below are loaded.
		get();
		AdresseAttr result = new AdresseAttr();
		result.setFirma(getFirmaImpl());
		result.setAbteilung(getAbteilungImpl());
		result.setAnrede(getAnredeImpl());
		result.setTitel(getTitelImpl());
		result.setVorname(getVornameImpl());
		result.setNachname(getNachnameImpl());
		result.setKuerzel(getKuerzelImpl());
		result.setStrasse(getStrasseImpl());
		result.setPostleitzahl(getPostleitzahlImpl());
		result.setPostfach(getPostfachImpl());
		result.setPlzPf(getPlzPfImpl());
		result.setOrt(getOrtImpl());
		result.setStaat(getStaatImpl());
		result.setGemeinde(getGemeindeImpl());
		// The telecom arrays and search terms are read through the public getters, which call
		// get() again; for search terms an empty list arrives here as null.
		result.setTkAnschlussTyp(getTkAnschlussTyp());
		result.setTkAnschlussNr(getTkAnschlussNr());

		// Die Bankverbindung wird weiterhin mit übertragen.
		holeBankverbindung(result);

		result.setAnmerkungen(getAnmerkungenImpl());
		result.setSuchbegriff(getSuchbegriff());
		result.setAnlageuser(getAnlageuserImpl());
		result.setAenderungsuser(getAenderungsuserImpl());
		result.setAnlagedatum(getAnlagedatumImpl());
		result.setAenderungsdatum(getAenderungsdatumImpl());
		result.setVerfahren(getVerfahren());
		result.setDienststelle(getDienststelle());
		// getID() is cast to Long, so the identifier must actually be a Long or this line throws
		// ClassCastException.
		result.setID((Long) getID());
		return result;
	}

	@Deprecated
	private void holeBankverbindung(AdresseAttr result) {
		result.setKontoNr(getKontoNrImpl());
		result.setIBANNr(getIBANNrImpl());
		result.setBlz(getBlzImpl());
	}

	@Override
	final public FWUISID getFWUISID() {
		// Combines the ADRESSE kind with getId(); hole() later resolves such an id through getNr()
		// as a Long key.
		return new FWUISID(FWObjektArt.ADRESSE, getId());
	}

	@Override
	final public String getIdentificationName() {
		// Joins the company, surname and place that are not null with ", ". Example: firma null,
		// name "Muster", ort "Bonn" gives "Muster, Bonn". If all three are null, the numeric id is
		// returned as text, so the result is never empty. Each public getter used here calls get()
		// on its own.
		StringBuilder sb = new StringBuilder();
		String firma = getFirma();
		String name = getNachname();
		String ort = getOrt();
		if (firma != null) {
			sb.append(firma);
		}
		if (name != null) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(name);
		}
		if (ort != null) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(ort);
		}
		if (sb.length() == 0) {
			return String.valueOf(getId());
		}
		return sb.toString();
	}

	/**
	 * The factory creates the object outside the transaction, and everything that writes data
	 * happens inside it. An aborted transaction is turned into an FWDBException from its original
	 * cause through Adressdienst.throwFWDBException.
	 */
	static AdresseImpl erstelle(Adressdienst einDienstkontext, final AdresseAttr eineAdrKonfiguration) throws FWDBException {
		AdresseFactory factory = einDienstkontext.getAdresseFactory();
		final AdresseImpl adresse = factory.createAdresse();
		try {
			einDienstkontext.getVerhalten().runTransaction(new FWTransaction() {
				@Override
				public void run() throws FWDBException {
					// init must come first because it registers the insert and fills the fields.
					// initVerwInfo then adds the Verfahren (only if the copy left it null), the
					// Dienststelle and the creating user from the user context.
					adresse.init(eineAdrKonfiguration, einDienstkontext);
					adresse.initVerwInfo(einDienstkontext.getBenutzerKontext());
					if (einDienstkontext.getOptionExecSQLDirectly()) { Context.current().doUpdate(adresse); }
				}
			});
		} catch (FWTransactionAbortedException ex) {
			Adressdienst.throwFWDBException(ex.getOriginal());
		}
		// get() runs on the new object after runTransaction has returned, before the object is
		// handed to the caller.
		adresse.get();
		return adresse;
	}

	static AdresseImpl hole(Adressdienst einDienstkontext, FWUISID eineUisid) {
		// The lookup uses the class supplied by the factory, so a subclass chosen by the factory
		// is what gets retrieved.
		AdresseImpl adresse = FWRetrieve.unique(einDienstkontext.getAdresseFactory().getAdresseClass(), Long.valueOf(eineUisid.getNr()));
		// A missing row and a row the current user may not read both give null, so callers cannot
		// tell the two cases apart. loesche and ErsetzteTransaction turn null into the same
		// not-in-database exception.
		if (adresse == null || !einDienstkontext.getAccessCtrl().isAccessible(adresse, einDienstkontext.getBenutzerKontext())) {
			adresse = null;
		}
		return adresse;
	}

	private static Ausdruck bildeTkFilter(TkAnschlussTyp einTkAnschlussTyp, String eineTkAnschlussNr, int vergleichsart) {
		// Builds an OR over all six stored slots, each an AND of type equality and number match.
		// Example: searching type T with number "0228" matches an address that holds T and a
		// matching number in slot 1, or in slot 4, or in any other slot.
		OderAusdruck oderAusdruck = new OderAusdruck(new Ausdruck[]{
			new UndAusdruck(new Ausdruck[]{
				new GleichheitTerm(new Attribut("TKANSCHLUSS_TYP_1", einTkAnschlussTyp)),
				new TeilstringTerm(new Attribut("TKANSCHLUSS_NR_1", eineTkAnschlussNr), vergleichsart)
			}),
			new UndAusdruck(new Ausdruck[]{
				new GleichheitTerm(new Attribut("TKANSCHLUSS_TYP_2", einTkAnschlussTyp)),
				new TeilstringTerm(new Attribut("TKANSCHLUSS_NR_2", eineTkAnschlussNr), vergleichsart)
			}),
			new UndAusdruck(new Ausdruck[]{
				new GleichheitTerm(new Attribut("TKANSCHLUSS_TYP_3", einTkAnschlussTyp)),
				new TeilstringTerm(new Attribut("TKANSCHLUSS_NR_3", eineTkAnschlussNr), vergleichsart)
			}),
			new UndAusdruck(new Ausdruck[]{
				new GleichheitTerm(new Attribut("TKANSCHLUSS_TYP_4", einTkAnschlussTyp)),
				new TeilstringTerm(new Attribut("TKANSCHLUSS_NR_4", eineTkAnschlussNr), vergleichsart)
			}),
			new UndAusdruck(new Ausdruck[]{
				new GleichheitTerm(new Attribut("TKANSCHLUSS_TYP_5", einTkAnschlussTyp)),
				new TeilstringTerm(new Attribut("TKANSCHLUSS_NR_5", eineTkAnschlussNr), vergleichsart)
			}),
			new UndAusdruck(new Ausdruck[]{
				new GleichheitTerm(new Attribut("TKANSCHLUSS_TYP_6", einTkAnschlussTyp)),
				new TeilstringTerm(new Attribut("TKANSCHLUSS_NR_6", eineTkAnschlussNr), vergleichsart)
			})
		});
		return oderAusdruck;
	}

	private static UndAusdruck bildeBankverbindungFilter(AdresseAttr attr, int vergleichsart){
		Ausdruck[] array;
		// With the mapping kept, the bank criteria become real column terms. Otherwise each term
		// is a constant built only from whether the criterion is null, so the outcome depends on
		// which bank fields the search sets and never on stored data.
		if (Schema.KEEP_BANKVERBINDUNG_MAPPING) {
			array = new Ausdruck[]{
					new TeilstringTerm(new Attribut("KONTO_NR", attr.getKontoNr()), vergleichsart),
					new TeilstringTerm(new Attribut("IBAN_NR", attr.getIBANNr()), vergleichsart),
					new GleichheitTerm(new Attribut("BLZ", attr.getBlz()))
			};
		} else {
			array = new Ausdruck[]{
					KonstanterAusdruck.of(attr.getKontoNr() == null),
					KonstanterAusdruck.of(attr.getIBANNr() == null),
					KonstanterAusdruck.of(attr.getBlz()== null)
			};
		}
		return new UndAusdruck(array);
	}

	static Vector<AdresseImpl> finde(Adressdienst kontext, AdresseAttr attr) throws FWDBException {
		boolean selectDistinct = false;
		// The case flag is the inverse of getGrossKleinSchreibung(). vergleichsart is 0 when only
		// whole words are searched and 2 otherwise; buildNormalWhereTerm joins tokens with % only
		// when it is not 0.
		boolean ignoreCase = !attr.getGrossKleinSchreibung();
		int vergleichsart;
		if (attr.getNurGanzesWortSuchen()) {
			vergleichsart = 0;
		} else {
			vergleichsart = 2;
		}
		Suchbegriff[] suchbegriff = attr.getSuchbegriff();
		StringBuffer clause;
		// With search terms, the clause starts with a comma, the link table aliased y and a join
		// of x.ADRESS_NR with y.ADRESS_NR, followed by an OR of SUCHBEGRIFF_NR equalities. Example
		// for terms A and B: ",<table> y WHERE x.ADRESS_NR= y.ADRESS_NR AND <A or B> AND ...".
		// Without search terms it starts with "WHERE ".
		if (suchbegriff != null && suchbegriff.length > 0) {
			String tableName = Context.current().schema
					.entityFor(kontext.getAdresseFactory().getZuordSuchbegriffClass())
					.tableName();
			clause = new StringBuffer(",");
			clause.append(tableName);
			clause.append(" y WHERE x.");
			clause.append("ADRESS_NR");
			clause.append("= y.");
			clause.append("ADRESS_NR");
			clause.append(" AND ");

			// The join yields one row for each matching link, so an address linked to both A and B
			// comes back twice. This flag triggers the removal of duplicates after the query.
			selectDistinct = true;
			OderAusdruck sbFilter = new OderAusdruck();
			for (Suchbegriff element : suchbegriff) {
				Attribut attribut = new Attribut("SUCHBEGRIFF_NR", element);
				sbFilter.add(new GleichheitTerm(attribut));
			}
			sbFilter.zuSql(clause, false);
			clause.append(" AND ");
		} else {
			clause = new StringBuffer("WHERE ");
		}

		// ausführlich suchen
		UndAusdruck adrFilter = new UndAusdruck(new Ausdruck[]{
				new GleichheitTerm(new Attribut("ADRESS_NR", attr.getID())),
				new TeilstringTerm(new Attribut("FIRMA", attr.getFirma()), vergleichsart, ignoreCase),
				new TeilstringTerm(new Attribut("ABTEILUNG", attr.getAbteilung()), vergleichsart, ignoreCase),
				new TeilstringTerm(new Attribut("ANREDE", attr.getAnrede()), vergleichsart, ignoreCase),
				new TeilstringTerm(new Attribut("TITEL", attr.getTitel()), vergleichsart, ignoreCase),
				new TeilstringTerm(new Attribut("VORNAME", attr.getVorname()), vergleichsart, ignoreCase),
				new TeilstringTerm(new Attribut("NAME", attr.getNachname()), vergleichsart, ignoreCase),
				new TeilstringTerm(new Attribut("KURZNAME", attr.getKuerzel()), vergleichsart, ignoreCase),
				new TeilstringTerm(new Attribut("STRASSE", attr.getStrasse()), vergleichsart, ignoreCase),
				new TeilstringTerm(new Attribut("PLZ", attr.getPostleitzahl()), vergleichsart),
				new TeilstringTerm(new Attribut("POSTFACH", attr.getPostfach()), vergleichsart),
				new TeilstringTerm(new Attribut("PLZ_PF", attr.getPlzPf()), vergleichsart),
				new TeilstringTerm(new Attribut("ORTSNAME", attr.getOrt()), vergleichsart, ignoreCase),
				new GleichheitTerm(new Attribut("STAAT_NR", attr.getStaat())),
				new GleichheitTerm(new Attribut("GEMEINDE_NR", attr.getGemeinde())),
				new TeilstringTerm(new Attribut("ANMERKUNGEN", attr.getAnmerkungen()), vergleichsart, ignoreCase),
				new GleichheitTerm(new Attribut("EDV_VERFAHREN_NR", attr.getVerfahren())),
				new GleichheitTerm(new Attribut("ZUSTAENDIGE_DST_NR", attr.getDienststelle())),
				new TeilstringTerm(new Attribut("ANLAGEUSER_NAME", attr.getAnlageuser()), vergleichsart, ignoreCase),
				new TeilstringTerm(new Attribut("AENDERUNGSUSER_NAME", attr.getAenderungsuser()), vergleichsart, ignoreCase)
		});
		// The bank terms are added to the same AND as the attribute terms, so they narrow the
		// result together with them.
		adrFilter.addAll(bildeBankverbindungFilter(attr, vergleichsart));

		// A slot is used only when both its type and its number are set. Each such slot adds its
		// own six-way OR, and several slots are combined with AND, so every given pair must be
		// found somewhere among the stored slots.
		for (int i = 0; i < 6; i++) {
			if (attr.getTkAnschlussTyp(i) != null && attr.getTkAnschlussNr(i) != null) {
				adrFilter.add(bildeTkFilter(attr.getTkAnschlussTyp(i), attr.getTkAnschlussNr(i), vergleichsart));
			}
		}
		// Appends the whole AND of attribute, bank and telecom terms right after the join prefix
		// or the WHERE.
		adrFilter.zuSql(clause, false);
		String suchTerm;
		// The quick search is either a fuzzy text-index term or an OR of substring terms over the
		// configured columns. Either builder returns null for a blank input, and then no
		// quick-search term is added.
		if (attr.getAehnlichkeitssuche()) {
			suchTerm = buildFuzzyWhereTerm(attr.getSchnellsuche());
		} else {
			suchTerm = buildNormalWhereTerm(attr.getSchnellsuche(), vergleichsart, ignoreCase);
		}
		if (suchTerm != null) {
			clause
					.append(" AND (")
					.append(suchTerm)
					.append(')');
		}
		// The read filter from access control is always ANDed in, so only addresses the current
		// user may read are returned.
		String filter = kontext.getAccessCtrl().getReadableCheckSQL(kontext.getBenutzerKontext());
		clause.append(" AND (").append(filter).append(')');
		Vector<AdresseImpl> results = new Vector<>();
		try {
			// DbcError is logged and rethrown as FWDBException. The results list stays empty only
			// if throwFWDBException returns.
			List<? extends AdresseImpl> found = FWRetrieve.all(kontext.getAdresseFactory().getAdresseClass(), clause.toString());
			results.addAll(found);
		} catch (DbcError err) {
			logger.error("", err);
			Adressdienst.throwFWDBException(err);
		}
		// Duplicates are dropped by getID(), keeping the first object seen for each id. The result
		// then follows the HashMap's value order, not the order of the query.
		if (selectDistinct) {
			Map<Object, AdresseImpl> map = new HashMap<>();
			for (AdresseImpl adr : results) {
				if (!map.containsKey(adr.getID())) {
					map.put(adr.getID(), adr);
				}
			}
			results = new Vector<>(map.values());
		}
		return results;
	}

	static Vector<AdresseImpl> finde(Adressdienst einDienstkontext, Suchbegriff einSuchbegriff) throws FWDBException {
		String tableName = Context.current().schema
				.entityFor(einDienstkontext.getAdresseFactory().getZuordSuchbegriffClass())
				.tableName();
		// Finds the addresses linked to one search term. Example clause for id 7: ",<table> y
		// WHERE x.ADRESS_NR= y.ADRESS_NR AND SUCHBEGRIFF_NR=7 AND (<read filter>)". No duplicate
		// removal is done here, because only one term is matched.
		StringBuilder clause = new StringBuilder(",");
		clause.append(tableName);
		clause.append(" y WHERE x.");
		clause.append("ADRESS_NR");
		clause.append("= y.");
		clause.append("ADRESS_NR");
		clause.append(" AND ");
		clause.append("SUCHBEGRIFF_NR");
		clause.append('=');
		clause.append(einSuchbegriff.getID());
		String filter = einDienstkontext.getAccessCtrl().getReadableCheckSQL(einDienstkontext.getBenutzerKontext());
		clause.append(" AND (").append(filter).append(')');
		Vector<AdresseImpl> results = new Vector<>();
		try {
			List<? extends AdresseImpl> found = FWRetrieve.all(einDienstkontext.getAdresseFactory().getAdresseClass(), clause.toString());
			results.addAll(found);
		} catch (DbcError err) {
			logger.error("", err);
			Adressdienst.throwFWDBException(err);
		}
		return results;
	}

	/**
	 * Merges the attribute object into this already fetched address: only non-null values
	 * overwrite fields, and search terms are only added, never removed.
	 */
	void aendere(final Adressdienst einDienstkontext, final AdresseAttr eineAdrKonfiguration) throws FWDBException {
		try {
			einDienstkontext.getVerhalten().runTransaction(new FWTransaction() {
				@Override
				public void run() throws FWDBException {
					// The object is used as it is rather than fetched again through hole(), so
					// checkWrite is the access check on this path.
					AdresseImpl adresse = AdresseImpl.this;
					adresse.get();
					// get() precedes checkWrite, so the check sees the current values; only after
					// it passes are the values copied, the change user and date stamped, and the
					// object marked changed.
					einDienstkontext.getAccessCtrl().checkWrite(adresse, einDienstkontext.getBenutzerKontext());
					adresse.aendereAttributwerte(eineAdrKonfiguration, einDienstkontext);
					adresse.updateVerwInfo(einDienstkontext.getBenutzerKontext());
					adresse.hasChanged();
					if (einDienstkontext.getOptionExecSQLDirectly()) { Context.current().doUpdate(adresse); }
				}
			});
		} catch (FWTransactionAbortedException ex) {
			Adressdienst.throwFWDBException(ex.getOriginal());
		}
	}

	/**
	 * Same steps as aendere, but with replace semantics: every field takes the attribute object's
	 * value, nulls included, and the links are synced to the given search terms.
	 */
	void ersetzte(final Adressdienst einDienstkontext, final AdresseAttr eineAdrKonfiguration) throws FWDBException {
		try {
			einDienstkontext.getVerhalten().runTransaction(new FWTransaction() {
				@Override
				public void run() throws FWDBException {
					AdresseImpl adresse = AdresseImpl.this;
					adresse.get();
					einDienstkontext.getAccessCtrl().checkWrite(adresse, einDienstkontext.getBenutzerKontext());
					adresse.ersetzteAttributwerte(eineAdrKonfiguration, einDienstkontext);
					adresse.updateVerwInfo(einDienstkontext.getBenutzerKontext());
					adresse.hasChanged();
					if (einDienstkontext.getOptionExecSQLDirectly()) { Context.current().doUpdate(adresse); }
				}
			});
		} catch (FWTransactionAbortedException ex) {
			Adressdienst.throwFWDBException(ex.getOriginal());
		}
	}

	/**
	 * The transaction object keeps the address it fetched, so that address can be returned once
	 * runTransaction completes.
	 */
	static Adresse ersetzte(Adressdienst einDienstkontext, FWUISID eineUisid, AdresseAttr eineAdrKonfiguration) throws FWDBException {
		ErsetzteTransaction trans = new ErsetzteTransaction(einDienstkontext, eineUisid, eineAdrKonfiguration);
		try {
			einDienstkontext.getVerhalten().runTransaction(trans);
			return trans.getAdresse();
		} catch (FWTransactionAbortedException ex) {
			Adressdienst.throwFWDBException(ex.getOriginal());
			// Reached only if throwFWDBException returns, in which case the caller receives null.
			return null;
		}
	}

	static void loesche(final Adressdienst einDienstkontext, final FWUISID eineUisid) throws FWDBException {
		try {
			einDienstkontext.getVerhalten().runTransaction(new FWTransaction() {
				@Override
				public void run() throws FWDBException {
					// The address is fetched again by id inside the transaction, so the
					// read-access test in hole() applies before checkDelete.
					AdresseImpl adresse = AdresseImpl.hole(einDienstkontext, eineUisid);
					if (adresse == null) {
						throw new FWDBException("Adresse ist nicht mehr in Datenbank vorhanden");
					} else {
						adresse.get();
						einDienstkontext.getAccessCtrl().checkDelete(adresse, einDienstkontext.getBenutzerKontext());
						// The search-term links and the assignments from the assignment service
						// are removed before the address itself. A ZuordnungDBException is wrapped
						// in an FWDBException, which ends the transaction before anything is
						// deleted from the address.
						adresse.dereferenziereAlleSuchbegriffe();
						try {
							einDienstkontext.getZuordnungsDienst().loescheZuordnungen(eineUisid);
						} catch (ZuordnungDBException ex) {
							throw new FWDBException(ex);
						}
						// doDelete deletes at once; otherwise delete() leaves the removal to the
						// context.
						if (einDienstkontext.getOptionExecSQLDirectly()) {
							Context.current().doDelete(adresse);
						} else {
							Context.current().delete(adresse);
						}
					}
				}
			});
		} catch (FWTransactionAbortedException ex) {
			Adressdienst.throwFWDBException(ex.getOriginal());
		}
	}

	/**
	 * Merge semantics. Example: if the attribute object has only ort "Bonn" and every other value
	 * null, only the place changes and all other fields, the Verfahren and the existing links keep
	 * their values.
	 */
	private void aendereAttributwerte(AdresseAttr eineAdrKonfiguration, Adressdienst einDienstkontext) {
		Object o;
		o = eineAdrKonfiguration.getFirma();
		if (o != null) {
			setFirmaImpl((String) o);
		}
		o = eineAdrKonfiguration.getAbteilung();
		if (o != null) {
			setAbteilungImpl((String) o);
		}
		o = eineAdrKonfiguration.getAnrede();
		if (o != null) {
			setAnredeImpl((String) o);
		}
		o = eineAdrKonfiguration.getTitel();
		if (o != null) {
			setTitelImpl((String) o);
		}
		o = eineAdrKonfiguration.getVorname();
		if (o != null) {
			setVornameImpl((String) o);
		}
		o = eineAdrKonfiguration.getNachname();
		if (o != null) {
			setNachnameImpl((String) o);
		}
		o = eineAdrKonfiguration.getKuerzel();
		if (o != null) {
			setKuerzelImpl((String) o);
		}
		o = eineAdrKonfiguration.getStrasse();
		if (o != null) {
			setStrasseImpl((String) o);
		}
		o = eineAdrKonfiguration.getPostleitzahl();
		if (o != null) {
			setPostleitzahlImpl((String) o);
		}
		o = eineAdrKonfiguration.getPostfach();
		if (o != null) {
			setPostfachImpl((String) o);
		}
		o = eineAdrKonfiguration.getPlzPf();
		if (o != null) {
			setPlzPfImpl((String) o);
		}
		o = eineAdrKonfiguration.getOrt();
		if (o != null) {
			setOrtImpl((String) o);
		}
		o = eineAdrKonfiguration.getStaat();
		if (o != null) {
			setStaatImpl((Staat) o);
		}
		o = eineAdrKonfiguration.getGemeinde();
		if (o != null) {
			setGemeindeImpl((Gemeinde) o);
		}
		o = eineAdrKonfiguration.getTkAnschlussTyp();
		if (o != null) {
			// A non-null telecom array replaces all six slots at once and must hold at least six
			// entries, so slot values cannot be merged one by one.
			setTkAnschlussTyp((TkAnschlussTyp[]) o);
		}
		o = eineAdrKonfiguration.getTkAnschlussNr();
		if (o != null) {
			setTkAnschlussNr((String[]) o);
		}
		aendereBankverbindung(eineAdrKonfiguration);
		o = eineAdrKonfiguration.getAnmerkungen();
		if (o != null) {
			setAnmerkungenImpl((String) o);
		}
		o = eineAdrKonfiguration.getVerfahren();
		if (o != null) {
			setVerfahrenImpl((Verfahren) o);
		}
		// normalizeTkAnschluss runs after both arrays are set, so a type left without a number by
		// the merge is cleared. The links are only added, and a null array leaves them untouched.
		normalizeTkAnschluss();
		referenziereAlleSuchbegriffe(eineAdrKonfiguration.getSuchbegriff(), einDienstkontext);
	}

	/**
	 * @deprecated Die Bankverbindung wird nur noch fortgeschleift.
	 */
	@Deprecated
	private void aendereBankverbindung(AdresseAttr eineAdrKonfiguration) {
		Object o;
		o = eineAdrKonfiguration.getKontoNr();
		if (o != null) {
			setKontoNrImpl((String) o);
		}
		o = eineAdrKonfiguration.getIBANNr();
		if (o != null) {
			setIBANNrImpl((String) o);
		}
		o = eineAdrKonfiguration.getBlz();
		if (o != null) {
			setBlzImpl((Kreditinstitut) o);
		}
	}

	/**
	 * Replace semantics: every field, including the bank fields and the Verfahren, takes the
	 * attribute object's value even when it is null. The attribute object's telecom arrays must be
	 * non-null with six entries each, because the array setters index them directly.
	 */
	private void ersetzteAttributwerte(AdresseAttr eineAdrKonfiguration, Adressdienst einDienstkontext) {
		this.setFirmaImpl(eineAdrKonfiguration.getFirma());
		this.setAbteilungImpl(eineAdrKonfiguration.getAbteilung());
		this.setAnredeImpl(eineAdrKonfiguration.getAnrede());
		this.setTitelImpl(eineAdrKonfiguration.getTitel());
		this.setVornameImpl(eineAdrKonfiguration.getVorname());
		this.setNachnameImpl(eineAdrKonfiguration.getNachname());
		this.setKuerzelImpl(eineAdrKonfiguration.getKuerzel());
		this.setStrasseImpl(eineAdrKonfiguration.getStrasse());
		this.setPostleitzahlImpl(eineAdrKonfiguration.getPostleitzahl());
		this.setPostfachImpl(eineAdrKonfiguration.getPostfach());
		this.setPlzPfImpl(eineAdrKonfiguration.getPlzPf());
		this.setOrtImpl(eineAdrKonfiguration.getOrt());
		this.setStaatImpl(eineAdrKonfiguration.getStaat());
		this.setGemeindeImpl(eineAdrKonfiguration.getGemeinde());
		this.setTkAnschlussTyp(eineAdrKonfiguration.getTkAnschlussTyp());
		this.setTkAnschlussNr(eineAdrKonfiguration.getTkAnschlussNr());
		ersetzteBankverbindung(eineAdrKonfiguration);
		this.setAnmerkungenImpl(eineAdrKonfiguration.getAnmerkungen());
		normalizeTkAnschluss();
		this.setVerfahrenImpl(eineAdrKonfiguration.getVerfahren());
		// Syncs the links with the requested terms. With no current links, each term is added
		// through referenziereSuchbegriff, which also skips terms repeated in the array. Otherwise
		// links to terms not requested are removed and deleted, and links are created for
		// requested terms that are still missing. Example: current {A, B}, requested {B, C} gives
		// A deleted, B kept and C created.
		Set suchbegriffe = getSuchbegriffImpl();
		List<ZuordSuchbegriffImpl> v = suchbegriffe.get();
		if (v.size() == 0) {
			Suchbegriff[] sba = eineAdrKonfiguration.getSuchbegriff();
			if (sba != null && sba.length > 0) {
				for (Suchbegriff element : sba) {
					referenziereSuchbegriff(element, einDienstkontext);
				}
			}
		} else {
			Suchbegriff[] sba = eineAdrKonfiguration.getSuchbegriff();
			if (sba != null && sba.length > 0) {
				boolean[] found = new boolean[sba.length];
				// Iterates over a copy, because the loop removes links from the set whose list it
				// would otherwise be walking.
				List<ZuordSuchbegriffImpl> current = new ArrayList<>(v);
				nextZuordnung:
				for (ZuordSuchbegriffImpl z : current) {
					Suchbegriff s = z.getSuchbegriff();
					for (int i = 0; i < sba.length; i++) {
						// Identity is tested first, then equals(), so two distinct objects for the
						// same term count as a match. A matching index is marked found so that no
						// new link is created for it.
						if (s == sba[i] || s.equals(sba[i])) {
							found[i] = true;
							continue nextZuordnung;
						}
					}
					suchbegriffe.remove(z);
					Context.current().doDelete(z);
				}
				AdresseFactory factory = einDienstkontext.getAdresseFactory();
				for (int i = 0; i < sba.length; i++) {
					if (!found[i]) {
						ZuordSuchbegriffImpl z = factory.createZuordSuchbegriff();
						z.init(this, sba[i]);
						suchbegriffe.add(z);
					}
				}
			} else {
				// A null or empty request with existing links removes them all.
				dereferenziereAlleSuchbegriffe();
			}
		}
	}

	/**
	 * @deprecated Die Bankverbindung wird nur noch fortgeschleift.
	 */
	@Deprecated
	private void ersetzteBankverbindung(AdresseAttr eineAdrKonfiguration) {
		this.setKontoNrImpl(eineAdrKonfiguration.getKontoNr());
		this.setIBANNrImpl(eineAdrKonfiguration.getIBANNr());
		this.setBlzImpl(eineAdrKonfiguration.getBlz());
	}

	/**
	 * Does nothing if a link to an equal term already exists; otherwise it creates a link through
	 * the factory, initialises it with this address and the term, and adds it to the set.
	 */
	private void referenziereSuchbegriff(Suchbegriff einSuchbegriff, Adressdienst einDienstkontext) {
		Set suchbegriffe = getSuchbegriffImpl();
		List<ZuordSuchbegriffImpl> v = suchbegriffe.get();
		for (ZuordSuchbegriffImpl z : v) {
			Suchbegriff s = z.getSuchbegriff();
			if (s == einSuchbegriff || s.equals(einSuchbegriff)) {
				return;
			}
		}
		ZuordSuchbegriffImpl z = einDienstkontext.getAdresseFactory().createZuordSuchbegriff();
		z.init(this, einSuchbegriff);
		getSuchbegriffImpl().add(z);
	}

	/**
	 * With no current links, every term in the array is linked directly, without the duplicate
	 * check; with existing links, each term goes through referenziereSuchbegriff, which skips
	 * those already linked.
	 */
	private void referenziereAlleSuchbegriffe(Suchbegriff[] suchbegriffe, Adressdienst einDienstkontext) {
		if (suchbegriffe != null) {
			List<ZuordSuchbegriffImpl> v = getSuchbegriffImpl().get();
			if (v.size() == 0) {
				AdresseFactory factory = einDienstkontext.getAdresseFactory();
				for (Suchbegriff element : suchbegriffe) {
					ZuordSuchbegriffImpl z = factory.createZuordSuchbegriff();
					z.init(this, element);
					getSuchbegriffImpl().add(z);
				}
			} else {
				for (Suchbegriff element : suchbegriffe) {
					referenziereSuchbegriff(element, einDienstkontext);
				}
			}
		}
	}

	/**
	 * Each link is deleted through doDelete before the list from the set is cleared.
	 */
	private void dereferenziereAlleSuchbegriffe() {
		Set suchbegriffe = getSuchbegriffImpl();
		List<ZuordSuchbegriffImpl> v = suchbegriffe.get();
		for (ZuordSuchbegriffImpl z : v) {
			Context.current().doDelete(z);
		}
		v.clear();
	}

	/**
	 * The change date is always set to the current time, but the change user only when a user
	 * context exists.
	 */
	private void updateVerwInfo(BenutzerKontext bk) {
		setAenderungsdatum(new Timestamp(System.currentTimeMillis()));
		if (null != bk) {
			setAenderungsuserImpl(bk.getBenutzer());
		}
	}

	/**
	 * Without a user context nothing is set. A Verfahren already copied in from the attribute
	 * object wins over the one in the user context, while the Dienststelle and the creating user
	 * always come from the context.
	 */
	private void initVerwInfo(BenutzerKontext bk) {
		if (null != bk) {
			// ein bereits gesetztes Verfahren bleibt erhalten
			if (getVerfahren() == null) {
				setVerfahren(bk.getVerfahren());
			}
			setDienststelle(bk.getDienststelle());
			setAnlageuserImpl(bk.getBenutzer());
		}
	}

	/**
	 * Example: "  O'Brien  Bonn " is trimmed and lowercased, its quotes are doubled to "o''brien",
	 * and it is split at whitespace into "!fuzzy(%o''brien%) AND !fuzzy(%bonn%)". That text is
	 * wrapped in "(contains(TEXT_CTX, '...') >0)". Blank input returns null.
	 */
	private static String buildFuzzyWhereTerm(String suchString) {
		if (suchString == null) return null;
		suchString = suchString.trim();
		if (suchString.isEmpty()) return null;
		// Hochkommas verdoppeln, damit der Suchtext das SQL-Literal nicht verlassen kann
		String s = suchString.toLowerCase().replace("'", "''");
		StringTokenizer st = new StringTokenizer(s);
		int tokenCount = st.countTokens();
		if (tokenCount < 1) return null;
		String suchTerm = "!fuzzy(%" + st.nextToken() + "%)";
		for (int i = 1; i < tokenCount; i++) {
			suchTerm += " AND " + "!fuzzy(%" + st.nextToken() + "%)";
		}
		return "(contains(TEXT_CTX, '" + suchTerm + "') >0)";
	}

	private static String buildNormalWhereTerm(String suchString, int vergleichsart, boolean ignoreCase) {
		if (suchString == null) return null;
		suchString = suchString.trim();
		if (suchString.isEmpty()) return null;
		String suchTerm = null;
		// With vergleichsart 0, the trimmed string is kept whole. Otherwise its
		// whitespace-separated tokens are joined with %, so "Haupt str" becomes "Haupt%str".
		if (vergleichsart == 0) {
			suchTerm = suchString;
		} else {
			StringTokenizer st = new StringTokenizer(suchString);
			int tokenCount = st.countTokens();
			if (tokenCount < 1) return null;
			suchTerm = st.nextToken();
			for (int i = 1; i < tokenCount; i++) {
				suchTerm += "%" + st.nextToken();
			}
		}
		// One substring term per configured quick-search column, joined with OR. With no columns
		// configured, null is returned and no quick-search term is added.
		String[] columns = Schema.getSchnellsucheColumns();
		if (columns.length == 0) return null;
		Ausdruck[] terms = new Ausdruck[columns.length];
		for (int i = 0; i < columns.length; i++) {
			terms[i] = new TeilstringTerm(new Attribut(columns[i], suchTerm), vergleichsart, ignoreCase);
		}
		OderAusdruck adrFilter = new OderAusdruck(terms);
		StringBuffer sb = new StringBuffer();
		adrFilter.zuSql(sb, false);
		return sb.toString();
	}

	/**
	 * Carries the inputs into the transaction and keeps the replaced address so the static
	 * ersetzte can return it. mAdresse stays null until run() has fetched it.
	 */
	private static class ErsetzteTransaction implements FWTransaction {
		private final Adressdienst mDienstkontext;
		private final FWUISID mUisid;
		private final AdresseAttr mAdrKonfiguration;
		private AdresseImpl mAdresse;

		public ErsetzteTransaction(Adressdienst einDienstkontext, FWUISID eineUisid, AdresseAttr eineAdrKonfiguration) {
			mDienstkontext = einDienstkontext;
			mUisid = eineUisid;
			mAdrKonfiguration = eineAdrKonfiguration;
		}

		@Override
		public void run() throws FWDBException {
			// A missing or unreadable address raises the not-in-database exception. Otherwise the
			// steps match the instance ersetzte: get, checkWrite, replace, stamp, mark changed,
			// and an optional immediate update.
			mAdresse = AdresseImpl.hole(mDienstkontext, mUisid);
			if (mAdresse == null) {
				throw new FWDBException("Adresse ist nicht mehr in Datenbank vorhanden");
			}
			mAdresse.get();
			mDienstkontext.getAccessCtrl().checkWrite(mAdresse, mDienstkontext.getBenutzerKontext());
			mAdresse.ersetzteAttributwerte(mAdrKonfiguration, mDienstkontext);
			mAdresse.updateVerwInfo(mDienstkontext.getBenutzerKontext());
			mAdresse.hasChanged();
			if (mDienstkontext.getOptionExecSQLDirectly()) {
				Context.current().doUpdate(mAdresse);
			}
		}

		public AdresseImpl getAdresse() {
			return mAdresse;
		}
	}

}
