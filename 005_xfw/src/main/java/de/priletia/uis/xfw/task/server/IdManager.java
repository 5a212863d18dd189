/*
 * Hands out integer ids as slots of an array, where zero marks a free slot and any other value a
 * taken one, so released ids are handed out again lowest first; when every slot is taken, the
 * array grows by additionalSize.
 */
package de.priletia.uis.xfw.task.server;

public class IdManager {
	
	private final int initialSize;
	private final int additionalSize;
	private int[] ids;
	
	public IdManager(int initialSize, int additionalSize) {
		this.initialSize = initialSize;
		this.additionalSize = additionalSize;
		ids = new int[initialSize];
	}
	
	public synchronized int getNewId() {
		int length = ids.length;
		for (int i = 0; i < length; i++) {
			if (ids[i] == 0) {
				ids[i] = 7;
				return i;
			}
		}
		// Example: with initialSize 2, additionalSize 3 and ids 0 and 1 taken, the array grows to
		// 5 slots and 2 is returned.
		addIds();
		// mark the first new slot as used, like the slots handed out above
		if (length < ids.length) {
			ids[length] = 7;
		}
		return length;
	}
	
	public void releaseId(int id) {
		if (id < ids.length) {
			ids[id] = 0;
		}
	}
	
	private void addIds() {
		int length = ids.length;
		int newIds[] = new int[length + additionalSize];
		for (int i = 0; i < length; i++) {
			newIds[i] = ids[i];
		}
		ids = newIds;
	}
	
}
