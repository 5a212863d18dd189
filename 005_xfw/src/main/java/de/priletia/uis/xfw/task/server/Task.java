/*
 * Holds one task's fixed identity (id, user, password, procedure name and dstId) plus the state
 * that changes while it runs: params, state code, batch flag, start and end times, result and
 * error message. getCall and getFullCall build the procedure call text from these fields. setState
 * and setStartTime also reset or derive other fields, so the order of setter calls matters:
 * setting state 0, 1 or 2 after a result was stored clears that result again.
 */
package de.priletia.uis.xfw.task.server;

/**
 * Klasse zum Verwalten von Tasks
 */
public class Task implements ITask  {
   private static final long serialVersionUID = 6897762726480579186L;
   private final long   taskId;
   private final String userId;
   private final String passWd;
   private final String procedure;
   private       String params;
   private final int    dstId;
   /**
    * Stays 0 until setResult is called; setState with 0, 1 or 2 sets it back to 0.
    */
   private int          result = 0;
   private String       errorMessage;
   private int          state;
   private boolean      batch;
   private long         startTime;
   private long         endTime;

   public Task(long taskId, String userId, String passWd, String procedure, int dstId) {
      this.taskId = taskId;
      this.userId = userId;
      this.passWd = passWd;
      this.procedure = procedure;
      this.dstId = dstId;
      
      state = 0;
      batch = false;
      params = null;
      startTime = 0l;
      endTime = 0l;
   }

   @Override
   public long getTaskId() {
      return taskId;
   }

   @Override
   public String getUserId() {
      return userId;
   }

   @Override
   public String getPassWd() {
      return passWd;
   }

   /**
    * Quasi-eindeutige Identifizierung der auszufuehrenden Prozedur
    */
   @Override
   public String getProcedure() {
      return procedure;
   }

   /**
    * Aufruf der Procedure mit der Task-ID
    */
   @Override
   public String getCall() {
      // Only the task id is passed: procedure "P" and id 7 give "P(7)", and params are left out
      // even when set.
      return procedure+"("+taskId+")";
   }
   public String getFullCall() {
      // Appends params after the id when they are set, e.g. "P(7,a=1)"; with null params the
      // result equals getCall.
      return params!=null  ?  procedure+"("+taskId+","+params+")"  :  procedure+"("+taskId+")";
   }

   /**
    * the params (properties) string
    * @param paramList
    */
   @Override
   public void setParams(String paramList) {
      params = paramList;
   }
   @Override
   public String getParams() {
      return params;
   }


   /**
    * Task-state setzen
    */
   @Override
   public void setState(int newState) {
      state = newState;
      // States 0, 1 and 2 reset end time, result and error message; any other state keeps them, so
      // a result survives a move to a later state.
      switch(newState) {
         case 0:
         case 1:
         case 2:
            endTime = 0L;
            result = 0;
            errorMessage = null;
            break;
         default:
            break;
      }
   }

   @Override
   public int getState() {
      return state;
   }

   @Override
   public void setBatch(boolean batch) {
      this.batch = batch;
   }
   @Override
   public boolean isBatch() {
      return batch;
   }

   @Override
   public void setStartTime(long utc) {
      startTime = utc;
      // The batch flag follows the start time: a positive time marks the task as batch, 0 or a
      // negative time clears it, overriding any earlier setBatch.
      if(utc>0)
         batch=true;
      else
         batch=false;
   }
   @Override
   public long getStartTime() {
      return startTime;
   }

   @SuppressWarnings("unused")
   @Override
   public void setEndTime(long utc) {
      endTime = utc;
   }
   @Override
   public long getEndTime() {
      return endTime;
   }

   @Override
   public String toString() {
      // Shows id, procedure, user and state only; password and params are left out.
      StringBuilder s = new StringBuilder();
      s.append("Task[");
      s.append("ID=");
      s.append(getTaskId());
      s.append(", Procedure=");
      s.append(getProcedure());
      s.append(", User=");
      s.append(getUserId());
      s.append(", State=");
      s.append(getState());
      s.append("]");
      return s.toString();
   }

   @Override
   public int getDstId() {
      return dstId;
   }

   @Override
   public int getResult() {
      return result;
   }

   @Override
   public void setResult(int result) {
      this.result = result;
   }


   @Override
   public String getErrorMessage() {
      return errorMessage;
   }

   @SuppressWarnings("unused")
   @Override
   public void setErrorMessage(String message) {
      errorMessage = message;
   }
}
