/*
 * Builds Swing actions that open, in the desktop browser, a URL read from the selected row of a
 * view panel. A single shared factory instance creates actions, and its params string names the
 * model column that holds the URL. When triggered, an empty selection or an empty or null cell
 * does nothing. Otherwise the text is parsed and handed to Desktop.browse, and I/O or URI syntax
 * errors are reported through Global.err with the panel's view context.
 */
package xcnf.core.view.action;

import com.google.common.base.Strings;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Objects;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;

import xcnf.core.Global;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

public final class DocumentBrowseActionFactory implements ViewPanelActionFactory
{

	private final static DocumentBrowseActionFactory INSTANCE = new DocumentBrowseActionFactory();

	public static DocumentBrowseActionFactory instance()
	{
		return INSTANCE;
	}

	@Override
	public Action createAction(ViewPanel viewPanel, String params)
	{
		// params must be non-null, but the column name is not checked until the action runs.
		return new DocumentBrowseAction(viewPanel, Objects.requireNonNull(params));
	}

	private static final class DocumentBrowseAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		private final ViewPanel viewPanel;

		private final String documentUrlColumn;

		public DocumentBrowseAction(ViewPanel viewPanel, String params)
		{
			this.viewPanel = viewPanel;
			this.documentUrlColumn = params;
		}

		@Override
		public void actionPerformed(ActionEvent event)
		{
			try
			{
				final Optional<URI> documentUri = documentToBrowse(viewPanel);
				if (!documentUri.isPresent())
				{
					return;
				}
				Desktop.getDesktop().browse(documentUri.get());
			}
			catch (IOException | URISyntaxException exc)
			{
				Global.err(viewPanel.getViewContext(), exc);
			}
		}

		private Optional<URI> documentToBrowse(ViewPanel viewPanel) throws IOException, URISyntaxException
		{
			if (ViewPanels.isSelectionEmpty(viewPanel))
			{
				return Optional.empty();
			}
			// Reads the selected row's cell in the configured column as a String.
			final String documentUrlSpec = ViewModels.getValueAt(viewPanel.getViewModel(),
					ViewPanels.selectedModelRowOf(viewPanel), documentUrlColumn, String.class);
			if (Strings.isNullOrEmpty(documentUrlSpec))
			{
				return Optional.empty();
			}
			// Parsing through URL first rejects text without a known protocol via
			// MalformedURLException, an IOException. toURI then rejects characters a URI forbids,
			// such as an unescaped space, with URISyntaxException.
			return Optional.of(new URL(documentUrlSpec).toURI());
		}

	}

}
