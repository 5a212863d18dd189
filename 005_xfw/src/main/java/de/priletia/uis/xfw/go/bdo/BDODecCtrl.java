package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.go.VerwaltungsinfoModell;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Steuerung fuer den Decode-Prozess in
 * {@link BDOEncDec#finishDecode(List, BDODecCtrl, boolean) finishDecode}.
 */
public class BDODecCtrl {
	
	private String mPrefix;
	private String mSuffix;
	
	/**
	 * Liefert den Namen fuer das zu erzeugende BDO.
	 * 
	 * @param bdo
	 *            Das erzeugte, aber noch nicht perstent gemachte BDO
	 * @return Neuer Name
	 */
	public String transformName(Benutzerobjekt bdo) {
		// A null prefix or suffix counts as empty. With both empty the name is returned as is,
		// even when it is longer than the size constraint.
		final String prefix = (mPrefix == null) ? "" : mPrefix;
		final String suffix = (mSuffix == null) ? "" : mSuffix;
		String basis = bdo.getName();
		if (basis == null) {
			basis = "";
		}
		
		if (prefix.length() == 0 && suffix.length() == 0) {
			return basis;
		}
		String name = prefix + basis + suffix;
		// Only a combined name is truncated, and it is cut from the end, so the suffix goes first.
		// Prefix "K_", name "Abc", suffix "_1" and a limit of 5 give "K_Abc".
		if (name.length() > bdo.getNameSizeConstraint()) {
			name = name.substring(0, bdo.getNameSizeConstraint());
		}
		
		return name;
	}
	
	/**
	 * Prueft, ob das zu erzeugende BDO moeglicherweise schon existiert.
	 * 
	 * @param bdo
	 *            Das erzeugte, aber noch nicht perstent gemachte BDO
	 * @return true, wenn dies der Fall ist, sonst false
	 */
	public boolean checkExisting(Benutzerobjekt bdo) {
		// This default never reports an existing BDO, so finishDecode calls neither findBDO nor
		// handleExisting unless a subclass overrides this.
		return false;
	}
	
	/**
	 * Option: Neues BDO anlegen.
	 * 
	 * @see #handleExisting(Benutzerobjekt)
	 */
	public static final int OPT_CREATE_NEW = 0;
	
	/**
	 * Option: Vorhandenes BDO weiterverwenden.
	 * 
	 * @see #handleExisting(Benutzerobjekt)
	 */
	public static final int OPT_USE_EXISTING = 1;
	
	/**
	 * Option: Vorhandenes BDO ueberschreiben.
	 * 
	 * @see #handleExisting(Benutzerobjekt)
	 */
	public static final int OPT_OVERWRITE_EXISTING = 2;
	
	/**
	 * Option: Vorgang abbrechen.
	 * 
	 * @see #handleExisting(Benutzerobjekt)
	 */
	public static final int OPT_ABORT = 3;
	
	/**
	 * Behandelt den Fall, dass das zu erzeugende BDO schon existiert.
	 * 
	 * @param bdo
	 *            BDO, das mit dem zu erzeugene BDO uebereinstimmt
	 * @return Angabe, wie verfahren werden soll
	 */
	public int handleExisting(Benutzerobjekt bdo) {
		// By default a match is ignored and a new BDO is created.
		return OPT_CREATE_NEW;
	}
	
	/**
	 * Sucht nach dem zu erzeugenden, vorhandenen BDO.
	 * 
	 * @param bdo
	 *            BDO, das mit dem zu erzeugene BDO uebereinstimmen soll
	 * @return Gefundenes BDO oder null, wenn keines gefunden wurde
	 */
	public Benutzerobjekt findBDO(Benutzerobjekt bdo) {
		// The search uses the transformed name, which is the name adapt would give the new BDO.
		final String name = transformName(bdo);
		BenutzerobjektVerwalter verw = BenutzerobjektVerwalter.getInstance();
		String me = AppUserAuth.getInstance().getUser();
		
		Date anlage = bdo.getVerwaltungsinfo().getAnlagedatum();
		
		List<Benutzerobjekt> matching = new ArrayList<Benutzerobjekt>();
		
		List<Benutzerobjekt> all = verw.getAllUnfiltered(verw.categorize(bdo));
		// A match owned by the current user is returned at once. Matches owned by others are kept,
		// and the first of them is returned only when no own match exists. With no current user,
		// the owner is not checked and the first match by name and date wins.
		for (Benutzerobjekt b : all) {
			if (check(b, name, me, anlage)) {
				return b;
			} else if (me != null) {
				if (check(b, name, null, anlage)) {
					matching.add(b);
				}
			}
		}
		return matching.isEmpty() ? null : matching.get(0);
	}
	
	/**
	 * Hilfsmethode fuer {@link #findBDO(Benutzerobjekt)}, prueft ein BDO.
	 * 
	 * @param b
	 *            BDO, das geprueft werden soll
	 * @param name
	 *            Name vorher ermittelt
	 * @param owner
	 *            Benutzer, dem das BDO gehoeren soll
	 * @param anlage
	 *            Anlagedatum
	 * @return true, wenn alles passt, sonst false
	 */
	protected boolean check(Benutzerobjekt b, String name, String owner, Date anlage) {
		String bname = b.getName();
		if (bname != null && bname.equals(name)) {
			if (owner != null) {
				String bowner = b.getBenutzer();
				// Owners are compared ignoring case. A BDO without an owner never matches a given
				// owner.
				if (bowner == null || !bowner.equalsIgnoreCase(owner)) {
					return false;
				}
			}
			Date banlage = b.getVerwaltungsinfo().getAnlagedatum();
			// Creation dates are compared in whole seconds, so 12:00:00.400 and 12:00:00.900
			// match. A missing date becomes Long.MIN_VALUE: two missing dates match, but a missing
			// date never matches a set one.
			long secAnlage = (anlage == null) ? Long.MIN_VALUE : anlage.getTime() / 1000l;
			long secB = (banlage == null) ? Long.MIN_VALUE : banlage.getTime() / 1000l;
			if (secAnlage != secB) {
				return false;
			}
			
			return true;
		}
		return false;
	}
	
	public String getPrefix() {
		return this.mPrefix;
	}
	
	public void setPrefix(String prefix) {
		this.mPrefix = prefix;
	}
	
	public String getSuffix() {
		return this.mSuffix;
	}
	
	public void setSuffix(String suffix) {
		this.mSuffix = suffix;
	}
	
	/**
	 * Prepares a decoded BDO as the current user's own object. It gets the transformed name, its
	 * validity is cleared, and its owner and Dienststelle are replaced by the local ones.
	 */
	public void adapt(Benutzerobjekt bdo) {
		bdo.setName(transformName(bdo));
		bdo.setGueltigkeit(null);
		VerwaltungsinfoModell v = bdo.getVerwaltungsinfo();
		v.setBenutzer(AppUserAuth.getInstance().getUser());
		v.setDienststelle(AppSettings.getInstance().getEigeneDienststelle());
	}
	
}
