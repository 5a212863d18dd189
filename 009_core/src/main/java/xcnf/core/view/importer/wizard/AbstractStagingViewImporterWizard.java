/*
 * Import wizard base that writes into a target view named by parameter and afterwards opens that
 * view filtered to the current import session. doImport resolves the target view before handing
 * off to the superclass, so makeTargetMetaData builds its metadata from the target model instead
 * of the invoker's. After the import, doAfterFinished opens a frame on the target view, restricted
 * by the session column and number.
 */
package xcnf.core.view.importer.wizard;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import ixrevel.io.DataObjectMetaData;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Importiert mittels <tt>View</tt>.
 */
public abstract class AbstractStagingViewImporterWizard extends AbstractViewImporterWizard {

  static final String DEFAULT_SESSION_COLUMN_NAME = "IMPACT_NR";
  
  private String targetViewName;
  private ViewModel targetViewModel;

  /**
   * Stays -1 until a subclass calls setSessionNo, and it is used both in the frame filter and in
   * the error text.
   */
  private Long sessionNo = -1L;

  protected AbstractStagingViewImporterWizard(final ViewPanel viewPanel) {
    super(viewPanel);
  }

  protected final String getTargetViewName() {
    return targetViewName;
  }

  protected final long getSessionNo() {
    return sessionNo;
  }

  protected final void setSessionNo(final Long sessionNo) {
    this.sessionNo = sessionNo;
  }

  protected String getSessionNoColumnName() {
    return DEFAULT_SESSION_COLUMN_NAME;
  }

  @Override
  public void doImport(final ViewPanel viewPanel, final String params) {
    final ViewModel invokerViewModel = viewPanel.getViewModel();
    final String invokerViewName = invokerViewModel.getViewDesc().getViewName();

    final String nonNullStringParams = Strings.nullToEmpty(params);
    // Parameters are split on spaces, trimmed and stripped of empty entries; null params act as an
    // empty string.
    final Iterable<String> splittedParams =
            Splitter.on(' ').omitEmptyStrings().trimResults().split(nonNullStringParams);
    // view muss nur berücksichtigt werden, wenn es im Parameter übergeben wird!
    for (String param : splittedParams) {
      // Only the first viewName: parameter counts, for example viewName:X selects X, and the loop
      // stops there.
      if (param.startsWith("viewName:")) {
        targetViewName = param.substring("viewName:".length());

        // The invoker's model is reused when the names match; otherwise a model for the named view
        // is generated without data.
        targetViewModel = targetViewName.equals(invokerViewName)
                ? invokerViewModel
                : createTargetViewModel(invokerViewModel.getViewContext());
        break;
      }
    }

    // With no target set, the invoker's view and model are used as the target.
    if (null == targetViewName) {
      targetViewName = invokerViewName;
      targetViewModel = invokerViewModel;
    }

    super.doImport(viewPanel, params);
  }


  private ViewModel createTargetViewModel(final ViewContext viewContext) {
    return ViewModelGenerator.generator(viewContext).viewName(targetViewName).noData().generateViewModel();
  }


  @Override
  protected DataObjectMetaData makeTargetMetaData(final ViewModel invokerViewModel) {
    return super.makeTargetMetaData(targetViewModel);
  }

  @Override
  protected void doAfterFinished(final ViewModel invokerViewModel) {
    ViewFrame viewFrame = null;

    try {
      final ViewFrameGenerator generator = ViewFrameGenerator.generator(invokerViewModel.getViewContext());
      generator.viewName(getTargetViewName());
      generator.viewModifier((viewContext, viewDesc) -> viewDesc.setSelectFirst(false));
      // Restricts rows to the session, for example IMPACT_NR=42 with the default column name and
      // session 42.
      generator.andWhere(String.format("%s=%d", getSessionNoColumnName(), getSessionNo()));
      viewFrame = generator.generateViewFrame();
      viewFrame.setVisible(true);
    } catch (ViewGeneratorException failure) {
      // A generator failure is reported together with the session number instead of being thrown.
      Global.err(invokerViewModel.getViewContext(), String.format("Beim Öffnen des Importstapels (Vorgang Nr. %d) ist ein Fehler aufgetreten.", getSessionNo()), failure);
    } finally {
      // A frame that was built but is not showing is disposed.
      if (null != viewFrame && !viewFrame.isVisible()) {
        viewFrame.dispose();
      }
    }
  }

}
