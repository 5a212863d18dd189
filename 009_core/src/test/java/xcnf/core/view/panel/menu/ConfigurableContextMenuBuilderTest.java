package xcnf.core.view.panel.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import org.junit.jupiter.api.Test;

import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.ViewPanel;

/**
 * The context menu of a view panel as SELDATOR configures it: entries without an action of the
 * panel are left out, separators stand only between items and an empty sub menu is dropped.
 */
class ConfigurableContextMenuBuilderTest {

    private static final class PanelActions implements ActionProvider {
        private final Map<ActionType, Action> actions = new EnumMap<>(ActionType.class);

        PanelActions with(ActionType type) {
            actions.put(type, new AbstractAction(type.name()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // the menu is only built here
                }
            });
            return this;
        }

        @Override
        public Optional<Action> getAction(ActionType actionType) {
            return Optional.ofNullable(actions.get(actionType));
        }

        @Override
        public Optional<Action> getButtonAction(ActionType actionType) {
            return getAction(actionType);
        }

        @Override
        public Optional<Icon> getActionIcon(ActionType actionType, int iconSize, Color iconColor) {
            return Optional.empty();
        }

        @Override
        public ViewPanel getViewPanel() {
            return null;
        }
    }

    @Test
    void buildsMenuFromAvailableActionsWithSeparatorsOnlyBetweenItems() {
        PanelActions actions = new PanelActions().with(ActionType.INSERT).with(ActionType.DELETE)
                .with(ActionType.COPY).with(ActionType.CONFIG_TABLE);

        JPopupMenu menu = ConfigurableContextMenuBuilder.newBuilder(
                Separator.of(),
                ActionEntry.of(ActionType.INSERT),
                ActionEntry.of(ActionType.DELETE),
                ActionEntry.of(ActionType.VALIDATE),
                Separator.of(),
                Separator.of(),
                ActionEntry.of(ActionType.COPY),
                ActionEntry.of(ActionType.PASTE),
                Separator.of(),
                SubMenuEntry.of("Einstellungen",
                        ActionEntry.of(ActionType.CONFIG_TABLE),
                        ActionEntry.of(ActionType.CONFIG_MASK)),
                Separator.of(),
                SubMenuEntry.of("Leer", ActionEntry.of(ActionType.HELP)),
                Separator.of())
                .buildContextMenu(new JPopupMenu(), actions);

        assertEquals(6, menu.getComponentCount());
        assertEquals("INSERT", ((JMenuItem) menu.getComponent(0)).getText());
        assertEquals("DELETE", ((JMenuItem) menu.getComponent(1)).getText());
        assertInstanceOf(JSeparator.class, menu.getComponent(2));
        assertEquals("COPY", ((JMenuItem) menu.getComponent(3)).getText());
        assertInstanceOf(JSeparator.class, menu.getComponent(4));
        JMenu settings = assertInstanceOf(JMenu.class, menu.getComponent(5));
        assertEquals("Einstellungen", settings.getText());
        assertEquals(1, settings.getMenuComponentCount());
        assertSame(actions.getAction(ActionType.CONFIG_TABLE).orElseThrow(),
                ((JMenuItem) settings.getMenuComponent(0)).getAction());
    }
}
