/*
 * Provides a text cell editor that checks input against a configured regular expression and marks
 * violations on the field. The configurable framework fills the outer factory from JSON fields,
 * and each inner Editor reads trim, the compiled pattern, icon and message when it is constructed.
 * So configuration must finish before getEditor is called, and later changes do not reach existing
 * editors. Typing clears the marks, and stopCellEditing checks the final value and can refuse to
 * end editing.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.Strings;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorEnum;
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
import javax.swing.SwingConstants;

import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.ForwardingKeyListener;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.OverlayableTextComponentField;
import xcnf.core.view.column.field.OverlayableTextFieldField;

@Deprecated(forRemoval = true, since = "11.2")
public final class ExperimentalConstraintTextEditor implements
		EditorFactory<OverlayableTextComponentField<?>, OverlayableTextComponentField<?>>,
        AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	/**
	 * Passed to the superclass constructor of each Editor; it defaults to true when the JSON
	 * leaves it out.
	 */
	@ConfigurableField(editor = EditorBoolean.class, optional = true, jsonField = "trim", label = "Trimmen", description = "Nach Abschluss der Eingabe werden Leerzeichen und Steuerzeichen (Zeilenumbrüche) am Anfang und Ende entfernt.")
	@EditorBoolean.EdOptsBool(dflt = true)
	private boolean trim;

	/**
	 * A null value disables the check entirely; an invalid pattern makes the Editor constructor
	 * throw PatternSyntaxException.
	 */
	@ConfigurableField(editor = EditorString.class, optional = false, jsonField = "regex", label = "Eingabemuster", description = "Regulärer Ausdruck zum Überprüfen der Eingabe auf Gültigkeit.")
	@EditorString.EdOptsString
	private String regex;

	@ConfigurableField(editor = EditorBoolean.class, optional = true, jsonField = "showAnnotationAlways", label = "Overlayable immer anzeigen", description = "Overlayable immer anzeigen.")
	@EditorBoolean.EdOptsBool(dflt = false)
	private boolean showAnnotationAlways;

	@ConfigurableField(editor = EditorBoolean.class, optional = true, jsonField = "allowExitOnError", label = "Verlassen immer erlauben", description = "Verlassen immer erlauben.")
	@EditorBoolean.EdOptsBool(dflt = false)
	private boolean allowExitOnError;

	/**
	 * Chooses the predefined overlay icon shown on failure; it defaults to ERROR.
	 */
	@ConfigurableField(editor = EditorEnum.class, optional = true, jsonField = "messageType", label = "Meldungstyp", description = "Meldungstyp.")
	@EditorEnum.EdOptsEnum(dflt = "ERROR", sourceType = OverlayableIconsFactory.OverlayableIcon.class)
	private OverlayableIconsFactory.OverlayableIcon overlayableIcon;

	/**
	 * Becomes the tooltip of the error mark, and is copied to the component tooltip when there is
	 * no overlayable field.
	 */
	@ConfigurableField(editor = EditorString.class, optional = true, jsonField = "message", label = "Meldung", description = "Text zur Meldung.")
	@EditorString.EdOptsString
	private String message;

	@Override
	public Editor getEditor(ViewContext ctx, EditDesc editDesc) {

		// editorParams are parsed only when they are non-empty and are not a configurable JSON
		// specification containing className; otherwise the editor depends only on this factory's
		// fields.
		return Editors.initalizeEditor(ctx, new Editor(), editDesc.editorParams);
	}

	@Override
	public xcnf.core.view.column.editor.Editor<OverlayableTextComponentField<?>> getSelectEditor(ViewContext ctx,
			EditDesc editDesc) {
		// Selection cells get the same validating editor as normal cells.
		return getEditor(ctx, editDesc);
	}

	public final class Editor extends OverlayableTextEditor.Editor {
		private static final long serialVersionUID = 1L;

		private final Optional<Pattern> optionalPattern;

		private final JLabel errorLabel;

		/**
		 * Replaces the superclass key listener but still forwards every event to it, so the
		 * existing key handling keeps working.
		 */
		private final KeyListener keyPressHandler = new ForwardingKeyListener() {

			@Override
			protected KeyListener delegate() {
				return Editor.super.getKeyListener();
			}

			@Override
			public void keyPressed(KeyEvent keyEvent) {

				// Any key other than Enter counts as a correction and removes the error mark;
				// Enter leaves the mark so that stopCellEditing decides.
				if (keyEvent.getKeyChar() != KeyEvent.VK_ENTER) {

					OverlayableTextComponentField<?> maskField = getMaskField();
					if (maskField != null) {
						Overlayable overlayable = maskField.getOverlayable();
						Overlayables.removeAllOverlayables(overlayable);
					} else {

						// Without an overlayable field, the mark is the background color and
						// tooltip, so both are reset instead.
						getEditorComponent().setBackground(XCNFSettings.getInstance().getEditColor());
						getEditorComponent().setToolTipText(null);
					}
				}
				super.keyPressed(keyEvent);
			}
		};


		public Editor() {
			super(ExperimentalConstraintTextEditor.this.trim);

			// The pattern is compiled once per editor and reused by every check.
			optionalPattern = regex == null
				? Optional.empty()
				: Optional.of(Pattern.compile(regex));

			Icon icon = OverlayableUtils.getPredefinedOverlayIcon(overlayableIcon);

			// Falls back to a plain "X" text label when no predefined icon exists for the
			// configured type.
			errorLabel = icon == null
				? new JLabel("X")
				: new JLabel(icon);

			errorLabel.setToolTipText(message);
		}

		@Override
		public OverlayableTextComponentField<?> newDataField() {
			// With showAnnotationAlways, the field gets handleOverlayble as a callback that
			// receives the value and the field; otherwise this editor sets marks only in
			// stopCellEditing.
			OverlayableTextFieldField maskField = showAnnotationAlways
				? new OverlayableTextFieldField(this::handleOverlayble)
				: new OverlayableTextFieldField();
			maskField.init();

			return maskField;
		}

		@Override
		protected KeyListener getKeyListener() {
			return keyPressHandler;
		}

		public void handleOverlayble(String value, OverlayableTextComponentField<?> maskField) {

			if (checkConstraint(value)) {
				handleConstraintFailed(maskField);
			} else {
				if (maskField != null) {
					Overlayable overlayable = maskField.getOverlayable();
					Overlayables.removeAllOverlayables(overlayable);
				}
			}
		}

		public boolean checkConstraint(String value) {

			// Returns true when the value violates the pattern, not when it matches. Null is
			// checked as empty, so with regex "[0-9]+" both null and "12a" give true, while a
			// missing pattern always gives false.
			return optionalPattern.isPresent() &&
				  !optionalPattern.get()
					.matcher(Strings.nullToEmpty(value))
					.matches();
		}

		public void handleConstraintFailed(OverlayableTextComponentField<?> maskField) {

			if (maskField != null) {
				Overlayable overlayable = maskField.getOverlayable();

				// Removing first keeps the single shared errorLabel from being added twice.
				Overlayables.removeAllOverlayables(overlayable);

				overlayable.addOverlayComponent(errorLabel, SwingConstants.SOUTH_WEST);
			} else {

				getEditorComponent().setBackground(XCNFSettings.getInstance().getNotNullColor());
				getEditorComponent().setToolTipText(errorLabel.getToolTipText());
			}
		}

		@Override
		public boolean stopCellEditing() {

			if (checkConstraint(getNewValue())) {
				handleConstraintFailed(getMaskField());

				// Returning false keeps the cell in editing mode, and EditorControl.stopEditing
				// passes that result on; with allowExitOnError the mark stays but editing ends
				// normally.
				if (!allowExitOnError) {
					return false;
				}
			}

			return super.stopCellEditing();
		}

	}
}
