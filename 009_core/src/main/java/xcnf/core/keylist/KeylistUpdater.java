/*
 * Marks keylists for reload after a view model has been stored, but only when the model was
 * modified before the store. The parameter string names the keylists after a first token that is
 * skipped; with no further tokens the keylist named like the view is marked, and a "*" token also
 * stands for the view's name.
 */
package xcnf.core.keylist;

import java.util.StringTokenizer;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

public final class KeylistUpdater extends UpdaterAdapter
   {
   private String  myParams;
   private boolean myModified;

   @Override
   public final void parseParams(final String params)
      {
      myParams = params;
      }

   @Override
   public final void updateBeforeStore(final ViewModel model)
      throws UpdaterException
      {
      // Read before the store because updateAfterStore uses it to decide whether to mark anything.
      myModified = model.isModified();
      }

   @Override
   public final void updateAfterStore(final ViewModel model)
      throws UpdaterException
      {
      if (!myModified)
         return;
      // Tokens are split on whitespace, and params must hold at least one token or nextToken
      // throws; params "k Colors *" for view "V" marks "Colors" and then "V".
      final StringTokenizer tokenizer = new StringTokenizer(myParams);
      tokenizer.nextToken(); // skip the first one
      final ViewContext ctx = model.getViewContext();
      if (!tokenizer.hasMoreTokens())
         {
         ctx.getInstance(KeylistManager.class).reloadKeylist(model.getViewDesc().getViewName());
         return;
         }
      else
         {
         while (tokenizer.hasMoreTokens())
            {
            final String token = tokenizer.nextToken();
            ctx.getInstance(KeylistManager.class).reloadKeylist("*".equals(token) ? model.getViewDesc().getViewName() : token);
            }
         }
      }
   }
