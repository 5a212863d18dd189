/*
 * Builds text cell editors that validate input against a configured regular expression and pass a
 * trim flag to the base text editor. Configuration fills trim, which defaults to true and is also
 * set by the constructor, and regex. Each getEditor call creates an inner Editor that copies both
 * at construction. The inner editor's key listener clears an earlier error display on each key
 * whose character is not a newline, then forwards the key. Its stopCellEditing marks the mask
 * overlay or table cell and refuses to stop while the text fails the pattern; otherwise it defers
 * to the inherited text editor.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.Strings;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;
import de.fraunhofer.iosb.jide.swing.Overlayable;
import de.fraunhofer.iosb.jide.swing.OverlayableIconsFactory;
import de.fraunhofer.iosb.jide.swing.OverlayableUtils;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JLabel;

import xcnf.core.annotation.Published;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.ForwardingKeyListener;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.OverlayableTextComponentField;

/**
 * Editor with mask field and regular expression constraint.
 */
@Published
public final class ConstraintTextEditor implements EditorFactory<OverlayableTextComponentField<?>, OverlayableTextComponentField<?>>,
		AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	/**
	 * Flag to indicate that text concated from multiple lines starting and ending with whitespaces should be trimed.
	 */
	@ConfigurableField(editor = EditorBoolean.class,
			optional = true, jsonField = "trim",
			label = "Trimmen", description = "Nach Abschluss der Eingabe werden Leerzeichen und Steuerzeichen (Zeilenumbrüche) am Anfang und Ende entfernt.")
	@EditorBoolean.EdOptsBool(dflt = true)
	private boolean trim;

	/**
	 * Required in configuration. It is compiled in each Editor constructor, so a malformed
	 * expression throws PatternSyntaxException when an editor is created.
	 */
	@ConfigurableField(editor = EditorString.class,
			optional = false, jsonField = "regex",
			label = "Eingabemuster", description = "Regulärer Ausdruck zum Überprüfen der Eingabe auf Gültigkeit.")
	@EditorString.EdOptsString
	private String regex;

	/**
	 * Default constructor.
	 */
	public ConstraintTextEditor() {
		// Sets the default in code too, so an instance that never receives configuration still
		// passes true to its editors.
		setTrim(true);
	}

	@Override
	public Editor getEditor(ViewContext ctx, EditDesc editDesc) {
		// One new Editor per call, each with its own pattern and error label, initialised with the
		// column's editor parameter string.
		return Editors.initalizeEditor(ctx, new Editor(), editDesc.editorParams);
	}

	@Override
	public Editor getSelectEditor(ViewContext ctx, EditDesc editDesc) {
		// Select mode gets the same editor type; stopCellEditing skips the regex check when
		// isSelectMode is set.
		return getEditor(ctx, editDesc);
	}

	/**
	 * Set text trimming.
	 *
	 * @param trim
	 *            {@code true} when inserted incomplete line breaks should be trimmed
	 */
	final void setTrim(final boolean trim) {
		// Only editors created afterwards see a change, because Editor hands the flag to its
		// superclass in its constructor.
		this.trim = trim;
	}

	/**
	 * Editor with some constraints applied to the text.
	 */
	final class Editor extends OverlayableTextEditor.Editor {

		/**
		 * Serial version UID.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Optional compiled reular expression.
		 */
		private final Optional<Pattern> optionalPattern;

		/**
		 * Error label.
		 */
		private final JLabel errorLabel;

		/**
		 * Key press handler.
		 */
		private final KeyListener keyPressHandler = new ForwardingKeyListener() {

			@Override
			protected KeyListener delegate() {
				// Editor.super avoids calling this class's getKeyListener, which would return this
				// wrapper and make it forward to itself.
				return Editor.super.getKeyListener();
			}

			@Override
			public void keyPressed(final KeyEvent keyEvent) {
				// Any key other than one producing '\n' removes the error display left by a failed
				// stopCellEditing; a '\n' key leaves the display in place.
				if (keyEvent.getKeyChar() != '\n') {
					final OverlayableTextComponentField<?> maskField = Editor.this.getMaskField();
					if (maskField == null) {
						// Restores the normal edit colour and removes the tooltip that
						// stopCellEditing set on the table cell.
						Editor.this.getEditorComponent().setBackground(XCNFSettings.getInstance().getEditColor());
						Editor.this.getEditorComponent().setToolTipText(null);
					} else {
						Overlayables.removeAllOverlayables(maskField.getOverlayable());
					}
				}
				// Forwarded after the error display is cleared, so the base editor still sees
				// every key, newline included.
				super.keyPressed(keyEvent);
			}

		};

		/**
		 * Default constructor.
		 */
		public Editor() {
			// The trim flag is read once here; later calls to setTrim do not affect this editor.
			super(ConstraintTextEditor.this.trim);
			// A null regex yields an empty Optional, which turns validation off; otherwise the
			// pattern is compiled once for all later stop attempts.
			this.optionalPattern = ConstraintTextEditor.this.regex == null
					? Optional.empty()
					: Optional.of(Pattern.compile(ConstraintTextEditor.this.regex));
			// When no predefined error icon exists, the label shows the text "X" instead.
			final Icon icon = OverlayableUtils.getPredefinedOverlayIcon(OverlayableIconsFactory.OverlayableIcon.ERROR);
			this.errorLabel = icon == null ? new JLabel("X") : new JLabel(icon);
			this.errorLabel.setToolTipText("Der eingegebene Text entspricht nicht dem geforderten Eingabeformat.");
		}

		@Override
		protected KeyListener getKeyListener() {
			return keyPressHandler;
		}

		@Override
		public boolean stopCellEditing() {
			// Checked only outside select mode, with a pattern and for non-empty input. The whole
			// text must match: with regex [A-Z]{2}\d+, "AB12" passes and "ab12" fails.
			if ((!isSelectMode) && !optionalPattern.isEmpty() && !Strings.isNullOrEmpty(getNewValue()) &&
					!optionalPattern.get().matcher(getNewValue()).matches()) {
				final OverlayableTextComponentField<?> maskField = getMaskField();
				if (maskField != null) {
					final Overlayable overlayable = getMaskField().getOverlayable();
					// Old overlays are cleared first, so repeated failures leave one error label
					// on the field.
					Overlayables.removeAllOverlayables(overlayable);
					overlayable.addOverlayComponent(this.errorLabel, 6);
				} else {
					// In a table cell there is no overlay, so the cell is tinted with the not-null
					// colour and shows the error message as its tooltip; the key listener undoes
					// both.
					this.getEditorComponent().setBackground(XCNFSettings.getInstance().getNotNullColor());
					this.getEditorComponent().setToolTipText(this.errorLabel.getToolTipText());
				}
				// Editing stays open and the text is not handed on until the input matches or is
				// emptied.
				return false;
			} else {
				return super.stopCellEditing();
			}
		}

	}

}
