package xcnf.core.view.panel.filter;

import java.util.List;

import javax.swing.JComponent;

import xcnf.core.view.panel.ViewPanel;

/**
 * Filter panel interface.
 *
 */
public interface FilterPanel {

  /**
   * Parse parameter list.
   * 
   * @param obj parameters
   */
  public void parseParams(Object obj);

  /**
   * Initialize the filter panel.
   */
  public void init();

  /**
   * Start the filter panel.
   */
  public void start();
  
  /**
   * Filter panel component 
   * @return some sort of {@link JComponent} ready to use
   */
  public JComponent getFilterPanelComponent();

  /**
   * Access parent view panel
   * @param vp parent view panel
   */
  void setViewPanel(ViewPanel vp);

  /**
   * Filters whose status is kept for later restoring.
   */
  List<AbstractFilter> saveStatus();
  
}
