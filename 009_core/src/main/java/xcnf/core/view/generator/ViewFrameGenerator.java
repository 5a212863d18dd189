/*
 * Creates view frames and finds existing ones by id, on top of ViewPanelGenerator's panel
 * generation. An id is the view name, optionally preceded by a caller's prefix and a dot. Lookups
 * go to ViewFrame's registry, which holds a frame only after it has opened. A new frame gets its
 * panel either from this generator, which then runs the panel's init, or from a panel already set
 * or passed in. The frame is then initialised and titled from the panel model's current title,
 * while special frames are instead created from a class name and a parameter string.
 */
package xcnf.core.view.generator;

import com.google.common.base.Strings;

import java.beans.PropertyVetoException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.annotation.Internal;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplierException;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.Loggers;
import xcnf.core.view.frame.AbstractSpecialViewFrame;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.panel.ViewPanel;

public class ViewFrameGenerator extends ViewPanelGenerator<ViewFrameGenerator>
{
    private static final Logger logger = LoggerFactory.getLogger(ViewFrameGenerator.class);

    protected ViewFrameGenerator(ViewContext viewContext)
    {
        super(viewContext);
    }
    
    /**
     * The instance comes from the context's view generator factory, so it may be a subclass of
     * this generator.
     */
    public static ViewFrameGenerator generator(ViewContext viewContext)
    {
        return ViewContexts.getViewGeneratorFactory(viewContext).createViewFrameGenerator(viewContext);
    }
    
    public ViewFrame findViewFrame(String viewFrameIdPrefix)
    {
        return findViewFrame(viewFrameIdPrefix, getViewName());
    }

    public ViewFrame findViewFrame(String viewFrameIdPrefix, String viewNameOrFullViewFrameId)
    {
        return ViewFrame.getViewFrame(buildId(viewFrameIdPrefix, viewNameOrFullViewFrameId));
    }

    public ViewFrame findMakeViewFrame(String viewFrameIdPrefix, boolean makeNewInstance)
    {
        return findMakeViewFrame(viewFrameIdPrefix, getViewName(), makeNewInstance);
    }

    private ViewFrame findMakeViewFrame(String viewFrameIdPrefix, String viewNameOrFullViewFrameId, boolean makeNewInstance)
    {
        String vid = buildId(viewFrameIdPrefix, viewNameOrFullViewFrameId);
        logger.debug("Find or make view frame instance with id: {} (newInstance={})", vid, makeNewInstance);
        
        ViewFrame vf;
        // With makeNewInstance true the lookup is skipped and a new frame is always built;
        // otherwise vf is assigned inside the condition and reused when a frame is registered
        // under this id.
        if (makeNewInstance || (vf = ViewFrame.getViewFrame(vid)) == null) {
            logger.debug("Make a new view frame instance with id: {}", vid);
            vf = generateViewFrame(vid);
        } else  {
            // An iconified frame is restored and shown, while one already on screen is only
            // selected. A veto of either change is logged and ignored, and the existing frame is
            // still returned.
            if (vf.isIcon()) {
                try {
                    vf.setIcon(false);
                } catch (PropertyVetoException exc) {
                    Loggers.logIgnoredThrowable(logger, exc);
                }
                vf.show();
            } else try {
                vf.setSelected(true);
            } catch (PropertyVetoException exc) {
                Loggers.logIgnoredThrowable(logger, exc);
            }
        }
        
        return vf;
    }
    
    /**
     * For example, prefix "main" and name "ORDERS" give "main.ORDERS"; a null or empty prefix
     * yields just the name.
     */
    private static String buildId(String viewFrameIdPrefix, String viewFrameIdPostfix)
    {
        StringBuilder vid = new StringBuilder();
        if (!Strings.isNullOrEmpty(viewFrameIdPrefix)) {
            vid.append(viewFrameIdPrefix).append('.');
        }
        vid.append(viewFrameIdPostfix);
        return vid.toString();
    }
   
    public ViewFrame generateViewFrame()
    { 
        return generateViewFrame(buildId(null, getViewName()));
    }

    private ViewFrame generateViewFrame(String viewFrameId)
    { 
    	// Without a preset panel, this generator acts as the ViewPanelBuilder and the panel's init
    	// runs inside the frame's init. A preset panel also replaces myViewDesc with its own
    	// description and skips that init.
    	if (myViewPanel == null) {
            return generateViewFrame(viewFrameId, this, true);
        } else {
			myViewDesc = myViewPanel.getViewDesc();
			return generateViewFrame(viewFrameId, myViewPanel);
		}
    }

    /**
     * The id still comes from this generator's view name, not from the given panel.
     */
    public ViewFrame generateViewFrame(ViewPanel viewPanel)
    {
        return generateViewFrame(buildId(null, getViewName()), viewPanel);
    }

    private ViewFrame generateViewFrame(String viewFrameId, ViewPanel viewPanel)
    {
        return generateViewFrame(viewFrameId, () -> viewPanel, false);
    }

    private ViewFrame generateViewFrame(String viewFrameId, ViewPanelBuilder viewPanelBuilder, boolean startViewPanel)
    {
        try {        	
            myViewPanel = viewPanelBuilder.generateViewPanel();

            // When checkForOpen returns false no frame is created, so callers must handle a null
            // result.
            if (!checkForOpen(myViewPanel))
                return null;
            
            // The panel must be attached before init, which lays it out only when a panel is
            // present, and the title is read from the panel's model afterwards.
            ViewFrame viewFrame = newViewFrame(getViewContext(), viewFrameId);
            viewFrame.setViewPanel(myViewPanel);
            viewFrame.init(startViewPanel);
            viewFrame.setTitle(getViewFrameTitle());
            return viewFrame;
        } catch (ViewContextSupplierException | IllegalStateException | IllegalArgumentException exc) {
            throw new ViewGeneratorException("can't generate view frame id '" + viewFrameId + "'", exc);
        }
    }
    
    private static ViewFrame newViewFrame(ViewContext viewContext, String viewFrameId)
    {
        return new ViewFrame(viewContext, viewFrameId);
    }

    @Internal
    public ViewFrame generateViewFrame(String specialViewFrameType, final String parameters, final String viewFrameIdPrefix)
    {
        // init(false) does not run the panel's init. The id becomes prefix.type only when a prefix
        // is given; otherwise the frame keeps the id it already has.
        AbstractSpecialViewFrame viewFrame = newSpecialViewFrameOf(specialViewFrameType, parameters);
        viewFrame.init(false);
        
        if (viewFrameIdPrefix != null) {
            viewFrame.setId(buildId(viewFrameIdPrefix, specialViewFrameType));
        }
        return viewFrame;
    }

    private final AbstractSpecialViewFrame newSpecialViewFrameOf(String specialViewFrameType, String parameters)
    {
        AbstractSpecialViewFrame specialViewFrame;
        try {
            // The type name is resolved through the context, which is also the constructor
            // argument. Any master model this generator holds is handed over before the parameters
            // are parsed, and reflection failures surface as IllegalArgumentException.
            specialViewFrame = ViewContexts.newInstanceOf(getViewContext(), specialViewFrameType, AbstractSpecialViewFrame.class, getViewContext());

            if (myMasterModel != null) {
                specialViewFrame.setMasterModel(myMasterModel, myMasterRow);
            }
            specialViewFrame.parseParams(parameters);

            return specialViewFrame;
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | ViewContextSupplierException exc) {
            throw new IllegalArgumentException("can't create instance of '" + specialViewFrameType + "'", exc);
        }
    }

    /**
     * Valid only once myViewPanel has been set, as generateViewFrame does before calling this.
     */
    private String getViewFrameTitle()
    {
        return myViewPanel.getViewModel().getCurrentTitle();
    }
}
