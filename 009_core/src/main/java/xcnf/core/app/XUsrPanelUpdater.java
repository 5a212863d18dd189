package xcnf.core.app;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.ProfileType;
import xcnf.core.Profiles;
import xcnf.core.annotation.Internal;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

/**
 * Standard-Updater für die Benutzer-View.
 * <ul>
 * <li>Vor dem Speichern - Anlegen und kopieren von Profilen, setzen des Profilnamens</li>
 * <li>Nach dem Speichern - Aufräumen der Profile, die keinen User mehr besitzen</li>
 * </ul>
 *
 */
@Internal
public class XUsrPanelUpdater extends UpdaterAdapter {
	/** Logger */
	private final Logger logger = LoggerFactory.getLogger(getClass());

	public XUsrPanelUpdater() {}

	/**
	 * Anlegen und kopieren von Profilen, setzen des Profilnamens.
	 *
	 * @param viewModel
	 *            Der <code>ViewModel</code>.
	 * @throws UpdaterException
	 *             - wenn zum Aktualisieren der Datentabelle vor dem Speichervorgang
	 *             ein Fehler entsteht.
	 */
	@Override
	public void updateBeforeStore(final ViewModel viewModel) throws UpdaterException {
		// Only new rows get a layout profile; existing users keep theirs.
		final int rows = viewModel.getRowCount();
		for (int row = 0; row < rows; ++row) {
			if (viewModel.isNew(row)) {
				try {
					// Anlegen und kopieren von Profilen
					insertOrCopyLayoutProfile(viewModel, row);
					// Setzen der Profilnamens für das Layout-Profil
					final Integer profileNr = ViewModels.getValueAt(viewModel, row, "PROFILE_NR", Integer.class);
					final String userName = ViewModels.getValueAt(viewModel, row, "USR_NAME", String.class);
					Profiles.updateProfileName(viewModel.getViewContext(), profileNr, userName);
				} catch (Exception exc) {
					// Any failure on any row aborts the whole store.
					throw new UpdaterException(exc, true);
				}
			}
		}
	}

	private void insertOrCopyLayoutProfile(final ViewModel viewModel, final int row) throws Exception {
		// A missing PROFILE_NR counts as 0, which creates an empty profile without copying any
		// layouts.
		final Number srcProfileNr =
				ViewModels.getOptionalValueAt(viewModel, row, "PROFILE_NR", Number.class)
						.orElseGet(() -> Integer.valueOf("0") );
		// Bestimme neue Profil-Nr.
		final Integer dstProfileNr = getNewProfileNr(viewModel.getViewContext());
		// Kopiere das Profil.
		insertProfile(viewModel.getViewContext(), srcProfileNr, dstProfileNr);
		// Füge ProfileNr in ViewModel ein.
		ViewModels.setValueAt(viewModel, dstProfileNr, row, "PROFILE_NR");
	}

	/**
	 * This returns one more than the lowest LAYOUT profile_nr whose successor number is unused.
	 * For example, existing numbers 1, 2, 3 and 5 give 4.
	 */
	private static Integer getNewProfileNr(final ViewContext ctx) throws SQLException {
		final String queryMinUnusedProfileNr =
		    "select min(profile_nr)+1 from xcnf_profile p"
		  + " where p.type=?"
		  +  " and not exists"
		  + " (select 1 from xcnf_profile"
		  + " where p.type=?"
		  +   " and profile_nr=(p.profile_nr + 1))";

		return SqlExecutor.selectSingleValue(ctx.getDataSource(),
				queryMinUnusedProfileNr,
				Integer.class,
				ProfileType.LAYOUT.getType(),
				ProfileType.LAYOUT.getType());
	}

	/**
	 * The profile row is saved before the layouts are copied, so the copied rows refer to a
	 * profile that already exists.
	 */
	private void insertProfile(final ViewContext ctx, final Number srcProfileNr, final Integer dstProfileNr) throws Exception {
		logger.debug("Insert profile: srcProfileNr={}, dstProfileNr={}", srcProfileNr, dstProfileNr);

		// Erzeuge ein ViewModel für die View "XCNF_PROFILE" ohne Daten.
		final ViewModel profileViewModel = ViewModelGenerator.generator(ctx).viewName("XCNF_PROFILE").noData().generateViewModel();
		// Erzeuge einen neue leere Zeile.
		final int dstRow = profileViewModel.insertRow();
		// Fülle die InsertRow des ViewModels
		fillProfile(profileViewModel, dstRow, dstProfileNr);
		// Und füge neue Zeile in Datenbanktabelle XCNF_PROFILE.
		profileViewModel.save(false);

		// Bei Neuanlage (Profil-Nr 0) keine Sichten kopieren.
		if (srcProfileNr.intValue() != Integer.parseInt("0")) {
			// Erzeuge ein ViewModel für die View "XCNF_VIEW_LAYOUT".
			final ViewModel model = ViewModelGenerator.generator(ctx).viewName("XCNF_VIEW_LAYOUT").andWhere("PROFILE_NR = " + srcProfileNr).generateViewModel();
			// Ermittle Anzahl der Spalten und Zeilen.
			final int columnCount = model.getColumnCount();
			// The row count is taken before any insert, so the loop copies only the original rows
			// and never the copies it appends.
			final int rowCount = model.getRowCount();

			// Jede Zeile Kopieren
			for (int row = 0; row < rowCount; ++row) {
				// Erzeuge ein Zeile.
				int newRow = model.insertRow();

				// Jede Spalte kopieren.
				for (int column = 0; column < columnCount; column++) {
					// Every column is copied, including PROFILE_NR; the next step replaces that
					// value with the new number.
					model.setValueAt(model.getValueAt(row, column), newRow, column);
				}

				// Ersetze die alte Profilnummer mit der neuen.
				ViewModels.setValueAt(model, dstProfileNr, newRow, "PROFILE_NR");
			}
			// All copied layout rows are written in a single save.
			model.save(false);
		}
	}

	private static void fillProfile(final ViewModel profileViewModel, final int dstRow, final Integer dstProfileNr) {
		// PROFILE_NR
		ViewModels.setValueAt(profileViewModel, dstProfileNr, dstRow, "PROFILE_NR");
		// TYPE
		ViewModels.setValueAt(profileViewModel, ProfileType.LAYOUT.getType(), dstRow, "TYPE");
	}

	/**
	 * Aufräumen der Profile, die keinen User mehr besitzen.
	 *
	 * @param viewModel Der <code>ViewModel</code>.
	 * @throws UpdaterException - wenn beim löschen der Profile ein Fehler entsteht.
	 */
	@Override
	public void updateAfterStore(final ViewModel viewModel) throws UpdaterException {
		// deleted is indexed by row. Only rows below insertBase were loaded from the table, so
		// inserted rows are never checked.
		final boolean[] deleted = viewModel.getDeleted();
		final int insertBase = viewModel.getInsertBase();

		for (int row = 0; row < insertBase; ++row) {
			if (deleted[row]) {
				try {
					// Cleanup is not per row and runs at most once, however many rows were
					// deleted.
					Profiles.cleanupLayoutProfile(viewModel.getViewContext());
				} catch (SQLException exc) {
					throw new UpdaterException(exc, true);
				}
				return;
			}
		}
	}
}
