/*
 * Builds the output format for merge imports: a MergeViewOutputDataFormat over a default view
 * context, wrapped so that each failing data object leads to a question to the user. The answer
 * decides whether the error is skipped, whether later errors are skipped without asking, or
 * whether the import stops with an InterruptedException.
 */
package xcnf.core.view.importer.wizard;

import ixrevel.io.DataObject;
import ixrevel.io.HospitalOutputDataFormat;
import ixrevel.io.OutputDataFormat;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.FalseCondition;

/**
 * Output data format factory for use with view importer wizard
 */
final class MergeViewOutputDataFormatFactory extends AbstractViewOutputDataFormatFactory {

    /** Logger to use. */
    private static final Logger logger = LoggerFactory.getLogger(MergeViewOutputDataFormatFactory.class);

    /**
     * Creates a new instance.
     *
     * @param viewModel view model in use
     */
    MergeViewOutputDataFormatFactory(ViewModel viewModel) {
        super(viewModel);
    }

    @Override
    public OutputDataFormat makeOutputDataFormat() throws IOException {
        // TODO: make static
        MergeViewOutputDataFormat<DefaultViewDataFormatContext> outputDataFormat = new MergeViewOutputDataFormat<>(
                new DefaultViewDataFormatContext(getViewModel()));

        return new HospitalOutputDataFormat<MergeViewOutputDataFormat<DefaultViewDataFormatContext>>(outputDataFormat) {

            // Held per format instance; once YES_ALL clears it, every later failure of this import
            // is skipped without a dialog.
            boolean ask = true;

            @Override
            protected void processPatient(DataObject patient, Exception cause) throws InterruptedException {
                if (this.ask) {
                    JOptionPanes.Option option = JOptionPanes.ask(Global.getMainFrame(),
                            "Soll der Fehler übersprungen werden?", // TODO: i18n
                            "Fehler beim Einlesen", // TODO: i18n
                            cause);
                    // Any other answer than YES_ALL, NO or CANCEL returns normally and skips only
                    // this data object.
                    if (option == JOptionPanes.Option.YES_ALL)
                        this.ask = false;
                    else if (option == JOptionPanes.Option.NO)
                        throw new InterruptedException();
                    else if (JOptionPanes.Option.CANCEL == option) {
                        try {
                            // Refreshes the view model with FalseCondition, the same call the
                            // merge format makes in its constructor, before the import stops.
                            getViewModel().refresh(FalseCondition.get());
                        } catch (IOException ignored) {
                            // A refresh failure is only logged, so the InterruptedException below
                            // is still thrown.
                            Loggers.logIgnoredThrowable(logger, ignored);
                        }
                        // TODO: discard changes if possible.
                        throw new InterruptedException();
                    }
                }
            }
        };
    }
}
