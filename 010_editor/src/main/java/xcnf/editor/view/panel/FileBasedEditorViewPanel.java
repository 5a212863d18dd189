/*
 * Confirms edits and decides whether an editor panel may close. doConfirm marks the base panel,
 * found through the master chain, as needing export and stores its state through the editor model.
 * checkForSaveOnClose stops cell editing, asks to save and offers to close anyway when data stayed
 * unsaved. It then saves, releases the file lock and restores the lock if the panel stays open; a
 * return of true means the panel stays open.
 */
package xcnf.editor.view.panel;

import java.io.File;
import java.sql.SQLException;

import xcnf.core.Global;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.editor.app.EditorApplicationModel;

public abstract class FileBasedEditorViewPanel extends FileBasedViewPanel {
    private static final long serialVersionUID = 1L;
    
    protected abstract EditorApplicationModel getEditorInstance();

    @Override
    public void doConfirm() {
        super.doConfirm();
        FileBasedViewPanel base = getBase();
        // Only a confirm that finds the flag cleared sets it and saves state; while it stays set,
        // further confirms skip saveState.
        if (!base.isExportRequired()) {
            base.setExportRequired(true);
            try {
                getEditorInstance().saveState(base);
            }
            catch (SQLException exc) {
                // The export flag was already set above, so it stays set even when saveState
                // throws.
                Global.err(getViewContext(), exc);
            }
        }
    }

    public boolean checkForSaveOnClose() {
        // If cell editing cannot be stopped, returning true keeps the panel open.
        if (!EditorControl.stopEditing()) {
            return true;
        }
        boolean keepOpen = (checkForSave(true) == Viewlet.SaveType.CANCEL);
        if (!keepOpen && isModified()) {
            /* Wir sollen eigentlich schließen, ließen uns nicht
             * speichern. Frage, ob wir trotzdem schließen sollen.
             */
            keepOpen = JOptionPanes.showConfirmDialog(getComponent(),
                "Die Daten konnten nicht gespeichert werden.\n" +
                "Soll die Eingabemaske trotzdem geschlossen werden?",
                "Schließen?",
                0) == 1;
            // A dialog answer of 1 keeps the panel open; any other answer refreshes the panel
            // before closing.
            if (!keepOpen) {
                refresh();
            }
        }
        if (keepOpen) {
            return true; /* User hat Abbrechen gewählt. */
        }
        /* Speichern und Entsperren nur, wenn eine Datei vorliegt. */
        File file = getFile();
        if (file == null) {
            return false;
        }
        // The lock state is read before unlockFile so the lock can be taken again if doSave fails
        // and the panel stays open.
        boolean wasLocked = isLockedFile();
        if (isExportRequired()) {
            // A failed doSave sets keepOpen to true, so the close is refused.
            keepOpen = !getEditorInstance().doSave();
        }
        unlockFile();
        if (keepOpen && wasLocked) { /* Sperre wiederherstellen, wenn die Maske offen bleibt */
            lockFile();
        }
        return keepOpen;
    }
}
