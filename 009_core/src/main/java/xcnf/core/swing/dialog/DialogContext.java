package xcnf.core.swing.dialog;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;

import xcnf.core.context.ViewContext;

/**
 * What a dialog is created with: the view context, owner, title, modality and options that are
 * applied to the dialog once it is built.
 */
public final class DialogContext {

	/**
	 * An option applied to a dialog once it is built.
	 *
	 * @param <D> the type of the dialog
	 */
	@FunctionalInterface
	public interface DialogOption<D extends JDialog> {
		/**
		 * @param dialog the dialog
		 */
		void applyTo(D dialog);
	}

	private final ViewContext viewContext;
	private final Window owner;
	private final String title;
	private final Dialog.ModalityType modalityType;
	private final List<DialogOption<?>> options;

	private DialogContext(Builder builder) {
		this.viewContext = builder.viewContext;
		this.owner = builder.owner;
		this.title = builder.title;
		this.modalityType = builder.modalityType;
		// Copied and made unmodifiable, so options added to the builder later never change a
		// context already built. A builder can build several contexts.
		this.options = Collections.unmodifiableList(new ArrayList<>(builder.options));
	}

	/**
	 * @param viewContext the view context
	 * @return a builder of a dialog context
	 */
	public static Builder builder(ViewContext viewContext) {
		return new Builder(viewContext);
	}

	public ViewContext getViewContext() {
		return viewContext;
	}

	public Window getOwner() {
		return owner;
	}

	public String getTitle() {
		return title;
	}

	public Dialog.ModalityType getModalityType() {
		return modalityType;
	}

	/**
	 * Applies the options to a dialog.
	 *
	 * @param dialog the dialog built with this context
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void applyOptionsTo(JDialog dialog) {
		// Options run in the order they were added. The raw type hides each option's dialog type,
		// so an option declared for a narrower dialog type than the one passed throws
		// ClassCastException.
		for (DialogOption option : options) {
			option.applyTo(dialog);
		}
	}

	/**
	 * Builds a {@link DialogContext}.
	 */
	public static final class Builder {
		private final ViewContext viewContext;
		private Window owner;
		private String title;
		/**
		 * The default blocks only the windows of the owner's document, not the whole application.
		 */
		private Dialog.ModalityType modalityType = Dialog.ModalityType.DOCUMENT_MODAL;
		private final List<DialogOption<?>> options = new ArrayList<>();

		private Builder(ViewContext viewContext) {
			// Only the view context is required. Owner and title may stay null.
			this.viewContext = viewContext;
		}

		public Builder owner(Window owner) {
			this.owner = owner;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder modalityType(Dialog.ModalityType modalityType) {
			this.modalityType = modalityType;
			return this;
		}

		public Builder addOptions(DialogOption<?>... newOptions) {
			// A null array is ignored. Null elements inside it are kept.
			if (newOptions != null) {
				options.addAll(Arrays.asList(newOptions));
			}
			return this;
		}

		public DialogContext build() {
			return new DialogContext(this);
		}
	}
}
