/*
 * Declares an import action together with accessors for a two-dimensional import index and for a
 * match-key array per view model.
 */
package xcnf.core.view.importer;

import java.io.IOException;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public interface Importer {

    /**
     * Both parameters are marked deprecated for removal.
     */
    void doImport(@Deprecated(since = "17.1", forRemoval = true) ViewPanel myMaster, @Deprecated(since = "17.1", forRemoval = true) String myComment) throws IOException;

    int[][] getImportIndex();

    int[] getMatchKey(ViewModel viewModel);
}
