/*
 * Assigns each distinct object, by equals and hashCode, the index of its first insertion and keeps
 * the objects in a list, so getPosition needs one map lookup. sort reorders the list and can
 * renumber the positions to match it.
 */
package de.priletia.uis.xfw.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Pflegt Objekte ohne Duplikate wie ein {@link java.util.Set} ein und merkt sich deren Position;
 * erlaubt zusätzlich, die zugrundeliegende {@link List} zu sortieren.
 */
public class ObjectPosMapper<T>
{
	private final Map<T, Integer> mMap = new HashMap<>();
	private final List<T> mObjects = new ArrayList<>();
	private int mPos = 0;

	public void insert(final T obj)
	{
		if (mMap.containsKey(obj))
		{
			return;
		}
		final Integer newPos = mPos++;
		mMap.put(obj, newPos);
		mObjects.add(obj);
	}

	public List<T> getContents()
	{
		// Returns the live list; changing it directly bypasses mMap.
		return mObjects;
	}

	public Vector<T> getContentsVector()
	{
		return new Vector<>(mObjects);
	}

	public int size()
	{
		return mObjects.size();
	}

	public int getPosition(final Object obj)
	{
		final Integer pos = mMap.get(obj);
		if (pos == null)
		{
			return -1;
		}
		return pos;
	}

	public void sort(final Comparator<? super T> comp, final boolean updatePos)
	{
		Collections.sort(mObjects, comp);
		// With updatePos false, positions keep their insertion indices and no longer match list
		// indices after sorting.
		if (updatePos)
		{
			mMap.clear();
			mPos = 0;
			for (final T obj : mObjects)
			{
				mMap.put(obj, mPos++);
			}
		}
	}
}
