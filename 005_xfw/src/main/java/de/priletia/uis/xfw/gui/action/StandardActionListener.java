package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.util.ThrowingConsumer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * Kapselt die Behandlung eines ActionEvents
 * 
 */
public class StandardActionListener implements ActionListener
{
   private final ThrowingConsumer<ActionEvent, ?> handler;
   private Component                            mCaller;

   public StandardActionListener()
   {
      // Without a handler, body does nothing unless it is overridden.
      this(null);
   }

   /**
    * Konstruiert einen StadardActionListener, dessen Standard-Eventhandler
    * {@link #body(ActionEvent)} sein wird, welche den übergebenen Eventhandler
    * ausführt.
    *
    * @param handler
    *           Der Eventhandler, einer ActionListener, d.h. ein
    *           <code>lambda-Ausdruck</code>
    */
   public StandardActionListener(ThrowingConsumer<ActionEvent, ?> handler)
   {
      this.handler = handler;
   }

   public static StandardActionListener of(ThrowingConsumer<ActionEvent, ?> handler)
   {
      return new StandardActionListener(handler);
   }

   public void setCaller(Component caller)
   {
      mCaller = caller;
   }

   /**
    * Führt die Aktion aus. Dazu wird zuerst der Mauszeiger auf Warten gesetzt und
    * {@link #body(ActionEvent)} aufgerufen. Anschließend wird der Mauszeiger wieder
    * auf default gesetzt. Für Fehler wird ein Dialog geöffnet.
    */
   @Override
   public void actionPerformed(ActionEvent event)
   {
      // Unlike StandardAction, no abort is treated specially here: an AbortedException also goes
      // to onError.
      ActionInvocation invoc = onStart(event);

      try
      {
         body(event);
      }
      catch (Throwable t)
      {
         onError(t, invoc);
      }
      finally
      {
         onEnd(invoc);
      }
   }

   /**
    * Führt grundlegende Actionen aus, die sich auf alle Events dieses EventHandlers
    * beziehen.
    *
    * Fügt ActionEvent und die Component ins {@link ActionInvocation} und setzt den
    * Mauszeiger in Warten. Übergibt {@link #onStart(ActionEvent, Component)} das
    * Ergebnis von {@link #mCaller} oder {@link Functions#getComponent(ActionEvent)}.
    *
    * @param event
    *           Das vorliegende ActionEvent
    */
   protected final ActionInvocation onStart(ActionEvent event)
   {
      // A caller set via setCaller takes precedence over the event source; after that, events from
      // other components also set the wait cursor on that caller.
      Component caller = mCaller == null ? Functions.getComponent(event) : mCaller;
      return onStart(event, caller);
   }

   /**
    * Führt grundlegende Actionen aus, die sich auf alle Events dieses EventHandlers
    * beziehen.
    *
    * Fügt ActionEvent und die Component ins {@link ActionInvocation} und setzt den
    * Mauszeiger in Warten.
    *
    * @param event
    *           Das vorliegende ActionEvent
    * @param caller
    *           Diese Component wird in Warten gesetzt (z.B. aus ActionEvent.source
    *           gewonnen).
    */
   protected ActionInvocation onStart(ActionEvent event, Component caller)
   {
      // The returned component list is stored so that onEnd can restore the cursor on exactly
      // these components.
      List<Component> components = Functions.mouseWait(caller);
      return new ActionInvocation(event, components);
   }

   protected void onEnd(ActionInvocation invocation)
   {
      // Relies on onStart having produced the invocation; called in finally even after a failure.
      Functions.mouseDefault(invocation.callerHierarchy);
   }

   /**
    * Wird aufgerufen, wenn body() einen Fehler warf, und übergibt ihn mit dem
    * Fenster des Aufrufers an den {@link ErrorHandler}.
    *
    * @param error
    *           Der aufgetretene Fehler
    * @param invocation
    *           Daten über die Ausführung
    */
   protected void onError(Throwable error, ActionInvocation invocation)
   {
      // The error is shown relative to the window of the first stored caller.
      ErrorHandler.handle(error, Functions.getWindow(invocation.getCaller()));
   }

   protected void body(ActionEvent event) throws Exception
   {
      if (handler != null) {
         handler.execute(event);
      }
   }
}
