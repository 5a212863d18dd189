/*
 * Flattens an object into a row of values by walking a tree of selected filter items. Leaf items
 * add formatted values to the shared out list, and non-leaf items recurse over their elements with
 * a nested ExporterData that shares the same out and keys lists. Missing values, null elements and
 * unused cardinality are filled with nulls, so each item always takes the same number of slots.
 * Key values go to the keys list, which is padded the same way.
 */
package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.xfw.go.GOUtility;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.gui.tree.FilterItem;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Exporter
{
	private static final Logger logger = LoggerFactory.getLogger(Exporter.class);
	/**
	 * Read only by format; when false, values are exported unchanged.
	 */
	private boolean  mUseLongNumberTag = false;
	/**
	 * Used by prepare to drop business objects that are not currently valid.
	 */
	private final Filter<Geschaeftsobjekt> filterAktuell = GOUtility.filterAktuellGueltig();
	
	public Exporter()
	{
	}
	
	public void useLongNumberTag(boolean use)
	{
		mUseLongNumberTag = use;
	}

	public void handle(Object objekt, ExporterData data)
	{
		// A level without a key item still adds one null to keys.
		FilterItem keyItem = getKeyItem(data.selectedFilterItems);
		if (keyItem == null)
			pad(data.keys, 1);
		for (FilterItem item : data.selectedFilterItems)
		{
			Object value;
			try
			{
				value = item.getData(objekt);
			}
			catch (Exception ex)
			{
				value = null;
				logger.error("", ex);
			}
			if (item.isKey())
			{
				data.keys.add(value);
				// A key item that is not present is only recorded as a key and adds nothing to
				// out.
				if (!item.isPresent())
					continue;
			}
			if (value == null)
			{
				pad(data.out, item.size());
				if (logger.isTraceEnabled())
					logger.trace("o==null pad: "+item.countTotalNonLeafs());
				pad(data.keys, item.countTotalNonLeafs());
				continue;
			}
			if (item.isLeaf())
			{
				if (value.getClass().isArray())
				{
					int i = 0;
					int avail = Array.getLength(value);
					// Arrays are cut at getCard: with card 3, a five-element array gives 3 values;
					// a one-element array gives 1 value plus (3-1)*elemsize nulls.
					for (; (i < avail) && (i < item.getCard()); i++)
					{
						Object x = Array.get(value, i);
						x = format(x, item);
						data.out.add(x);
					}
					if (i < item.getCard())
						pad(data.out, (item.getCard()-i)* item.elemsize());
				}
				else
					data.out.add(format(value, item));
			}
			else
			{
				// Shares out and keys with this level, so nested values land in the same row.
				ExporterData innerdata = new ExporterData(data.out, data.keys, item.getKeyAndSelectedElements());
				List<?> elements;
				if (value instanceof GeschaeftsobjektSet)
					elements = (((GeschaeftsobjektSet)value).getExportList());
				else if (value instanceof List)
					elements = ((List<?>)value);
				else if (value instanceof Collection)
					elements = new ArrayList<Object>((Collection<?>)value);
				else if (value.getClass().isArray())
				{
					int len = Array.getLength(value);
					ArrayList<Object> list = new ArrayList<Object>(len);
					for (int i = 0; i < len; i++)
					{
						list.add(Array.get(value,i));
					}
					elements = list;
				}
				else
					elements = Collections.singletonList(value);
				elements = prepare(elements, item);
				int avail = elements.size();
				int i = 0;
				if (avail > 0)
				{
					do
					{
						// With card 2 and 3 elements, elements 0 and 1 are handled and the loop
						// stops at i=2, leaving no rest to pad.
						if (i >= item.getCard())
							break;
						Object element = elements.get(i);						
						if (element == null)
						{
							if (logger.isTraceEnabled())
								logger.trace("element==null pad: "+item.countNonLeafs());
							pad(data.keys, item.countNonLeafs());
							pad(data.out, item.elemsize());
						}
						else
							handle(element, innerdata);
					} while (++i < avail);					
				}
				if (i < item.getCard())
				{
					// With card 4 and 2 elements, nb is 2, so 2*countNonLeafs keys and 2*elemsize
					// values are padded.
					int nb = item.getCard()-i;
					if (logger.isTraceEnabled())
						logger.trace("rest "+nb+" pad: "+item.countNonLeafs());
					pad(data.keys, nb * item.countNonLeafs());
					pad(data.out, nb * item.elemsize());
				}
			}			
		}
	}
	
	/**
	 * Tags values only when the flag is on and the item has a long number ID; a Schluessel is
	 * wrapped so that only its external ID is tagged.
	 */
	private Object format(Object inp, FilterItem item)
	{
		if ((inp != null) && mUseLongNumberTag && item.hasLongNumberID())
		{
			if (inp instanceof Schluessel)
				return new FormattedSchluessel((Schluessel)inp);
			return ExportImportUtils.tag(inp);
		}
		return inp;
	}

	/**
	 * Returns the input list itself unless current-only filtering applies; elements that are not
	 * business objects are always kept.
	 */
	private <T> List<T> prepare(List<T> inp, FilterItem item)
	{
		List<T> outp = inp;
		if (item.allowsCurrentOnly() && item.getCurrentOnly())
		{
			outp = new ArrayList<T>(inp.size());
			for (T obj : inp)
			{
				if ((obj instanceof Geschaeftsobjekt) && !isAktuell((Geschaeftsobjekt) obj))
					continue;
				outp.add(obj);
			}
		}
		return outp;
	}

	private boolean isAktuell(Geschaeftsobjekt obj)
	{
		return filterAktuell.apply(obj);
	}

	/**
	 * Adds nb nulls; zero or a negative nb adds nothing.
	 */
	private static void pad(List<Object> v, int nb)
	{
		for (int i=0; i< nb; i++)
			v.add(null);
	}

	/**
	 * Returns the first key item, or null if there is none.
	 */
	private static FilterItem getKeyItem(List<? extends FilterItem> items)
	{
		for (FilterItem item : items)
		{
			if (item.isKey())
				return item;
		}
		return null;
	}
	
	/**
	 * Delegates to the wrapped key and tags only getExternalID.
	 */
	private static class FormattedSchluessel implements Schluessel
	{
		private final Schluessel mSchluessel;
		
		public FormattedSchluessel(Schluessel schluessel)
		{
			mSchluessel = schluessel;
		}

		@Override
		public Object getID()
		{
			return mSchluessel.getID();
		}

		@Override
		public Object getExternalID()
		{
			return ExportImportUtils.tag(mSchluessel.getExternalID());
		}

		@Override
		public String getKurzname()
		{
			return mSchluessel.getKurzname();
		}

		@Override
		public String getLangname()
		{
			return mSchluessel.getLangname();
		}
		
	}
}
