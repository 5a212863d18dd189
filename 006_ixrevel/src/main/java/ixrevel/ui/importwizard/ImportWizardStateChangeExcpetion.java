package ixrevel.ui.importwizard;

/** Eine Exception, die anzeigt, dass beim Zustandswechsel ein Fehler aufgetreten ist bzw. ein
 * Zustandswechsel deshalb nicht vorgenommen werden darf.
 */
final class ImportWizardStateChangeExcpetion extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked exception thrown when a wizard state change fails or must be refused; the
	 * constructors only pass their arguments to Exception.
	 */
	ImportWizardStateChangeExcpetion() {
		super();
	}

	ImportWizardStateChangeExcpetion(String message) {
		super(message);
	}

	ImportWizardStateChangeExcpetion(Throwable cause) {
		super(cause);
	}

	ImportWizardStateChangeExcpetion(String message, Throwable cause) {
		super(message, cause);
	}

	ImportWizardStateChangeExcpetion(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
