/*
 * Pane handle that hands display, loading, saving, editability and input checks to a view
 * controller. makePane must run first: it creates the controller once, or rebinds the existing one
 * to the model, and takes its display component as the pane's component.
 */
package de.priletia.uis.xfw.gui;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektViewController;

/**
 * für Pane´s, die einen ViewController haben.
 * @param <G> das Modell dieser Pane.
 */
public abstract class GVCPaneHandle<G extends Geschaeftsobjekt> extends DefaultPaneHandle
	{
	/** @see #getVC */
	protected GeschaeftsobjektViewController<G> mVC;

	protected abstract GeschaeftsobjektViewController<G> createVC();

	protected abstract void setModelForVC(GeschaeftsobjektViewController<G> vc);

	public final GeschaeftsobjektViewController<G> getVC()
		{
		return mVC;
		}

	@Override
	public void makePane()
		{
		if(mVC == null)
			mVC = createVC();
		else
			setModelForVC(mVC);

		myComponent = mVC.getDisplayComponent();
		}

	@Override
	public void load(boolean modelChanged)
		{
		// A changed model rebinds the controller instead of reloading it, and nothing happens
		// before installation.
		if(isInstalled())
			if(modelChanged)
				setModelForVC(mVC);
			else
				mVC.load();
		}

	@Override
	public void save()
		{
		if(isInstalled())
			mVC.save();
		}

	@Override
	public void setEditable(boolean editable)
		{
		if(mVC != null)
			mVC.setEditable(editable);
		}

	@Override
	public boolean isInputTerminated(StringBuilder input_candidate)
		{
		// An uninstalled pane counts as terminated.
		if(isInstalled())
			return mVC.isInputTerminated(input_candidate);
		else
			return true;
		}

	@Override
	public void detach()
		{
		if(mVC != null)
			mVC.detach();
		}
	}
