/*
 * Builds decimal cell editors that refuse to finish editing while the typed text fails a
 * configured regular expression. The regex and error fields are filled from configuration. Each
 * getEditor call creates a fresh inner Editor, which reads both fields in its constructor, so
 * configuration must be loaded before editors are requested. The inner editor compiles the pattern
 * once and prepares an error label. Its stopCellEditing either shows that label on the mask
 * field's overlay, or tints the table cell, and returns false, or it hands over to the inherited
 * decimal logic.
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

import java.awt.event.KeyListener;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JLabel;

import xcnf.core.annotation.Published;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.OverlayableTextComponentField;

/**
 * Decimal editor with selectable mask field editor.
 */
@Published
public final class ConstraintDoubleEditor implements EditorFactory<OverlayableTextComponentField<?>, OverlayableTextComponentField<?>>,
		AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	@ConfigurableField(editor = EditorBoolean.class,
			optional = true, jsonField = "unsigned",
			label = "unsigned", description = "Die Eingabe erlaubt nur Werte ohne Vorzeichen.")
	@EditorBoolean.EdOptsBool
	private boolean unsigned;

	/**
	 * Required in configuration. The inner editor passes it to Pattern.compile, so a malformed
	 * expression throws PatternSyntaxException when an editor is created, not when the
	 * configuration is read.
	 */
	@ConfigurableField(editor = EditorString.class,
			optional = false, jsonField = "regex",
			label = "Eingabemuster", description = "Regulärer Ausdruck zum Überprüfen der Eingabe auf Gültigkeit.")
	@EditorString.EdOptsString
	private String regex;

	/**
	 * Used as the tooltip of the error label and, in a table cell, of the cell itself when
	 * validation fails; null gives no tooltip.
	 */
	@ConfigurableField(editor = EditorString.class,
			optional = true, jsonField = "error",
			label = "Fehlerausgabe", description = "Text zur Fehlerausgabe.")
	@EditorString.EdOptsString
	private String error;

	@Override
	public Editor getEditor(ViewContext ctx, EditDesc editDesc) {
		// A new Editor is created per call, so each table cell or mask gets its own compiled
		// pattern and error label; the column's editor parameter string goes to
		// Editors.initalizeEditor with it.
		return Editors.initalizeEditor(ctx, new Editor(), editDesc.editorParams);
	}

	@Override
	public Editor getSelectEditor(ViewContext ctx, EditDesc editDesc) {
		// Select mode gets the same editor type; its regex check does not run there because
		// stopCellEditing tests isSelectMode.
		return getEditor(ctx, editDesc);
	}

	/**
	 * On demand decimal editor.
	 */
	final class Editor extends OverlayableDoubleEditor.Editor {

		/**
		 * Serial version UID.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Compiled reular expression.
		 */
		private final Optional<Pattern> optionalPattern;

		/**
		 * Error label.
		 */
		private final JLabel errorLabel;

		/**
		 * Key press handler.
		 */
		private final KeyListener keyPressHandler = new ForwardingKeyListenerEditor(this) {

			@Override
			protected KeyListener delegate() {
				// Editor.super is needed because calling getKeyListener() here would return this
				// wrapper and forward to itself; this way the decimal base class's own key
				// handling stays in use.
				return Editor.super.getKeyListener();
			}

		};

		/**
		 * Default constructor.
		 */
		public Editor() {
			// A null regex yields an empty Optional, which makes stopCellEditing skip validation;
			// otherwise the pattern is compiled once here rather than on every stop.
			this.optionalPattern = ConstraintDoubleEditor.this.regex == null
					? Optional.empty()
					: Optional.of(Pattern.compile(ConstraintDoubleEditor.this.regex));
			final Icon icon = OverlayableUtils.getPredefinedOverlayIcon(OverlayableIconsFactory.OverlayableIcon.ERROR);
			// Falls back to a text label "X" when no predefined error icon is available.
			this.errorLabel = icon == null ? new JLabel("X") : new JLabel(icon);
			this.errorLabel.setToolTipText(ConstraintDoubleEditor.this.error);
		}

		@Override
		protected KeyListener getKeyListener() {
			return keyPressHandler;
		}

		@Override
		public boolean stopCellEditing() {
			// Validation runs only outside select mode, with a pattern present and for non-empty
			// input, so empty or null input always passes. matches() requires the whole text to
			// fit: with regex \d{1,3}, input 123 passes and 1234 fails.
			if ((!isSelectMode) && !optionalPattern.isEmpty() && !Strings.isNullOrEmpty(getNewValue()) &&
					!optionalPattern.get().matcher(getNewValue()).matches()) {
				final OverlayableTextComponentField<?> maskField = getMaskField();
				if (maskField != null) {
					final Overlayable overlayable = getMaskField().getOverlayable();
					// Earlier overlays on the field are removed before the error label is added,
					// so repeated failed attempts show a single label.
					Overlayables.removeAllOverlayables(overlayable);
					overlayable.addOverlayComponent(this.errorLabel, 6);
				} else {
					// Without a mask field the editor sits in a table cell, so the cell is tinted
					// with the configured not-null colour and shows the error text as its tooltip.
					this.getEditorComponent().setBackground(XCNFSettings.getInstance().getNotNullColor());
					this.getEditorComponent().setToolTipText(this.errorLabel.getToolTipText());
				}
				// Returning false keeps editing open, so the invalid text is not handed on as the
				// new value.
				return false;
			} else {
				return super.stopCellEditing();
			}
		}

	}

}
