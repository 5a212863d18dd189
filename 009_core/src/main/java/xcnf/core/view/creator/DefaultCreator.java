/*
 * Decides which Creator handles new rows for a view, and by default opens a fresh frame in insert
 * mode. getCreator reads the creator spec stored for the view. If there is none, or the query
 * fails, it uses a plain DefaultCreator; otherwise makeCreator turns the spec into a configured or
 * reflectively built creator. openAndCreate builds a frame that loads no data, with select-first
 * and column selection switched off, inserts a row and only then shows the frame. create instead
 * inserts into a panel that already exists.
 */
package xcnf.core.view.creator;

import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.Optional;

import javax.swing.Icon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.configurable.AbstractConfigType;
import xcnf.core.configurable.ConfigTypeCreator;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/**
 * Der DefaultCreator erzeugt bei 'openAndCreate' einen ViewFrame für die gegebene
 * View und führt auf diesem ein 'doInsert' aus.
 *
 */
public class DefaultCreator implements Creator {
  private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCreator.class);

  /**
   * True when creation goes through openAndCreate with its own new frame, false when create works
   * on an existing panel; subclasses read it to tell the two modes apart.
   */
  protected boolean myExtern;

  public static Creator getCreator(ViewContext ctx, String viewName) {
    String creator;
    try {
      creator = SqlExecutor.selectOptionalValue(ctx.getDataSource(), "select creator from xcnf_view where view_name=?", String.class, viewName).orElse(null);
    }
    catch (SQLException ignored) {
      // A failed lookup is logged and handled exactly like a view with no configured creator.
      Loggers.logIgnoredThrowable(LOGGER, ignored);
      creator = null;
    }
    return creator == null ? new DefaultCreator() : makeCreator(ctx, creator);
  }

  public static Creator makeCreator(ViewContext ctx, String params) {
    // A spec that the config type accepts is used as is and is never parsed as a class name.
    Optional<Creator> optionalConfiguredCreator = AbstractConfigType.initFrom(new ConfigTypeCreator(), ctx, params);
    if (optionalConfiguredCreator.isPresent()) {
      return optionalConfiguredCreator.get();
    }

    String paramString = params;
    String className = paramString;
    String cParams = null;

    try {
      // Splits at the first whitespace, for example "pkg.EditCreator t NAME" gives class
      // "pkg.EditCreator" and params "t NAME"; a spec without whitespace passes null params to
      // parseParams.
      int pos = Utilities.getWhiteSpace(paramString, 0);

// Parameter sind noch im String
      if (pos != -1) {
        className = paramString.substring(0, pos);
        cParams = paramString.substring(pos + 1).trim();
      }

// Creatorklasse instanziieren
      Creator creator = ViewContexts.newInstanceOf(ctx, className, Creator.class);
      creator.parseParams(cParams);
      return creator;

    }
    catch (InstantiationException | IllegalAccessException | ClassNotFoundException cex) {
      // Reflection failures become an unchecked exception that names the class that could not be
      // loaded.
      throw new IllegalArgumentException("can't find class '" + className + "'", cex);
    }
  }

  @Override
  public void parseParams(String params) { }

  @Override
  public void openAndCreate(ViewContext context, String viewName, Icon icon, ViewDescModifier viewMod) throws CreatorException {
    // Set before the frame is generated, so isExtern already reports external mode while the frame
    // is built.
    myExtern = true;
    try {
      ViewFrame viewFrame = makeFrame(viewName, icon, viewMod, context);
      // The row is inserted before setVisible, so the frame first appears with the new record in
      // place.
      viewFrame.getViewPanel().doInsert();
      viewFrame.setVisible(true);
    }
    catch (PropertyVetoException exc) {
      throw new CreatorException(exc);
    }
  }

  /**
   * generates frame for insertion without loading any data
   */
  protected ViewFrame makeFrame(String viewName, Icon icon, ViewDescModifier viewMod, ViewContext context) throws PropertyVetoException {
    ViewFrameGenerator vfg = ViewFrameGenerator.generator(context);
    vfg.viewName(viewName);
    // Only a frame for insertion is needed, so no rows are loaded.
    vfg.noData(true);

    // Registers this creator with the generated frame, so later inserts there can go back through
    // it.
    vfg.setCreator(this);
    // The generator keeps one view modifier, so the given one is applied by SelectFirstModifier.
    vfg.viewModifier(new SelectFirstModifier(viewMod));
    // Turns off selectEnabled on every column of the new frame.
    vfg.columnModifier(new SelectEnabledModifier());
    ViewFrame viewFrame = vfg.generateViewFrame();
    if (icon != null) {
      viewFrame.setFrameIcon(icon);
      // Keeps the frame out of the iconified state; this call can raise the PropertyVetoException
      // that openAndCreate wraps.
      viewFrame.setIcon(false);
    }
    return viewFrame;
  }

  @Override
  public void create(ViewPanel panel) {
    // Marks internal mode before inserting into the caller's panel.
    myExtern = false;
    panel.doInsert();
  }

  protected boolean isExtern() {
    return myExtern;
  }

  @Override
  public boolean mayIgnore() {
    return true;
  }


  /**
   * Runs the caller's modifier first, if one is given, then forces selectFirst off, so the
   * caller's modifier cannot switch it back on.
   */
  private static final class SelectFirstModifier implements ViewDescModifier {
    private final ViewDescModifier viewMod;

    SelectFirstModifier(ViewDescModifier viewMod) {
      this.viewMod = viewMod;
    }

    @Override
    public void modifyViewDesc(ViewContext viewContext, ViewDesc viewDesc) {
      if (viewMod != null) {
        viewMod.modifyViewDesc(viewContext, viewDesc);
      }
      viewDesc.setSelectFirst(false);
    }
  }


  private static final class SelectEnabledModifier implements ColumnDescModifier {
    SelectEnabledModifier() { }

    @Override
    public void modifyColumnDescs(String viewName, AbstractColumnDesc[] cds) {
      for (int k = 0; k < cds.length; k++) {
        // Applies to every column, with no exceptions by name.
        cds[k].selectEnabled = false;
      }
    }
  }

}
