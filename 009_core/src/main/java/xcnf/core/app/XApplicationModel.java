package xcnf.core.app;

import java.awt.Desktop;
import java.awt.HeadlessException;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.awt.Cursors;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.DesktopWorkspaceManager;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.util.Lambdas;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.creator.Creator;
import xcnf.core.view.creator.DefaultCreator;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.panel.ViewPanel;

import alriren.app.ApplicationException;
import alriren.app.ApplicationModel;
import alriren.build.Builder;

public abstract class XApplicationModel extends ApplicationModel {
	
	private static final Logger logger = LoggerFactory.getLogger(XApplicationModel.class);
	
	private static final String ACCESS_DENIED = "Unerlaubter Zugriff";
	private static final String INSERT_DENIED = "Keine Berechtigung zum Einfügen!";
	private static final String APP_ICON_PROPERTY = "app.icon";
	private static final String ERROR_MSG_VIEW_ROW = "Failed to open view row.";
	
	protected static final String PDF_SUFFIX = ".pdf";
	
	private Icon appIcon;
	protected DesktopWorkspaceManager workspaceManager;
	
	public final Icon getAppIcon() {
		if (null == this.appIcon) {
			try {
				this.appIcon = createImageIcon(APP_ICON_PROPERTY);
			} catch (final ApplicationException ignored) {
				Loggers.logIgnoredThrowable(logger, ignored);
			}
		}
		return this.appIcon;
	}

	/**
	 * Exit the application after destroying the view context, if any.
	 * <p>
	 * @param code
	 *            a status code to be returned.
	 */
	protected void exit(final Global.ExitType code) {
		try {
			if (getViewContext() != null)
				getViewContext().destroy();
		} finally {
			System.exit(code.getStatusCode());
		}
		
	}

	/**
	 * @return the viewContext
	 */
	protected abstract ViewContext getViewContext();
	
	/**
	 * @param workspaceManager the workspaceManager to set
	 */
	protected void setWorkspaceManager(DesktopWorkspaceManager workspaceManager) {
		this.workspaceManager = workspaceManager;
	}

	/**
	 * @return the workspaceManager
	 */
	public DesktopWorkspaceManager getWorkspaceManager() {
		return workspaceManager;
	}

	public final String getProperty(final String name) throws ApplicationException {
		return builder().getProperty(name);
	}
	
	public final Icon createImageIcon(final String property) throws ApplicationException {
		return (Icon) builder().getImageIcon(getProperty(property));
	}
	
	public static void browse(final String url) throws ApplicationException {
		try {
			Desktop.getDesktop().browse(URI.create(url));
		} catch (final IOException failure) {
			throw new ApplicationException(failure);
		}
	}
	
    /**
     * Opens a XCNF view-Dialog.
     * 
     * @param viewName the name of the view to show in the dialog
     */
    public void openXCnfViewDialog(String viewName) {
        ViewDialogGenerator generator = ViewDialogGenerator.generator(getViewContext()).viewName(viewName);
        ViewDialog dialog = generator.makeViewDialog(Global.getMainFrame());
        Utilities.centerDialogToReference(dialog, Global.getMainFrame());
        dialog.setVisible(true);
        dialog.dispose();
    }
    
    public void openXCnfViewFrame(String viewName) {
    	this.openXCnfViewFrame(viewName, null);
    }
    
    public void openXCnfViewFrame(String viewName, String iconName) {
    	this.openXCnfViewFrame(viewName, iconName, (ViewDescModifier)null);
    }
    
    /**
     * 
     * @param viewName the view row name in the XCNF properties xml
     * @param iconName the image icon resource name in the build image property file
     * @param viewDescMofifier the name of a ViewDescModifier implementation
     */
    public void openXCnfViewFrame(String viewName, String iconName, String viewDescMofifier) {
    	this.openXCnfViewFrame(viewName, iconName, buildViewDescModifier(viewDescMofifier));
    }
    
    private ViewDescModifier buildViewDescModifier(String modifierClassName) {
		try {
			return ViewContexts.newInstanceOf(getViewContext(), modifierClassName, ViewDescModifier.class);
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
			throw new IllegalArgumentException("Failed to open ViewDescModifer.", failure);
		}
	}

	public void doInBackgroundCancellableTask(final String methodName) {
    	try {
			// invokes the public no-argument method of this model with the given name
			SwingWorkers.doInBackgroundCancellable(Lambdas.rethrowFunction(x -> {
				this.getClass().getMethod(methodName).invoke(this);
				return null;
			}));
		} catch (final CancellationException exc) {
			Loggers.logIgnoredThrowable(logger, exc);
		} catch (final ExecutionException exc) {
			Global.err(getViewContext(), "Aufruf fehlgeschlagen", exc);
		}
	}
    
    /**
	 * 
	 * @param viewName the view row name in the XCNF properties xml
	 * @param iconName the image icon resource name in the build image property file
	 * @param viewDescModifier the ViewDescModifier or null
	 * @return the opened frame or null
	 */
	public JInternalFrame openXCnfViewFrame(String viewName, String iconName, ViewDescModifier viewDescModifier) {
		return openXCnfViewFrame(viewName, iconName, viewDescModifier, isControlDown());
	}
    
    /**
     * 
     * @param viewName the view row name in the XCNF properties xml
     * @param iconName the image icon resource name in the build image property file
	 * @param viewDescModifier the implementation class of the ViewDescModifier or null
     * @param makeIfExists passed on to the frame generator when looking up or making the frame
     * @return the opened frame or null
     */
	public JInternalFrame openXCnfViewFrame(String viewName, String iconName, ViewDescModifier viewDescModifier, boolean makeIfExists) {
		JInternalFrame iframe = null;
		Builder builder = null;
		JToolBar toolbar = null;
		try {
			builder = builder();
			if (builder != null) {
				toolbar = (JToolBar)builder.widgetAt("toolbar");
				Cursors.setCursor(3, toolbar, true);
			}
			
	        ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext());
	    	generator.viewName(viewName);
	        generator.viewModifier(viewDescModifier);
	        String parentId = null;
	        if (viewDescModifier != null)
	            parentId = viewName + viewDescModifier;
	        iframe = generator.findMakeViewFrame(parentId, makeIfExists);
	        if (null != iframe) {
				iframe.setFrameIcon((null == iconName || iconName.length() == 0)
						? getAppIcon()
						: createImageIcon(iconName));
		        iframe.setIcon(false);
		        iframe.setVisible(true);
	        }

		} catch (final ApplicationException | PropertyVetoException failure) {
			throw new IllegalStateException("Failed to open view.", failure);
		} finally {
			if (builder != null)
				Cursors.setCursor(0, toolbar, false);
		}
		return iframe;
	}

	public void insertAndOpenXCnfViewFrameRow(String viewName, String iconName, String viewDescModifier) {
		this.insertAndOpenXCnfViewFrameRow(viewName, iconName, buildViewDescModifier(viewDescModifier));
	}

	private void insertAndOpenXCnfViewFrameRow(String viewName, String iconName, ViewDescModifier viewDescModifier) {
		try {
			final ViewFrame viewFrame = createViewFrame(viewName, viewDescModifier, true);
			if (viewFrame == null)
				return;
			
            final ViewDesc viewDesc = viewFrame.getViewPanel().getViewDesc();
	        if (!viewDesc.hasInsertRight()) {
	            JOptionPane.showMessageDialog(null, INSERT_DENIED, ACCESS_DENIED, JOptionPane.WARNING_MESSAGE);
	            return;
	        }
	        
			final Icon icon = ((null == iconName) || iconName.isEmpty())
					? getAppIcon()
					: createImageIcon(iconName);
			
			viewFrame.setFrameIcon(icon);
			viewFrame.getViewPanel().doInsert();
			if (viewFrame.getViewPanel().getViewModel().getRowCount() > 0) {
				viewFrame.setIcon(false);
				viewFrame.setVisible(true);
			} else {
				viewFrame.close();
			}
		} catch (final ApplicationException|HeadlessException|PropertyVetoException failure) {
			throw new IllegalArgumentException(ERROR_MSG_VIEW_ROW, failure);
		}
	}

	public void createAndOpenXcnfObject(final String viewName) {
		final Creator creator = DefaultCreator.getCreator(getViewContext(), viewName);
		this.createOpenWithCreator(creator, viewName);
	}
	
	public final void createOpenWithCreator(final String viewName, final String creatorParams) {
		final Creator creator = DefaultCreator.makeCreator(getViewContext(), creatorParams);
		this.createOpenWithCreator(creator, viewName);
	}
	
	private void createOpenWithCreator(final Creator creator, final String viewName) {
		try {
			if (!ViewContexts.isInsertAllowed(getViewContext(), viewName)) {
				JOptionPane.showMessageDialog(null, INSERT_DENIED, ACCESS_DENIED, JOptionPane.WARNING_MESSAGE);
				return;
			}
			final Icon icon = getAppIcon();
			creator.openAndCreate(getViewContext(), viewName, icon, null);
		} catch (final Creator.CreatorException failure) {
			throw new IllegalArgumentException(ERROR_MSG_VIEW_ROW, failure);
		}
	}
	
	private ViewFrame createViewFrame(final String viewName, final ViewDescModifier viewDescModifier, final boolean delayLoadData) {
		return createViewFrame(viewName, viewDescModifier, null, '\u0000', null, delayLoadData);
	}
	
	private ViewFrame createViewFrame(final String viewName, final ViewDescModifier viewDescModifier, final String whereClause, final char escape, final String[] replace, final boolean delayLoadData) {
        final ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext());
        generator.viewName(viewName);
        generator.viewModifier(viewDescModifier);
        if (null != whereClause)
        	generator.where(whereClause);
        if (escape != '\u0000' && null != replace)
        	generator.resolveQuery(escape, replace);
        if (delayLoadData)
        	generator.noData(true);
        return generator.generateViewFrame();
	}
	
	public final ViewPanel createViewPanel(final String viewName, final ViewDescModifier viewDescModifier, final boolean delayLoadData) {
		return createViewPanel(viewName, viewDescModifier, null, '\u0000', null, delayLoadData);
	}
	
	private ViewPanel createViewPanel(final String viewName, final ViewDescModifier viewDescModifier, final String whereClause, final char escape, final String[] replace, final boolean delayLoadData) {
        final ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(getViewContext());
        generator.viewName(viewName);
        generator.viewModifier(viewDescModifier);
        if (null != whereClause)
        	generator.where(whereClause);
        if (escape != '\u0000' && null != replace)
        	generator.resolveQuery(escape, replace);
        generator.noData(delayLoadData);
        return generator.generateViewPanel();
	}

	public final void doClickImportOnViewPanel(final String viewName) {
	    final ViewPanel viewPanel = createViewPanel(viewName, null, true);
	    if (!ViewPanelGenerator.checkForOpen(viewPanel))
	    	return;
	    viewPanel.doImport(false);
	}

}
