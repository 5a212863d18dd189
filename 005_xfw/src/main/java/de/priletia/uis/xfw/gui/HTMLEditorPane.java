/*
 * Editor pane for HTML given as bytes, with image and document loading forced to run synchronously
 * so the page is fully built once loading returns. init installs the adapted editor kit and
 * optional base URL, then initAndLoad reads the bytes, re-reads them if the document declares
 * another charset, and afterwards loads linked stylesheets with the charset finally used.
 */
package de.priletia.uis.xfw.gui;

import de.priletia.uis.xfw.util.Closer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.ChangedCharSetException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTMLEditorPane extends JEditorPane
	{
	private static final long serialVersionUID = 6484865881240203974L;
	private static final Logger logger = LoggerFactory.getLogger(HTMLEditorPane.class);

	public HTMLEditorPane()
		{
		this(false);
		}

	public HTMLEditorPane(boolean editable)
		{
		setEditable(editable);
		}


	/**
	 * HTMLFactory installieren, das async loading unterdrückt. Grund: Sonst nicht vorhersehbar, ob die
	 * HTML-Seite vor dem Drucken komplett fertig geladen wurde.
	 */
	public void init(final URL base)
		{
		setEditorKit(new HTMLEditorKit()
			{
			private static final long serialVersionUID = -3763192036269062607L;
			private final ViewFactory mViewFactory = new HTMLFactory()
				{
				@Override
				public View create(Element elem)
					{
					// Only ImageView instances are changed; every other view comes from
					// HTMLFactory as is.
					View v = super.create(elem);
					if(v instanceof ImageView)
						((ImageView) v).setLoadsSynchronously(true);
					// hier ggf weitere Klassen manipulieren
					return v;
					}
				};

			@Override
			public Document createDefaultDocument()
				{
				HTMLDocument doc = (HTMLDocument) super.createDefaultDocument();
				// A negative priority means the document is not loaded asynchronously.
				doc.setAsynchronousLoadPriority(-1);
				if(base != null) doc.setBase(base);
				return doc;
				}

			@Override
			public ViewFactory getViewFactory()
				{
				return mViewFactory;
				}
			});
		}

	public void initAndLoad(byte bytes[], URL base) throws IOException
		{
		// init must come first, because load creates its document through the pane's current
		// editor kit.
		init(base);
		load(this, bytes);
		}

	/** Liest die HTML-Bytes ein; bei abweichender Charset-Angabe im Dokument wird mit dieser neu gelesen */
  private static void load(JEditorPane pane, byte bytes[]) throws IOException
  	{
		logger.trace("ContentType: {}", pane.getContentType());
		InputStream in = new ByteArrayInputStream(bytes);
		HTMLDocument doc = (HTMLDocument) pane.getEditorKit().createDefaultDocument();

		// A charset client property set by an earlier charset change takes precedence over the
		// platform default.
		String charset = (String) pane.getClientProperty("charset");
		if(charset == null) charset = Charset.defaultCharset().name();
		try(Reader r = new InputStreamReader(in, charset)) {
			pane.getEditorKit().read(r, doc, 0);
			pane.setDocument(doc);
		} catch (BadLocationException e) {
			throw new IOException(e.getMessage());
		} catch (ChangedCharSetException cse) {
			String  charSetSpec = cse.getCharSetSpec();
		  // With keyEqualsCharSet the spec is a bare charset name, stored as the charset client
		  // property; otherwise it is a content type carrying the charset.
		  if (cse.keyEqualsCharSet())
		  	pane.putClientProperty("charset", charSetSpec);
		  else
		  	pane.setContentType(charSetSpec);
		  in.close();
			try { doc.remove(0, doc.getLength()); } catch (BadLocationException ex) {}
			// Without this flag the second read would meet the same charset directive and throw
			// again; the document is emptied first so the text is not read in twice.
			doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
			in = new ByteArrayInputStream(bytes);
			pane.read(in, doc);
		} finally {
			Closer.close(in);
		}
		charset = (String) pane.getClientProperty("charset");
		// Stylesheets are loaded after the body text, using the charset the read ended up with.
		reloadCSS(doc, charset == null ? Charset.defaultCharset() : Charset.forName(charset));
	}

	private static void reloadCSS(HTMLDocument doc, Charset charset)
		{
		URL baseURL = doc.getBase();
		HTMLDocument.Iterator iterator = doc.getIterator(HTML.Tag.LINK);
		while (iterator.isValid())
			{
			AttributeSet attr = iterator.getAttributes();
			// Only LINK elements with rel stylesheet and an href are fetched; the href resolves
			// against the document base, and a stylesheet that fails to load is logged and skipped
			// so the rest still load.
			if ("stylesheet".equals(attr.getAttribute(HTML.Attribute.REL)))
				{
				String  href = (String) attr.getAttribute(HTML.Attribute.HREF);
				if (href != null)
					try {
						URL url = new URL(baseURL, href);
						try (Reader reader = new BufferedReader(new InputStreamReader(url.openStream(), charset))) {
							doc.getStyleSheet().loadRules(reader, url);
							}
					} catch (IOException ex) { logger.error("Fehler beim Laden von CSS: " + href, ex); }
				}
			iterator.next();
			}
		}
	}
