/*
 * Wraps a framework Set, forwarding each operation to it and exposing its elements typed as E for
 * iteration and list access.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.dbconnect.Set;

import java.util.Iterator;
import java.util.List;

public class PersSet<E extends FWEntitaetImpl> implements Iterable<E> {
	public static <E extends FWEntitaetImpl> PersSet<E> of(Set set) {
		return new PersSet<>(set);
	}

	private final Set set;

	protected PersSet(Set set) {
		this.set = set;
	}

	@Override
	public Iterator<E> iterator() {
		// The type argument is passed through to the Set; nothing checks that the elements really
		// are E.
		return set.<E>get().iterator();
	}

	public List<E> get() {
		return set.get();
	}

	public void remove(E e) {
		set.remove(e);
	}

	public void add(E e) {
		set.add(e);
	}

	public int size() {
		return set.size();
	}

	public void flush() {
		set.flush();
	}

	public Set getSet() {
		return set;
	}
}
