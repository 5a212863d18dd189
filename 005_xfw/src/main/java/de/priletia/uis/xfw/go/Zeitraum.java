package de.priletia.uis.xfw.go;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.Objects;

/**
 * Data structure representing a time period of optional bounds.
 * Null represents an unspecified bound. Both bounds unspecified represents
 * continous existence over time, i.e. "always".
 * 
 */
public class Zeitraum implements Externalizable, Comparable<Zeitraum>, Cloneable {

	/**
	 * Externalizable writes only von and bis, so the field order in write and read must stay the
	 * same.
	 */
	static final long serialVersionUID = -8839771554794828597L;

	private Date von;
	private Date bis;

	/**
	 * Both bounds stay null for good: each setter throws for any value that is not null.
	 */
	public static final Zeitraum ALWAYS = new Zeitraum() {
		@Override
		public void setBis(Date d) {
			if(d != null) illegal();
		}

		@Override
		public void setBis1(Date d) {
			if(d != null) illegal();
		}

		@Override
		public void setVon(Date d) {
			if(d != null) illegal();
		}

		@Override
		public void setVon1(Date d) {
			if(d != null) illegal();
		}
	};

	/**
	 * Any set call throws, even with null. The bounds are null as in ALWAYS, so only isNever tells
	 * the two constants apart.
	 */
	public static final Zeitraum NEVER = new Zeitraum() {
		@Override
		public boolean isNever() {
			return true;
		}

		@Override
		public String toString() {
			return "()";
		}

		@Override
		public void setBis(Date d) {
			illegal();
		}

		@Override
		public void setBis1(Date d) {
			illegal();
		}

		@Override
		public void setVon(Date d) {
			illegal();
		}

		@Override
		public void setVon1(Date d) {
			illegal();
		}
	};

	private static void illegal() {
		throw new IllegalArgumentException("Zeitraum-Konstante darf nicht verändert werden.");
	}

	/**
	 * Erzeugt einen Zeitraum der beiden Seiten offen ist, also immer gilt. To
	 * set bounds, use {@link #setVon(Date)} and {@link #setBis(Date)}
	 */
	public Zeitraum() {
	}

	/**
	 * Erzeugt einen Zeitraum der nur einseitig offen ist, also von seit an.
	 * 
	 * @param seit
	 *            Zeitpunkt.
	 */
	public Zeitraum(Date seit) {
		this.von = seit;
		this.bis = null;
	}

	/**
	 * Erzeugt einen Zeitraum mit zwei Zeitpunkten die dazu passen.
	 * 
	 * @param von
	 *            Anfang des Zeitraums.
	 * @param bis
	 *            Ende des Zeitraums.
	 */
	public Zeitraum(Date von, Date bis) throws ZeitraumException {
		// setBis checks the order against von and throws if bis lies before von.
		this(von);
		setBis(bis);
	}

	/**
	 * Setzt den Anfang des Zeitraums. Wenn nicht erlaubte Daten eingegeben
	 * werden (Anfang nach Ende Daten) wird eine Exception geworden.
	 * 
	 * @param von
	 *            neuer Zeitpunkt des Anfangs.
	 * @throws ZeitraumException
	 *             falls Anfang nach Ende.
	 */
	public void setVon(Date von) throws ZeitraumException {
		if(isAllowed(von, bis)) {
			this.von = von;
		} else {
			throw new ZeitraumException(1);
		}
	}

	/**
	 * Analog zu {@link #setVon(Date)}, tauscht aber das Ende, falls der Anfang
	 * nach dem Ende ist.
	 * 
	 * @param von
	 *            neuer Zeitpunkt des Anfangs.
	 */
	public void setVon1(Date von) {
		if(isAllowed(von, bis)) {
			this.von = von;
		} else {
			// For example, with bis on 1 Jan, setVon1 of 5 Jan gives the single point 5 Jan to 5
			// Jan.
			this.bis = von;
			this.von = von;
		}
	}

	/**
	 * Setzt das Ende des Zeitraums. Wenn nicht erlaubte Daten eingegeben werden
	 * (Ende vor Anfang Daten) wird eine Exception geworden.
	 * 
	 * @param bis
	 *            neuer Zeitpunkt des Endes.
	 * @throws ZeitraumException
	 *             falls Ende vor Anfang.
	 */
	public void setBis(Date bis) throws ZeitraumException {
		if(isAllowed(von, bis)) {
			this.bis = bis;
		} else {
			throw new ZeitraumException(2);
		}
	}

	/**
	 * Analog zu {@link #setBis(Date)}, tauscht aber den Anfang, falls Ende vor
	 * dem Anfang.
	 * 
	 * @param bis
	 *            neuer Zeitpunkt des Endes.
	 */
	public void setBis1(Date bis) {
		if(isAllowed(von, bis)) {
			this.bis = bis;
		} else {
			this.von = bis;
			this.bis = bis;
		}
	}

	/**
	 * Returns new Zeitraum with same end and new begin. Throws
	 * ZeitraumException if the new begin is beyond the current end. If this
	 * object is {@link #NEVER}, returns new Zeitraum from begin to begin.
	 */
	public Zeitraum shiftBegin(Date begin) throws ZeitraumException {
		// NEVER is treated as empty, so the result is the single point begin.
		if(isNever()) {
			return new Zeitraum(begin, begin);
		} else {
			// If begin equals von, the same instance is returned and no copy is made.
			return Objects.equals(begin, von) ? this : new Zeitraum(begin, bis);
		}
	}

	/**
	 * Analog zu {@link #shiftBegin(Date)} but returns Zeitraum from begin to
	 * begin instead of throwing.
	 */
	public Zeitraum shiftBeginSilent(Date begin) {
		try {
			return shiftBegin(begin);
		} catch(ZeitraumException ex) {
			return new Zeitraum(begin, begin);
		}
	}

	/**
	 * Returns new Zeitraum with same begin and new end. Throws
	 * ZeitraumException if the new end is before the current begin. If this
	 * object is {@link #NEVER}, returns new Zeitraum from end to end.
	 */
	public Zeitraum shiftEnd(Date end) throws ZeitraumException {
		if(isNever()) {
			return new Zeitraum(end, end);
		} else {
			return Objects.equals(end, bis) ? this : new Zeitraum(von, end);
		}
	}

	/**
	 * Analog zu {@link #shiftEnd(Date)} but returns Zeitraum from end to end
	 * instead of throwing.
	 */
	public Zeitraum shiftEndSilent(Date end) {
		try {
			return shiftEnd(end);
		} catch(ZeitraumException ex) {
			return new Zeitraum(end, end);
		}
	}

	/**
	 * Returns the begin timestamp. The result is the start time of the
	 * time span, or null if the time span is open-ended to the past.
	 *
	 * @return The begin boundary.
	 */
	public final Date getVon() {
		return von;
	}

	/**
	 * Returns the end timestamp, or null if this time span is open-ended to
	 * the future.
	 *
	 * @return The end boundary.
	 */
	public final Date getBis() {
		return bis;
	}

	/**
	 * Returns true if this time span represents just a point in time, i.e. this
	 * object's von and bis are both non-null and equal.
	 * 
	 * @return true if zeitpunkt.
	 */
	public boolean isZeitpunkt() {
		return von != null && von.equals(bis);
	}

	/**
	 * Gibt zurück ob der Zeitraum offen ist, also das Ende des Zeitraumes noch
	 * unbekannt ist.
	 * 
	 * @return true, falls Zeitspanne offen ist.
	 */
	public boolean isOffen() {
		return bis == null;
	}

	/**
	 * Gibt zurück ob es ganz offen ist, also vorn und hinten unendlich ist.
	 * 
	 * @return true, falls Zeitspanne in alle Richtungen unendlich ist.
	 */
	public boolean isUnspecified() {
		return von == null && bis == null;
	}

	/**
	 * Returns false in all cases except for the {@link #NEVER} constant.
	 */
	public boolean isNever() {
		return false;
	}

	/**
	 * Verifies whether this period of time contains the passed date/time.
	 * <p>
	 * The result is 0 if the passed time lies in this time span, and >0 if the
	 * time lies after the end time, and <0 if the time lies before the start
	 * time.
	 * <p>
	 * For {@link #NEVER} the result is always >0.
	 *
	 * @param d
	 *            The Date to verify.
	 * @return The result of the check of the passed date/time.
	 */
	public int contains(Date d) {
		if(isNever()) {
			return 1;
		}
		// A null d throws a NullPointerException when a bound is set. Both bounds are inclusive.
		if(von != null && d.before(von)) {
			return -1;
		}
		if(bis != null && d.after(bis)) {
			return 1;
		}
		return 0;
	}

	/**
	 * Checks whether this time speace is disjoint from the passed one.
	 *
	 * Compares this time span with the given time span.
	 * If overlap exists, then the result is zero.
	 * If `otherInterval` starts after this time span, the result is < 0 and
	 * if it ends before this time span, the result is > 0.
	 *
	 * @param otherInterval
	 *            Object to comparizon
	 * @return <0 if the other time span lies after this one, >0 if it lies
	 * before this one, 0 if overlap exists
	 */
	public int intersects(Zeitraum otherInterval) {
		if(isNever()) {
			return otherInterval.isNever() ? 0 : -1;
		} else if(otherInterval.isNever()) {
			return 1;
		} else {
			Date d = otherInterval.getVon();
			// The other span starts after this one ends, so they do not overlap.
			if(d != null && contains(d) > 0) {
				return -1;
			}
			d = otherInterval.getBis();
			// The other span ends before this one starts.
			if(d != null && contains(d) < 0) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Returns copy of this Zeitraum but so stretched, that it includes
	 * the given Date. Returns existing instance if given Date is already
	 * within the range. If this is {@link #NEVER}, returns new Zeitraum from
	 * the given Date to the given Date.
	 */
	public Zeitraum extendTo(Date date) {
		if(isNever()) {
			return new Zeitraum(date, date);
		}
		int n = contains(date);
		if(n == 0) {
			return this;
		} else if(n < 0) { // date lies before begin
			return new Zeitraum(date, bis);
		} else { // date lies after end
			return new Zeitraum(von, date);
		}
	}

	/**
	 * Returns copy of this Zeitraum but so stretched, that it at least
	 * includes the given Zeitraum. Returns existing instance if given Zeitraum
	 * is already within the range. An open bound of either Zeitraum stays
	 * open in the result.
	 *
	 */
	public Zeitraum extendToCover(Zeitraum z) {
		if(isNever() || z.isNever()) {
			// NEVER works as the identity: the other span is returned unchanged.
			return z.isNever() ? this : z;
		} else {
			Date von = z.getVon();
			Date bis = z.getBis();
			// A null bound in z stays open in the result, since null widens the span.
			Date resultVon = von == null || contains(von) < 0 ? von : this.von;
			Date resultBis = bis == null || contains(bis) > 0 ? bis : this.bis;
			if(!Objects.equals(this.bis, resultBis) || !Objects.equals(this.von, resultVon)) {
				return new Zeitraum(resultVon, resultBis);
			}
		}
		return this;
	}

	private static boolean isAllowed(Date von, Date bis) {
		// A null bound never conflicts, and equal dates are allowed.
		return bis == null || von == null || !von.after(bis);
	}

	@Override
	public int compareTo(Zeitraum z) {
		// NEVER sorts before every other span. Others are ordered by end first, with an open end
		// last, then by begin, with an open begin first.
		if(isNever()) {
			return z.isNever() ? 0 : -1;
		} else if(z.isNever()) {
			return 1;
		} else {
			Date d1 = getBis();
			Date d2 = z.getBis();
			long t1 = d1 == null ? Long.MAX_VALUE : d1.getTime();
			long t2 = d2 == null ? Long.MAX_VALUE : d2.getTime();
			int result = Long.compare(t1, t2);
			if(result != 0) {
				return result;
			}
			d1 = getVon();
			d2 = z.getVon();
			t1 = d1 == null ? Long.MIN_VALUE : d1.getTime();
			t2 = d2 == null ? Long.MIN_VALUE : d2.getTime();
			return Long.compare(t1, t2);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Zeitraum z) {
			// NEVER equals only NEVER, even though ALWAYS has the same null bounds.
			if(isNever() || z.isNever()) {
				return isNever() && z.isNever();
			}
			return Objects.equals(von, z.von) && Objects.equals(bis, z.bis);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// NEVER and ALWAYS give the same hash. That is allowed, because equals still tells them
		// apart.
		return Objects.hash(von, bis);
	}
	
	@Override
	public Zeitraum clone() {
		try {
		// This is a shallow copy, so the Date objects are shared, and cloning NEVER or ALWAYS
		// gives an instance of their anonymous subclass.
		return (Zeitraum)super.clone();
		}catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		String vonString = von == null ? "" : von.toString();
		String bisString = bis == null ? "" : bis.toString();
		return "(" + vonString + " - " + bisString + ")";
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(von);
		out.writeObject(bis);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The Dates are read in the same order writeExternal wrote them. The anonymous constants
		// come back from deserialization as plain new objects.
		von = (Date) in.readObject();
		bis = (Date) in.readObject();
	}
}
