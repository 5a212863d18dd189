/*
 * Binds a persistent user object to two server tasks: one for its main procedure and one for its
 * delete procedure. Both are registered with TaskClientVerwalter whenever the object is loaded or
 * saved, and both are unregistered on delete. Launching, resetting and server change notices
 * replace the stored tasks. Status queries look at the delete task while it is not in state 0 and
 * otherwise at the main task. Change notices are applied later through AktivitaetenVerwalter,
 * which then fires both change events. When the checker time is configured, started tasks that
 * have run too long can be finished.
 */
package de.priletia.uis.xfw.task.client;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.Pers;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektImpl;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.go.bdo.PersBenutzerobjekt;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.aktivitaet.AktivitaetenVerwalter;
import de.priletia.uis.xfw.task.server.ITask;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TaskClientImpl extends BenutzerobjektImpl implements TaskClient {

  private static final Logger logger = LoggerFactory.getLogger(TaskClientImpl.class);
  
  private ITask mTask;
  private ITask mDelTask;
  private long mClientId = -1;
  /**
   * Set only by launchDeleteTask; deleteTaskStateChanged acts only while it is true and clears it
   * on state 4 or 3.
   */
  private boolean mDelTaskLaunched = false;
  /**
   * One event object is reused for every status notification.
   */
  private final TaskProcessingStatusEvent mStateEvent = new TaskProcessingStatusEvent(this);
  
  private static int runningTasksCheckerTime = 0;
  static {
  	AppSettings settings = AppSettings.getInstance();
    String propPrefix = settings.prop_client;
    try {
    	// The value is in minutes: "5" gives 5*60*1000 = 300000 ms. A missing property gives "0",
    	// and a non-numeric value leaves the time at 0; either way adjustTask skips the check.
    	String propCheckRunningTasks = settings.getProperty(propPrefix + ".runningTasksChecker", "0");
    	runningTasksCheckerTime = Integer.parseInt(propCheckRunningTasks) * 60 * 1000;    	
    } catch (NumberFormatException ignored) {} 
    logger.info("runningTasksCheckerTime: " + runningTasksCheckerTime);
  }

  @Override
  protected void saveToEntitaet(FWEntitaet e, boolean isNew) throws FWException {
    super.saveToEntitaet(e, isNew);
    // The entity is cast to PersBenutzerobjekt; after each save the id and both task registrations
    // are refreshed.
    mClientId = ((PersBenutzerobjekt) e).getId();
    mTask = register(getProcedure());
    mDelTask = register(getDeleteProcedure());
  }

  @Override
  protected void loadFromEntitaet(FWEntitaet e) throws FWException {
    super.loadFromEntitaet(e);
    mClientId = ((PersBenutzerobjekt) e).getId();
    mTask = register(getProcedure());
    mDelTask = register(getDeleteProcedure());
  }

  @Override
  protected void deleteImpl() throws FWException {
    TaskClientVerwalter.getInstance().unregisterTaskClient(this, mTask);
    TaskClientVerwalter.getInstance().unregisterTaskClient(this, mDelTask);
    super.deleteImpl();
  }

  @Override
  public long getClientId() {
    return mClientId;
  }

  @Override
  public final int getDienststelleId() {
    Dienststelle dst = getDienststelle();
    return dst == null ? -1 : dst.id;
  }

  @Override
  public void notifyChange(final ITask task) {
    // The stale-task check runs at once on the calling thread; the rest is deferred, the task is
    // routed by its procedure name, and any Throwable is swallowed.
    adjustTask(task);
    AktivitaetenVerwalter.getInstance().invokeLater(new Runnable() {

      public void run() {
        try {
          String proc = task.getProcedure();
          if (proc.equals(getDeleteProcedure())) {
            mDelTask = task;
            deleteTaskStateChanged();
          } else {
            mTask = task;
          }
          taskStateChanged();
          fireBoChanged();
          fireTaskProcessingStatusChanged();
        } catch (Throwable ignored) {}
      }
    });
  }

  @Override
  public void launchTask(Date when) throws FWException {
    mTask = launchTask(getProcedure(), when, false);
  }

  protected void launchDeleteTask() throws FWException {
    // The delete task starts at once. The flag is set only after the launch returns, so a thrown
    // FWException leaves it false.
    mDelTask = launchTask(getDeleteProcedure(), null, true);
    mDelTaskLaunched = true;
  }

  private ITask launchTask(String procedure, Date when, boolean deletion) throws FWException {
    TaskClientVerwalter clientVerwalter = TaskClientVerwalter.getInstance();
    clientVerwalter.reconnectToTaskManagerInteractive(null);

    if (deletion) {
      prepareDelete();
    } else {
      prepareLaunch();
    }
    // Registering first gives the current server state; states 1 and 2 reject the launch, and a
    // task not owned here is reset before a new one is created.
    ITask task = register(procedure);
    int state = task.getState();
    // 1 = vorbereitet, 2 = gestartet
    if (state == 1 || state == 2) {
      throw new FWException("Task ist bereits gestartet.");
    }
    if (!clientVerwalter.isMyTask(task)) {
      clientVerwalter.resetTask(task);
    }
    task = clientVerwalter.createTask(this, procedure);
    // With a date, only the start time is set; without one the start is now and the task is marked
    // non-batch.
    if (when != null) {
      task.setStartTime(when.getTime());
    } else {
      task.setStartTime(System.currentTimeMillis());
      task.setBatch(false);
    }
    clientVerwalter.launchTask(task);
    return task;
  }

  public void resetTask() throws FWException {
    ITask task = getCurrentTask();
    if (task == null) {
      return;
    }
    TaskClientVerwalter clientVerwalter = TaskClientVerwalter.getInstance();
    try {
      clientVerwalter.reconnectToTaskManager();
    } catch (FWException ex) {
      // If reconnecting fails, the task is set locally to state 0 and listeners are notified
      // before the exception is rethrown.
      task.setState(0);
      notifyChange(task);
      throw ex;
    }
    // A task whose procedure matches neither the main nor the delete procedure is not reset.
    String proc = task.getProcedure();
    if (proc.equals(getProcedure())) {
      mTask = register(proc);
      clientVerwalter.resetTask(mTask);
    } else if (proc.equals(getDeleteProcedure())) {
      mDelTask = register(proc);
      clientVerwalter.resetTask(mDelTask);
    }
  }

  @Override
  public int getTaskState() {
    ITask task = getCurrentTask();
    if (task == null) {
      return 0;
    }
    return task.getState();
  }

  @Override
  public int getTaskResult() {
    ITask task = getCurrentTask();
    return task == null ? 0 : task.getResult();
  }

  @Override
  public String getTaskErrorMessage() {
    ITask task = getCurrentTask();
    return task == null ? null : task.getErrorMessage();
  }

  @Override
  public String getTaskStateString() {
    final int status = getTaskState();
    final int result = getTaskResult();

    String stateName;
    switch (status) {
    case 3:
      stateName = "abgebrochen";
      break;
    case 1:
      stateName = "vorbereitet";
      break;
    case 2:
      stateName = "gestartet";
      break;
    case 4:
      stateName = "ausgef\u00fchrt";
      break;
    case 0:
      stateName = "initial";
      break;
    default:
      stateName = "unbekannt";
    }
    // The result is appended only in states 4 and 3 when it is non-zero: state 4 with result 7
    // gives "ausgeführt (7)".
    if ((status == 4 || status == 3) && result != 0) {
      stateName += " (" + result + ")";
    }
    if (isCurrentDelTask()) {
      return "l\u00f6schen " + stateName;
    } else {
      return stateName;
    }
  }

  @Override
  public boolean isInFinalState() {
    int state = getTaskState();
    // States 1 and 2 count as still running.
    return state == 0 || state == 3 || state == 4;
  }

  @Override
  public void addTaskProcessingStatusListener(TaskProcessingStatusListener l) {
    listenerList.add(TaskProcessingStatusListener.class, l);
  }

  @Override
  public void removeTaskProcessingStatusListener(TaskProcessingStatusListener l) {
    listenerList.remove(TaskProcessingStatusListener.class, l);
  }

  protected void fireTaskProcessingStatusChanged() {
    fireTaskProcessingStatusChanged(mStateEvent);
  }

  protected void fireTaskProcessingStatusChanged(TaskProcessingStatusEvent event) {
    // The inherited listener array alternates class and listener, so stepping back by 2 from
    // length-2 calls the matching listeners in reverse order of registration.
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == TaskProcessingStatusListener.class) {
        ((TaskProcessingStatusListener) listeners[i + 1]).taskProcessingStatusChanged(event);
      }
    }
  }

  protected ITask getCurrentTask() {
    if (isCurrentDelTask()) {
      return mDelTask;
    } else {
      return mTask;
    }
  }

  /**
   * The delete task takes over status reporting as soon as its state leaves 0.
   */
  protected boolean isCurrentDelTask() {
    return mDelTask != null && mDelTask.getState() != 0;
  }

  protected abstract String getCreateProcedure();

  protected abstract String getDeleteProcedure();

  protected abstract void prepareLaunch() throws FWException;

  protected abstract void prepareDelete() throws FWException;

  /**
   * Hook called after every task notice, for either task.
   */
  protected void taskStateChanged() {
  };

  protected void deleteTaskStateChanged() {
    if (!mDelTaskLaunched) {
      return;
    }
    // On 4 the object drops both task registrations and resets the delete task, ignoring errors.
    // On 3 it is added back to BenutzerobjektVerwalter if no object with its id is found there,
    // and the user is told the deletion was cancelled. Other states keep the flag set.
    int state = mDelTask.getState();
    // 4 = ausgefuehrt, 3 = abgebrochen
    if (state == 4) {
      mDelTaskLaunched = false;
      TaskClientVerwalter clientVerwalter = TaskClientVerwalter.getInstance();
      clientVerwalter.unregisterTaskClient(this, mTask);
      clientVerwalter.unregisterTaskClient(this, mDelTask);
      try {
        clientVerwalter.resetTask(mDelTask);
      } catch (Exception ignored) {
      }
    } else if (state == 3) {
      mDelTaskLaunched = false;
      BenutzerobjektVerwalter bdoVerw = BenutzerobjektVerwalter.getInstance();
      Class<?> bdoClass = bdoVerw.categorize(this);
      if (bdoVerw.findForId(bdoClass, getID()) == null) {
        bdoVerw.addBenutzerobjekt(this);
      }
      ErrorHandler.handle("Das L\u00f6schen von " + getArtAndName() + " wurde abgebrochen.", null,
          Functions.getFrame(Functions.getMainComponent()));
    }
  }

  protected void callDeleteProcedure() throws FWException {
    Object id = getID();
    if (id == null) {
      return;
    }
    // The id is concatenated into the JDBC escape call: procedure P and id 42 give "{? = call
    // P(42)}"; the integer return value is read as out parameter 1.
    final String call = "{? = call " + getDeleteProcedure() + "(" + id + ")}";
    CallableStatement cstmt = null;
    ResultSet rs = null;
    final Connection con = Pers.connection();
    try {
      cstmt = con.prepareCall(call);
      cstmt.registerOutParameter(1, Types.INTEGER);
      rs = cstmt.execute() ? cstmt.getResultSet() : null;
      int res = cstmt.getInt(1);
      if (rs != null) {
        rs.close();
      }
      cstmt.close();
      // A non-zero return code becomes an FWDBException carrying that number.
      if (res != 0) {
        StringBuffer sb = new StringBuffer("Fehler beim Loeschen der Ergebnismenge. Fehlernummer: ");
        sb.append(res);
        throw new FWDBException(sb.toString());
      }
    } catch (SQLException ex) {
      throw new FWDBException("Fehler beim Loeschen der Ergebnismenge.", ex);
    }
  }

  /**
   * The main task uses the create procedure unless a subclass overrides this.
   */
  protected String getProcedure() {
    return getCreateProcedure();
  }

  /**
   * Returning null here means adjustTask never finishes a task unless a subclass overrides it.
   */
  protected Date loadEndezeit(String procedure) throws FWException {
    return null;
  }

  private ITask register(String procedure) {
    ITask task = TaskClientVerwalter.getInstance().registerTaskClient(this, procedure);
    adjustTask(task);
    return task;
  }

  private void adjustTask(ITask task) {
    // nur gestartete Tasks (Status 2) pruefen
    if (runningTasksCheckerTime <= 0 || task.getState() != 2) {
      return;
    }
    long startTime = task.getStartTime();
    // With a 300000 ms checker time, a task in state 2 started 400000 ms ago is finished if
    // loadEndezeit returns a date; a start time of 0 or less is skipped.
    if (startTime > 0 && System.currentTimeMillis() - startTime > runningTasksCheckerTime) {
      try {
        // Task ist nicht mehr aktuell setzen
        if (loadEndezeit(task.getProcedure()) != null) {
          TaskClientVerwalter.getInstance().finishTask(task);
        }
      } catch (FWException ignored) {
      }
    }
  }
}
