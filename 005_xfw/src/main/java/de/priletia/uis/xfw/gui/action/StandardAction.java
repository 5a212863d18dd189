package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.util.ThrowingConsumer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * <p>
 * Erleichtert das Erstellen von Actions, die sich wie Swing-Actions starten und
 * auf Fehler bzw. Aborts reagieren.
 *
 * <p>
 * Dazu sollte man von StandardAction erben und {@link #body(ActionEvent)}
 * überschreiben. Verwendet wird die Action genauso wie z.B. eine AbstractAction
 * aus Swing:
 *
 * <pre>
 * StandardAction handle = new StandardAction() {
 *    &#64;Override
 *    protected void body(ActionEvent event) throws Exception {
 *       System.out.println("Hallo Welt!");
 *    }
 * };
 * JButton button = new JButton(handle);
 * JPopupMenu posMenu = new JPopupMenu();
 * JMenuItem r = new JMenuItem(handle);
 * posMenu.add(r);
 * </pre>
 *
 * <p>
 * Die Action kann eine ausführliche Klasse sein oder durch einen lambda-Ausdruck
 * ausgedrückt werden:
 *
 * <pre>
 * StandardAction handle = StandardAction.of((ev) -> {
 *   System.out.println("Hallo Welt!");
 * }, "Hallo");
 * JButton button = new JButton(handle);
 * ...
 * </pre>
 *
 * <p>
 * {@link #actionPerformed(ActionEvent)} ist final, so dass in der Unterklasse
 * nicht überschrieben, sondern {@link #body(ActionEvent)} zu verwenden ist. In
 * {@link #body(ActionEvent)} kann {@link #throwAborted()} aufgerufen werden.
 *
 * <p>
 * Die nicht gefangenen Exceptions sowie {@link AbortedException} werden von
 * {@link #actionPerformed(ActionEvent)} gefangen und verarbeitet.
 *
 */
public class StandardAction extends AbstractAction implements ActionState
{
   private static final long     serialVersionUID = 5474765382275908299L;
   private static final StandardActionListener DEFAULT          = new StandardActionListener();
   private ThrowingConsumer<ActionEvent, ?> handler;
   // 1 = untätig
   private int                                mActionState     = 1;

   /**
    * The action gets no icon; the handler is set through setBody, which an override of body can
    * bypass.
    */
   public static StandardAction of(ThrowingConsumer<ActionEvent, ?> handler, String name)
   {
      return of(handler, name, null);
   }

   public static StandardAction of(ThrowingConsumer<ActionEvent, ?> handler, String name, Icon icon)
   {
      StandardAction result = new StandardAction(name, icon);
      result.setBody(handler);
      return result;
   }

   public StandardAction()
   {
      // Noop
   }

   public StandardAction(String name)
   {
      super(name);
   }

   public StandardAction(String name, Icon icon)
   {
      super(name, icon);
   }

   public void setBody(ThrowingConsumer<ActionEvent, ?> handler)
   {
      this.handler = handler;
   }

   /**
    * Führt die Aktion aus. Dazu wird zuerst der Mauszeiger auf Warten gesetzt und
    * {@link #body(ActionEvent)} aufgerufen. Anschließend wird der Mauszeiger
    * wieder auf default gesetzt. Für Fehler wird ein Dialog geöffnet.
    */
    @Override
   public final void actionPerformed(ActionEvent event)
   {
      // All instances share one static listener, so the wait cursor and error handling are the
      // same for every StandardAction; its own caller is never set, so the caller always comes
      // from the event.
      ActionInvocation comp = DEFAULT.onStart(event);
      // 0 = in Ausführung
      initActionState(0);

      try
      {
         body(event);
      }
      catch (AbortedException ex)
      {
         // 3 = abgebrochen
         setActionState(3);
         return;
      }
      catch (Throwable error)
      {
         // 2 = Fehler
         setActionState(2);
         // onError runs before finally, so the wait cursor is still shown while the error dialog
         // is open.
         onError(error, comp);
         return;
      }
      finally
      {
         // Always resets to idle and restores the cursor, whether body returned, aborted or
         // failed.
         setActionState(1);
         DEFAULT.onEnd(comp);
      }
   }

   /**
    * Liefert den aktuellen State von IDLE, EXECUTING, ERROR, ABORTED
    *
    * @return Der aktuelle State.
    */
   @Override
   public int getActionState()
   {
      return mActionState;
   }

   protected void initActionState(int state)
   {
      mActionState = state;
   }

   /**
    * Changes the state only during execution (state 0); in the idle state 1 the call has no
    * effect.
    */
   protected void setActionState(int state)
   {
      if (mActionState == 0) {
         mActionState = state;
      }
   }

   protected final void throwAborted() throws AbortedException
   {
      throw new AbortedException();
   }

   /**
    * Führt die Action aus.
    *
    * @param event
    * @throws Exception
    */
   protected void body(ActionEvent event) throws Exception
   {
      // Without a handler and without an override the action does nothing, but the cursor is still
      // switched.
      if (handler != null) {
         handler.execute(event);
      }
   }

   /**
    * Wid aufgerufen wenn body() einen nicht gefangenen Fehler warf.
    *
    * @param error
    * @param invocation Enthält das ActionEvent und weitere Daten über die
    * Ausführungsumgebung.
    */
   protected void onError(Throwable error, ActionInvocation invocation)
   {
      DEFAULT.onError(error, invocation);
   }

   /**
    * Wird von {@link StandardAction} und den von ihr ableiteten Klassen benutzt,
    * falls die Aktion nicht fortgesetzt werden kann. Ist mit
    * {@link FWException} strukturell äquivalent, ist jedoch ein Nicht-Fehler.
    */
   public static class AbortedException extends FWException
   {
      private static final long serialVersionUID = 1L;

      public AbortedException()
      {
         super("Die Aktion wurde abgebrochen.");
      }
   }
}
