/*
 * Tests ApplicationModel.open against UI descriptions loaded from test resources. A recording
 * model logs which of its action methods the built widgets call. Each open runs on the Swing event
 * thread, and its failure is carried back to the test thread; the main frame is disposed after
 * every test. The checks cover the widgets registered by name, clicks reaching model methods, an
 * action without a matching method, and a description that cannot be built.
 */
package alriren.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import alriren.build.BuildException;
import alriren.build.Builder;

class ApplicationModelTest
{
    /** Application model whose action methods record their calls. */
    public static final class TestModel extends ApplicationModel
    {
        final List<String> calls = new ArrayList<String>();
        private final String resource;

        TestModel(final String resource)
        {
            this.resource = resource;
        }

        @Override
        public URL getUI()
        {
            // Resolves the name relative to this test class; Class.getResource returns null when
            // no such resource exists.
            return ApplicationModelTest.class.getResource(resource);
        }

        public void doNew()
        {
            calls.add("doNew");
        }

        /**
         * Receives the triggering event plus one string argument. The recorded entry names the
         * event source's class, so a button click can be told apart from a menu click.
         */
        public void doOpen(final ActionEvent event, final String file)
        {
            calls.add("doOpen " + file + " from " + event.getSource().getClass().getSimpleName());
        }
    }

    private TestModel model;

    @AfterEach
    void disposeFrame() throws Exception
    {
        // Disposal runs on the event thread. The pattern match skips tests where open failed and
        // no frame was registered under main.
        SwingUtilities.invokeAndWait(() ->
        {
            if (model != null && model.widgetAt("main") instanceof JFrame frame) frame.dispose();
        });
    }

    private void open(final TestModel testModel) throws Exception
    {
        model = testModel;
        // The lambda cannot throw a checked exception, so this array holds a failure of open until
        // the test thread rethrows it, where assertThrows can see it.
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() ->
        {
            try
            {
                model.open();
            }
            catch (final Exception e)
            {
                failure[0] = e;
            }
        });
        if (failure[0] != null) throw failure[0];
    }

    @Test
    void openBuildsTheMainViewAndItsWidgetsCallTheModel() throws Exception
    {
        open(new TestModel("test-ui.xml"));
        final Builder builder = model.builder();

        final JFrame frame = assertInstanceOf(JFrame.class, builder.widgetAt("main"));
        assertSame(frame, builder.getAppFrame());
        assertTrue(frame.isVisible());
        assertEquals("Testanwendung", frame.getTitle());
        assertSame(builder.widgetAt("menubar"), frame.getJMenuBar());
        assertInstanceOf(JMenuBar.class, builder.widgetAt("menubar"));
        assertInstanceOf(JToolBar.class, builder.widgetAt("toolbar"));
        assertInstanceOf(JDesktopPane.class, builder.widgetAt("desktop"));
        assertEquals("Bereit", assertInstanceOf(JLabel.class, builder.widgetAt("status")).getText());

        final JMenuItem item = assertInstanceOf(JMenuItem.class, builder.widgetAt("newitem"));
        assertEquals("Neu", item.getText());
        final JButton button = assertInstanceOf(JButton.class, builder.widgetAt("openbutton"));
        SwingUtilities.invokeAndWait(() ->
        {
            // Zero-millisecond clicks fire the actions at once. Both clicks run in one
            // event-thread task, so the calls list is complete when invokeAndWait returns.
            item.doClick(0);
            button.doClick(0);
        });
        assertEquals(List.of("doNew", "doOpen probe.xde from JButton"), model.calls);
    }

    @Test
    void anActionWithoutModelMethodLeavesItsItemDisabled() throws Exception
    {
        open(new TestModel("test-ui.xml"));

        final JMenuItem item = assertInstanceOf(JMenuItem.class, model.widgetAt("brokenitem"));
        // With no model method to bind, the item gets no action and stays disabled, so the click
        // below must record nothing.
        assertFalse(item.isEnabled());
        assertEquals(null, item.getAction());
        SwingUtilities.invokeAndWait(() -> item.doClick(0));
        assertTrue(model.calls.isEmpty());
    }

    @Test
    void aDescriptionWithoutUiRootFailsToOpen() throws Exception
    {
        final ApplicationException failure = assertThrows(ApplicationException.class,
                () -> open(new TestModel("broken-ui.xml")));

        assertEquals("Failed to open 'main' view.", failure.getMessage());
        // Two nested BuildExceptions lie beneath the ApplicationException, and no main widget is
        // left registered.
        final BuildException buildFailure = assertInstanceOf(BuildException.class, failure.getCause());
        assertInstanceOf(BuildException.class, buildFailure.getCause());
        assertEquals(null, model.widgetAt("main"));
    }
}
