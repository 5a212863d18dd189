/*
 * Imports data into a database buffer table instead of into the invoking view, then opens a view
 * frame on the rows this import wrote. The factory builds an SQL prepared output format whose
 * statement comes from the context property "SQLStatement1". That format's constructor opens a
 * transaction and calls initInTransaction, which stores a new import session number in the
 * wizard's session field. Failed data objects are recorded by a separate SQL statement on the same
 * format's connection. doAfterFinished reads the session field, so it relies on the output format
 * having been made first.
 */
package xcnf.core.view.importer.wizard;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;

import ixrevel.io.DataFormatException;
import ixrevel.io.DataObject;
import ixrevel.io.DataObjectDecorator;
import ixrevel.io.HospitalOutputDataFormat;
import ixrevel.io.OutputDataFormat;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.util.Loggers;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * View importer wizard that uses a buffer {@linkplain BufferViewOutputDataFormatContext
 * data format context} which in turn uses a {@linkplain
 * DataSourceBackedSQLPreparedOutputDataFormat SQL prepared output data
 * format} for creating a writable JDBC connection.
 */
public final class BufferedViewImporterWizard extends AbstractViewImporterWizard {

    private static final Logger logger = LoggerFactory.getLogger(BufferedViewImporterWizard.class);

    /** In case of {@code true}, failures to load at source columns are ignored. */
    @ConfigurableField(editor = EditorBoolean.class, optional = true,
            jsonField = "bestEffort",
            label = "Best-Effort: ",
            description = "<html>Soweit möglich werden Fehler beim Import übersprungen,<br>im Gegenzug aber auch nicht mehr explizit berichtet.</html>")
    @EditorBoolean.EdOptsBool
    private boolean bestEffort;

    /** Session number of current import. */
    int session;

    /**
     * Creates a new instance.
     *
     * @param viewPanel invoking view panel
     */
    @ConfigurableConstructor
    public BufferedViewImporterWizard(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
    ViewPanel viewPanel) {
        super(viewPanel);
    }

    @Override
    protected ViewOutputDataFormatFactory
            makeViewOutputDataFormatFactory(ViewModel viewModel) {
        // Replaces the parent's factory so that the imported data goes to the buffer table rather
        // than into the view model.
        return new BufferViewOutputDataFormatFactory(viewModel);
    }

    @Override
    protected void doAfterFinished(ViewModel viewModel) {
        ViewFrame viewFrame = null;
        try {
            ViewFrameGenerator generator = ViewFrameGenerator.generator(viewModel.getViewContext());
            generator.viewName(Utilities.importBufferViewNameFor(viewModel));
            // The frame opens without preselecting its first row.
            generator.viewModifier((viewContext, viewDesc) -> viewDesc.setSelectFirst(false));
            // Restricts the buffer view to rows tagged with this import's session number, the
            // value set in initInTransaction, so rows of other sessions stay hidden.
            generator.andWhere(Utilities.sessionSQLEqualTermFor(session));
            viewFrame = generator.generateViewFrame();
            viewFrame.setVisible(true);
        } catch (Exception exc) {
            Global.err(viewModel.getViewContext(), "Beim Öffnen "
                    + "des Importstapels (Vorgang Nr. " + session + ") "
                    + "ist ein Fehler aufgetreten.", exc);
        } finally {
            // Disposes a frame that was built but is not visible, for example when setVisible
            // threw, so no hidden window is left behind.
            if (null != viewFrame && !viewFrame.isVisible())
                viewFrame.dispose();
        }
    }

    /**
     * View output data format factory for use with the enclosing view importer
     */
    protected final class BufferViewOutputDataFormatFactory extends AbstractViewOutputDataFormatFactory {

        /**
         * Creates a new instance.
         *
         * @param viewModel view model in use
         */
        public BufferViewOutputDataFormatFactory(ViewModel viewModel) {
            super(viewModel);
        }

        @Override
        public OutputDataFormat makeOutputDataFormat() throws IOException {
            // The superclass constructor opens a transaction and calls initInTransaction before
            // this object is returned; on failure it rolls back and throws IOException, so neither
            // a format nor a session number results.
            var outputFormat = new DataSourceBackedSQLPreparedOutputDataFormat(
                    new BufferViewOutputDataFormatContext(getViewModel()),
                    getViewModel().getViewContext().getDataSource()) {
                @Override
                protected void initInTransaction() throws SQLException {
                    // Stores the number in the enclosing wizard, where doAfterFinished uses it to
                    // filter the buffer view.
                    session = Utilities.getBufferViewImportSessionFor(getViewModel(), true);
                }

                @Override
                public void write(DataObject dob) throws DataFormatException {
                    // Without bestEffort the data object is written unchanged. With it, every
                    // attribute read is wrapped so that a failing read yields null, and null is
                    // written in place of that value instead of the write failing.
                    super.write(!bestEffort ? dob : new DataObjectDecorator(dob) {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public Object getObject(String attributeName) {
                            try {
                                return super.getObject(attributeName);
                            } catch (Exception errorOnValueRetrieval) {
                                Loggers.logHandledThrowable(logger, errorOnValueRetrieval);
                                // The exception is only logged, so the failed value does not
                                // surface as an error of this write.
                                return null;
                            }
                        }
                    });
                }
            };
            // processPatient receives a data object together with the exception it caused and
            // records it in the buffer through its own SQL statement.
            return new HospitalOutputDataFormat<DataSourceBackedSQLPreparedOutputDataFormat>(
                    outputFormat) {
                @Override
                protected void processPatient(DataObject dob, Exception cause) {
                    String sql = Utilities.patientImportBufferSQLStatementFor(
                            getViewModel(), dob, cause);
                    // The connection comes from the wrapped format, which ties it to that format's
                    // transaction, so the record is committed or rolled back with the imported
                    // rows in close.
                    try (Statement stmt = getOutputDataFormat().getConnection().createStatement(
                            ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_UPDATABLE)) {
                        stmt.execute(sql);
                    } catch (SQLException ignoredExceptionOnPatientProcessing) {
                        // A failed record is only logged and processPatient returns normally, so
                        // the import goes on.
                        logger.warn("Ignored exception on patient processing.",
                                ignoredExceptionOnPatientProcessing);
                    }
                }
            };
        }
    }

    /**
     * Data format context for use with the enclosing view importer
     */
    private final static class BufferViewOutputDataFormatContext extends AbstractViewDataFormatContext {
        /**
         * Creates a new instance.
         *
         * @param viewModel view model in use
         */
        public BufferViewOutputDataFormatContext(ViewModel viewModel) {
            super(viewModel);
        }

        @Override
        public Object getDataFormatProperty(String key) {
            // Null keys are rejected. "SQLStatement1" yields the statement built by
            // importBufferSQLStatementFor, and any other key yields null.
            if (null == key)
                throw new IllegalArgumentException("Illegal null key encountered.");
            // TODO: name constant
            return "SQLStatement1".equals(key)
                    ? Utilities.importBufferSQLStatementFor(getViewModel())
                    : /* no such property */ null;
        }
    }
}
