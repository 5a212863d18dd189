package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.xfw.gui.Functions;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelEvent;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.panel.ViewPanel;

/**
 * Common stuff for all SELDATOR View Models.<br>
 * <ul>
 * <li>{@link #getComponent(ViewModel)} obtains a method for getting the GUI
 * component of a model very easily.
 * </ul>
 */
public class SeldatorModel extends SimpleViewModel
{
  private static final long serialVersionUID = -3926820700297227110L;


  @ConfigurableConstructor
  public SeldatorModel(
    @ConfigurableParameter (type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
    final ViewContext viewContext)
  {
    super(viewContext);
    // Both a completed load and a completed refresh are routed to handleModelLoaded, so subclasses
    // can reset caches in one place.
    addViewModelListener(new ViewModelListener()
    {
      @Override
      public void viewModelLoaded(ViewModelEvent event)
      {
        handleModelLoaded();
      }

      @Override
      public void viewModelRefreshEnded(ViewModelEvent event)
      {
        handleModelLoaded();
      }
    });
  }


  /**
   * Obtain the GUI component of a model where possible - even on a model that is
   * not <i>ViewPanelOwner</i>.
   * 
   * @param model What is the component of this model?
   * @return The component of the given model, or null if no component.
   */
  public static Component getComponent(final ViewModel model)
  {
    final ViewPanel parent = model.getViewPanel();
    // Returns null when the model is not attached to a view panel, so callers must expect no
    // component.
    return parent == null ? null : parent.getComponent();
  }


  /**
   * @return {@link #getComponent(ViewModel)} with this.
   */
  public final Component getComponent()
  {
    return getComponent(this);
  }


  /**
   * Show a standard modal message dialog.
   * 
   * @param message What should be displayed?
   */
  protected void showMessage(final Object message)
  {
    // Deferred onto the event dispatch thread, so the dialog appears after the current call
    // returns and the caller does not wait for it.
    SwingUtilities.invokeLater(() ->
      JOptionPane.showMessageDialog(getComponent(), message, Functions.getTitle(), JOptionPane.WARNING_MESSAGE));
  }


  /**
   * Called after load() or refresh() finished.<br>
   * <br>
   * Only called by handlers of internal {@link ViewModelListener}.
   * Override in model subclasses.
   */
  protected void handleModelLoaded()
  {
    /*
     * empty default implementation
     */
  }

}
