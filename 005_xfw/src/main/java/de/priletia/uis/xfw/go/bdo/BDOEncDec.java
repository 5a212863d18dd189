/*
 * Converts lists of Benutzerobjekt instances to and from XML using java.beans XMLEncoder and
 * XMLDecoder, while subclasses supply the bean classes and the field copying. encode creates a
 * bean for every object first, then fills the beans and writes them as one list. Decoding has two
 * phases. preDecode reads and whitelist-checks the XML, creates objects and copies the common
 * fields. finishDecode (or decode, which runs both phases) resolves existing objects through a
 * BDODecCtrl and copies the remaining fields. The two identity maps link the phases, errors are
 * collected in a list instead of thrown, and an optional Aktivitaet drives progress and abort
 * checks.
 */
package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.dbconnect.ComplexKey;
import de.priletia.uis.fw.dbconnect.PrimaryKey;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.xfw.go.Pers;
import de.priletia.uis.xfw.go.Zeitraum;
import de.priletia.uis.xfw.go.ZeitraumException;
import de.priletia.uis.xfw.gui.aktivitaet.Aktivitaet;
import de.priletia.uis.xfw.gui.aktivitaet.AktivitaetMonitor;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BDOEncDec {
	
	/**
	 * Klassen ausserhalb der Bean-Pakete, die doEncode schreibt: Wurzelelement, Enum, Werte, Felder und
	 * Sammlungen.
	 */
	private static final Set<String> DECODABLE_CLASSES = Set.of("java.beans.XMLDecoder", "java.lang.Enum",
			"java.lang.Object", "java.lang.String", "java.lang.Number", "java.lang.Boolean", "java.lang.Character",
			"java.lang.Byte", "java.lang.Short", "java.lang.Integer", "java.lang.Long", "java.lang.Float",
			"java.lang.Double", "java.util.Date", "java.sql.Date", "java.sql.Timestamp", "java.util.ArrayList",
			"java.util.LinkedList", "java.util.Vector", "java.util.HashMap", "java.util.LinkedHashMap",
			"java.util.TreeMap", "java.util.Hashtable", "java.util.HashSet", "java.util.LinkedHashSet",
			"java.util.TreeSet", "boolean", "char", "byte", "short", "int", "long", "float", "double");
	
	/** Methoden, die doEncode schreibt: Sammlungen fuellen und Enum-Konstanten holen. */
	private static final Set<String> DECODABLE_METHODS = Set.of("add", "put", "set", "valueOf");
	
	/**
	 * Maps each object to its bean. encode's first pass and preDecode fill it; finishDecode and
	 * load look beans up here, so it must still hold the entries from the last preDecode.
	 */
	private final HashMap<Benutzerobjekt, Object> mBeanCache = new HashMap<Benutzerobjekt, Object>();
	/**
	 * Maps each bean to its object so getBDO can resolve references. It is not final because
	 * finishDecodeInternal swaps in a temporary map and restores this one afterwards.
	 */
	private HashMap<Object, Benutzerobjekt> mBDOCache = new HashMap<Object, Benutzerobjekt>();
	/**
	 * Used as a set (all values null) of objects already filled in the current pass. It stops
	 * repeated filling and endless recursion on cyclic references.
	 */
	private final HashMap<Object, Benutzerobjekt> mLoadedBDOs = new HashMap<Object, Benutzerobjekt>();
	/**
	 * When true, getBDO also fills each referenced object it returns. Only load sets it.
	 */
	private boolean mLoadReferencedBDOs;
	private boolean mFullDecoding;
	private Aktivitaet mAktivitaet;
	/**
	 * The object being processed; every collected EncDecException records it.
	 */
	private Benutzerobjekt mCurrent;
	private List<EncDecException> mExceptions;
	
	/**
	 * Setzt die Aktivitaet, die zur Steuerung des Dekodierprozesses verwendet wird.
	 * <p>
	 * {@link Aktivitaet#doIt()} wird selbst <b>nicht</b> aufgerufen.
	 * 
	 * @param akt
	 *            Die Aktivitaet
	 */
	public void setAktivitaet(Aktivitaet akt) {
		this.mAktivitaet = akt;
	}
	
	public abstract boolean isSupported(Class<? extends Benutzerobjekt> clazz);
	
	public abstract boolean isSupported(Benutzerobjekt bdo);
	
	/**
	 * Creating all beans before filling any lets toBean reach the bean of any other object in the
	 * list through getBean, whatever the order. Objects for which createBean returns null are
	 * skipped. An abort returns before anything is written.
	 */
	public void encode(List<? extends Benutzerobjekt> bdos, Object out) {
		initExceptionList();
		bdos = prepareEncoding(bdos);
		
		mBeanCache.clear();
		
		for (Benutzerobjekt bdo : bdos) {
			Object bean = createBean(bdo);
			if (bean != null) {
				mBeanCache.put(bdo, bean);
			}
		}
		
		setNumberOfSteps(bdos.size());
		List<Object> result = new ArrayList<Object>(bdos.size());
		
		for (Benutzerobjekt bdo : bdos) {
			if (wasAborted()) {
				return;
			}
			step();
			mCurrent = bdo;
			Object bean = getBean(bdo);
			if (bean == null) {
				continue;
			}
			toBean(bdo, bean);
			result.add(bean);
			mCurrent = null;
		}
		mCurrent = null;
		if (wasAborted()) {
			return;
		}
		doEncode(out, result);
	}
	
	/**
	 * Uses reuse=true, so the objects from preDecode themselves become the results unless ctrl
	 * supplies existing ones. Returns null if no input could be read or the run was aborted.
	 */
	public List<Benutzerobjekt> decode(Object input, BDODecCtrl ctrl) {
		List<Benutzerobjekt> bdos = preDecode(input);
		if (bdos == null || wasAborted()) {
			return null;
		}
		
		return finishDecodeInternal(bdos, ctrl, true);
	}
	
	/**
	 * Accepts one File or InputStream, or an array of them, and concatenates the beans from all
	 * inputs. It returns null only if every input fails; with two files of which one is broken,
	 * the result comes from the other file and the error is listed.
	 */
	public List<Benutzerobjekt> preDecode(Object input) {
		initExceptionList();
		
		Object[] inputArray = (input != null && input.getClass().isArray()) ? (Object[]) input
				: new Object[] { input };
		
		List<Object> beans = new ArrayList<Object>();
		int numberInvalid = 0;
		for (Object inp : inputArray) {
			List<?> inpBeans = doDecode(inp);
			if (inpBeans == null) {
				++numberInvalid;
			} else {
				beans.addAll(inpBeans);
			}
		}
		if (numberInvalid == inputArray.length) {
			return null;
		}
		
		// The caches are cleared only after at least one input was decoded, so a total failure
		// leaves the previous state intact.
		mBeanCache.clear();
		mBDOCache.clear();
		
		mLoadedBDOs.clear();
		// Keeps getBDO from filling referenced objects while toBDOCommon runs; only the common
		// fields are copied in this phase.
		mLoadReferencedBDOs = false;
		
		List<Benutzerobjekt> result = new ArrayList<Benutzerobjekt>(beans.size());
		for (Object bean : beans) {
			Benutzerobjekt bdo = createBDO(bean);
			if (bdo != null) {
				mCurrent = bdo;
				toBDOCommon(bdo, bean);
				mBDOCache.put(bean, bdo);
				mBeanCache.put(bdo, bean);
				result.add(bdo);
				mCurrent = null;
			}
		}
		mCurrent = null;
		return result;
	}
	
	/**
	 * Needs a preceding preDecode on this instance, otherwise getBean finds no bean and nothing
	 * happens. With mLoadReferencedBDOs set, every getBDO inside toBDO fills the referenced object
	 * too, recursively, and each object is filled only once.
	 */
	public void load(Benutzerobjekt bdo) {
		initExceptionList();
		mLoadReferencedBDOs = true;
		mLoadedBDOs.clear();
		Object bean = getBean(bdo);
		if (bean != null) {
			loadBDO(bdo, bean);
		}
	}
	
	public List<Benutzerobjekt> finishDecode(List<Benutzerobjekt> bdos, BDODecCtrl ctrl,
			boolean reuse) {
		initExceptionList();
		return finishDecodeInternal(bdos, ctrl, reuse);
	}
	
	/**
	 * The first pass picks a target for each object: an existing one found by ctrl, a fresh one
	 * from createBDO when reuse is false, or the object itself. The second pass fills the targets.
	 */
	private List<Benutzerobjekt> finishDecodeInternal(List<Benutzerobjekt> bdos, BDODecCtrl ctrl,
			boolean reuse) {
		if (ctrl == null) {
			ctrl = new BDODecCtrl();
		}
		mFullDecoding = true;
		mLoadReferencedBDOs = false;
		mLoadedBDOs.clear();
		// The temporary map points each bean at its target, so references resolved during toBDO
		// lead to targets rather than to the preDecode objects. The finally block restores the
		// original map for later load or finishDecode calls.
		HashMap<Object, Benutzerobjekt> bdoCacheOrig = mBDOCache;
		mBDOCache = new HashMap<Object, Benutzerobjekt>();
		try {
			HashMap<Benutzerobjekt, Benutzerobjekt> map = new HashMap<Benutzerobjekt, Benutzerobjekt>();
			
			for (Benutzerobjekt bdo : bdos) {
				Object bean = getBean(bdo);
				if (bean == null) {
					continue;
				}
				if (wasAborted()) {
					return null;
				}
				Benutzerobjekt found = null;
				if (ctrl.checkExisting(bdo)) {
					found = ctrl.findBDO(bdo);
					if (found != null) {
						int opt = ctrl.handleExisting(found);
						if (opt == BDODecCtrl.OPT_CREATE_NEW) {
							found = null;
						} else if (opt == BDODecCtrl.OPT_USE_EXISTING) {
							// Marking the existing object as loaded makes loadBDO skip it. It then
							// keeps its state, is not passed to ctrl.adapt, and is still added to
							// the result.
							mLoadedBDOs.put(found, null);
						} else if (opt == BDODecCtrl.OPT_ABORT) {
							return null;
						}
					}
				}
				
				Benutzerobjekt target;
				if (found != null) {
					target = found;
				} else if (!reuse) {
					target = createBDO(bean);
				} else {
					target = bdo;
				}
				mBDOCache.put(bean, target);
				if (target != bdo) {
					map.put(bdo, target);
				}
			}
			if (wasAborted()) {
				return null;
			}
			
			setNumberOfSteps(bdos.size());
			List<Benutzerobjekt> result = new ArrayList<Benutzerobjekt>(bdos.size());
			for (Benutzerobjekt bdo : bdos) {
				if (wasAborted()) {
					return null;
				}
				step();
				Object bean = getBean(bdo);
				if (bean == null) {
					continue;
				}
				// Objects without an entry in map are their own target, because only differing
				// targets were recorded.
				Benutzerobjekt target = map.get(bdo);
				if (target == null) {
					target = bdo;
				}
				if (loadBDO(target, bean)) {
					ctrl.adapt(target);
				}
				result.add(target);
			}
			return result;
		} finally {
			mBDOCache = bdoCacheOrig;
			mLoadedBDOs.clear();
			mFullDecoding = false;
		}
	}
	
	protected Object getBean(Benutzerobjekt bdo) {
		if (bdo == null) {
			return null;
		}
		return mBeanCache.get(bdo);
	}
	
	protected Benutzerobjekt getBDO(Object bean) {
		if (bean == null) {
			return null;
		}
		Benutzerobjekt bdo = mBDOCache.get(bean);
		if (bdo != null && mLoadReferencedBDOs) {
			loadBDO(bdo, bean);
		}
		return bdo;
	}
	
	/**
	 * The object is marked before toBDO runs, so a reference cycle that leads back through getBDO
	 * stops here. The finally block re-enables events and sets the changed flag even if toBDO
	 * throws. It also restores mCurrent, so errors in nested loads are recorded against the nested
	 * object.
	 */
	private boolean loadBDO(Benutzerobjekt bdo, Object bean) {
		if (mLoadedBDOs.containsKey(bdo)) {
			return false;
		}
		mLoadedBDOs.put(bdo, null);
		bdo.disableEventForwarding();
		Benutzerobjekt prev = mCurrent;
		try {
			mCurrent = bdo;
			toBDO(bdo, bean);
		} finally {
			bdo.enableEventForwarding();
			bdo.setGeaendert();
			mCurrent = prev;
		}
		return true;
	}
	
	protected boolean isFullDecoding() {
		return mFullDecoding;
	}
	
	protected List<? extends Benutzerobjekt> prepareEncoding(
			List<? extends Benutzerobjekt> bdos) {
		return bdos;
	}
	
	protected Benutzerobjekt getCurrent() {
		return this.mCurrent;
	}
	
	/**
	 * try (in) closes the stream in both cases, including an InputStream passed in by the caller.
	 * The whole input is read into memory so it can be parsed twice: once by the whitelist check
	 * and once by XMLDecoder. Any failure, including a root that is not a List, records an error
	 * and returns null.
	 */
	protected List<?> doDecode(Object input) {
		String inputType = "";
		InputStream in;
		try {
			if (input instanceof File) {
				in = new BufferedInputStream(new FileInputStream((File) input));
				inputType = "Datei";
			} else if (input instanceof InputStream) {
				in = (InputStream) input;
				inputType = "InputStream";
			} else {
				throw new IllegalArgumentException("File or InputStream expected: " + input);
			}
		} catch (IOException ex) {
			addException("Fehler beim Zugriff auf " + inputType + ": " + input, ex);
			return null;
		}
		
		XMLDecoder dec = null;
		try (in) {
			byte[] xml = in.readAllBytes();
			// The check runs before XMLDecoder sees the data, so a rejected class or method is
			// never instantiated or called.
			checkDecodable(xml);
			dec = new XMLDecoder(new ByteArrayInputStream(xml));
			dec.setExceptionListener(new MyExceptionListener());
			return (List<?>) dec.readObject();
		} catch (Exception ex) {
			addException("ung\u00fcltiges Format in " + inputType + ": " + input, null);
		} finally {
			if (dec != null) {
				dec.close();
			}
		}
		return null;
	}
	
	/**
	 * Laesst nur zu, was doEncode schreibt: Bean-Klassen ({@link #isBeanClass(String)}), die Klassen
	 * aus DECODABLE_CLASSES und die Methoden aus DECODABLE_METHODS; sonst SAXException.
	 */
	private void checkDecodable(byte[] xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Refusing any DOCTYPE also refuses entity declarations in the input.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler() {
			private StringBuilder mClassElement;
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				// XMLDecoder names a method either in the name attribute of a method element or in
				// the method attribute of other elements, so both forms are checked.
				String method = "method".equals(qName) ? attributes.getValue("name") : attributes.getValue("method");
				if (method != null && !DECODABLE_METHODS.contains(method)) {
					throw new SAXException("Methode " + method);
				}
				checkClass(attributes.getValue("class"));
				// A class element names its class in its text content. That text is collected
				// until the element ends and then checked.
				mClassElement = "class".equals(qName) ? new StringBuilder() : null;
			}
			
			@Override
			public void characters(char[] ch, int start, int length) {
				if (mClassElement != null) {
					mClassElement.append(ch, start, length);
				}
			}
			
			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if (mClassElement != null) {
					checkClass(mClassElement.toString());
					mClassElement = null;
				}
			}
			
			private void checkClass(String className) throws SAXException {
				if (className != null && !DECODABLE_CLASSES.contains(className) && !isBeanClass(className)) {
					throw new SAXException("Klasse " + className);
				}
			}
		});
	}
	
	/**
	 * Gibt an, ob doDecode die Klasse als Bean anlegen darf; Vorgabe: Klassen im Paket dieser Klasse
	 * und darunter.
	 */
	protected boolean isBeanClass(String className) {
		// The runtime class is used, so a subclass in package a.b admits a.b.Foo and a.b.c.Bar but
		// not a.bc.Foo.
		return className.startsWith(getClass().getPackageName() + ".");
	}
	
	/**
	 * enc.close() also closes the stream, including one passed in by the caller. Write errors
	 * reach the listener, not the caller.
	 */
	protected void doEncode(Object output, List<?> beans) {
		OutputStream out;
		try {
			if (output instanceof File) {
				out = new BufferedOutputStream(new FileOutputStream((File) output));
			} else if (output instanceof OutputStream) {
				out = (OutputStream) output;
			} else {
				throw new IllegalArgumentException("File or OutputStream expected: " + output);
			}
		} catch (IOException ex) {
			addException("Fehler beim Zugriff auf " + output, ex);
			return;
		}
		
		XMLEncoder enc = new XMLEncoder(out);
		enc.setExceptionListener(new MyExceptionListener());
		// Hook called before writeObject, so settings made there apply to the whole list.
		configureEncoder(enc);
		enc.writeObject(beans);
		enc.close();
	}
	
	protected void configureEncoder(XMLEncoder enc) {
		// empty
	}
	
	protected abstract Object createBean(Benutzerobjekt bdo);
	
	protected abstract Benutzerobjekt createBDO(Object bean);
	
	protected abstract void toBean(Benutzerobjekt bdo, Object bean);
	
	protected abstract void toBDO(Benutzerobjekt bdo, Object bean);
	
	protected abstract void toBDOCommon(Benutzerobjekt bdo, Object bean);
	
	/**
	 * Dates are stored as milliseconds since the epoch.
	 */
	protected Date decodeDate(Long time) {
		return time == null ? null : new Date(time);
	}
	
	protected Long encodeDate(Date date) {
		return date == null ? null : date.getTime();
	}
	
	/**
	 * Returns null when both bounds are null or when Zeitraum rejects the pair. A single null
	 * bound is passed on as a null date.
	 */
	protected Zeitraum decodeZeitraum(Long von, Long bis) {
		if (von == null && bis == null) {
			return null;
		}
		try {
			return new Zeitraum(decodeDate(von), decodeDate(bis));
		} catch (ZeitraumException ex) {
			return null;
		}
	}
	
	/**
	 * An Integer 3 becomes 3.0, and a Double is returned unchanged.
	 */
	protected Double toDouble(Number n) {
		return (n == null || n instanceof Double) ? (Double) n : Double.valueOf(n.doubleValue());
	}
	
	/**
	 * First tries a public static fuerId(Object) on the key class through reflection. If looking
	 * it up or calling it throws, Pers.retrieve is used instead. A missing key records an error
	 * and returns null, and an error in the fallback is caught by the outer catch.
	 */
	protected <S extends Schluessel> S decodeSchluessel(Object id, Class<S> c) {
		if (id == null) {
			return null;
		}
		id = PrimaryKey.newFor(id);
		try {
			try {
				Method retrieveMethod = c.getMethod("fuerId", Object.class);
				@SuppressWarnings("unchecked")
				S result = (S) retrieveMethod.invoke(null, id);
				if (result == null) {
					addException("Schl\u00fcssel der Klasse " + c.getSimpleName()
							+ " nicht vorhanden. ID = " + id);
				}
				return result;
			} catch (Exception e) {
				@SuppressWarnings("unchecked")
				S result = (S) Pers.retrieve(c, id);
				if (result == null) {
					addException("Schl\u00fcssel der Klasse " + c.getSimpleName()
							+ " nicht vorhanden. ID = " + id);
				}
				return result;
			}
		} catch (Throwable e) {
			addException("Fehler beim Laden eines Schl\u00fcssels der Klasse " + c.getSimpleName()
					+ ". ID = " + id, e);
		}
		return null;
	}
	
	/**
	 * A ComplexKey is written as its keys field, so that decodeSchluessel receives the key parts.
	 */
	protected Object encodeSchluessel(Schluessel s) {
		Object key = (s == null) ? null : s.getID();
		if (key instanceof ComplexKey) {
			return ((ComplexKey<?>) key).keys;
		}
		return key;
	}
	
	/**
	 * Without an Aktivitaet or monitor, this and step do nothing.
	 */
	protected void setNumberOfSteps(int steps) {
		AktivitaetMonitor monitor = this.mAktivitaet == null ? null : this.mAktivitaet.getMonitor();
		if (monitor != null) {
			monitor.setNumberOfSteps(steps);
		}
	}
	
	protected void step() {
		AktivitaetMonitor monitor = this.mAktivitaet == null ? null : this.mAktivitaet.getMonitor();
		if (monitor != null) {
			monitor.step();
		}
	}
	
	/**
	 * Without an Aktivitaet a run is never aborted.
	 */
	protected boolean wasAborted() {
		if (this.mAktivitaet != null) {
			return this.mAktivitaet.wasAborted();
		}
		return false;
	}
	
	/**
	 * Before any run this returns a new empty list; afterwards it returns the live list from the
	 * last run.
	 */
	public List<EncDecException> getExceptionList() {
		return this.mExceptions == null ? new ArrayList<EncDecException>() : this.mExceptions;
	}
	
	/**
	 * Each public entry point calls this, so errors from earlier runs are dropped. addException
	 * needs it to have run, because the list is null before that.
	 */
	protected void initExceptionList() {
		this.mExceptions = new ArrayList<EncDecException>();
		mCurrent = null;
	}
	
	protected void addException(String message) {
		this.mExceptions.add(new EncDecException(getCurrent(), message));
	}
	
	protected void addException(String message, Throwable t) {
		this.mExceptions.add(new EncDecException(getCurrent(), message, t));
	}
	
	/**
	 * Carries the object that was being processed when the error occurred, which may be null.
	 */
	public static class EncDecException extends FWException {
		
		private static final long serialVersionUID = -2595002808770178638L;
		private final Benutzerobjekt mBDO;
		
		public EncDecException(Benutzerobjekt bdo, String message) {
			super(message);
			this.mBDO = bdo;
		}
		
		public EncDecException(Benutzerobjekt bdo, String message, Throwable cause) {
			super(message);
			this.mBDO = bdo;
			initCause(cause);
		}
		
		public Benutzerobjekt getBDO() {
			return this.mBDO;
		}
		
		/**
		 * Returns the cause's toString, or null when there is no cause.
		 */
		public String getDetails() {
			Throwable t = getCause();
			if (t != null) {
				return t.toString();
			}
			return null;
		}
		
	}
	
	/**
	 * Collects exceptions reported by XMLEncoder and XMLDecoder into the current error list,
	 * recording the current object.
	 */
	private class MyExceptionListener implements ExceptionListener {
		
		@Override
		public void exceptionThrown(Exception ex) {
			BDOEncDec.this.mExceptions.add(new EncDecException(getCurrent(), "Fehler", ex));
		}
		
	}
	
}
