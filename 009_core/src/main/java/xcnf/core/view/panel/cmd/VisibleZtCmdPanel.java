/*
 * Adds an Open command that, for the selected row, reads the view name and builds and shows a new
 * view frame for it. The optional view modifier, column modifier and where term found in the same
 * row are applied to the generator first. A double click runs the same path as the button.
 */
package xcnf.core.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.XJButton;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanels;

/**
 * Command panel that opens the view described by the selected row.
 */
public final class VisibleZtCmdPanel extends AbstractCmdPanel
                                     implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
  private static final long serialVersionUID = 1L;

  @Override
  public void init() {
    final Action openAction = new AbstractAction(Labels.openLabel()) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(final ActionEvent ev) {
        open();
      }
    };
    // Also registers the action with the panel's action handler, so it is reachable there and not
    // only through the button.
    getViewPanel().getActionHandler().add(openAction, 4);
    add(new XJButton(openAction));
  }
  
  @Override
  public void doubleClick() {
    open();
  }

  void open() {
    final ViewModel model = getViewPanel().getViewModel();
    final int row = ViewPanels.selectedModelRowOf(getViewPanel());
    // The row's VIEW_NAME column decides which view opens.
    final String vn = ViewModels.getValueAt(model, row, "VIEW_NAME", String.class);
    
    // A row without a view name opens nothing.
    if (vn == null) {
      return;
    }
    final ViewFrame vframe = generateViewFrameFor(vn, model, row);
    vframe.setVisible(true);
  }
  
  private ViewFrame generateViewFrameFor(final String vn, final ViewModel model, final int row) {
    // Each optional column is applied only when its value is non-null. For example, a row with
    // VIEW_NAME set and only WHERE_TERM filled yields a generator configured with just the view
    // name and the where term.
    final String vm = ViewModels.getValueAtQuietly(model, row, "VIEW_MODIFIER", String.class);
    final String cm = ViewModels.getValueAtQuietly(model, row, "COLUMN_MODIFIER", String.class);
    final String where = ViewModels.getValueAtQuietly(model, row, "WHERE_TERM", String.class);
    final ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext()).viewName(vn);

    if (vm != null) {
      generator.viewModifier(new SimpleViewDescModifier(vm));
    }
    
    if (cm != null) {
      generator.columnModifier(new SimpleColumnDescModifier(cm));
    }
    
    if (where != null) {
      generator.where(where);
    }
    return generator.generateViewFrame();
  }

}
