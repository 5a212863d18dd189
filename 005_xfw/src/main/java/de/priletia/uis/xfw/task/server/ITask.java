package de.priletia.uis.xfw.task.server;

import java.io.Serializable;

public interface ITask extends Serializable {

	/**
	 * Stands for "no DST"; TMDB also maps a NULL DIENSTSTELLE_NR to this value.
	 */
	public static final int UNSPECIFIED_DST_ID = -1;
	
	public static final int DEFAULT_RESULT = 0;

	/**
	 * States and transitions are separate code sets that share values, e.g. ready and launch are
	 * both 1; never compare one with the other.
	 */
	public static final int initial = 0;
	public static final int ready = 1;
	public static final int started = 2;
	public static final int stopped = 3;
	public static final int finished = 4;
	// transition
	public static final int launch = 1;
	public static final int start = 2;
	public static final int stop = 3;
	public static final int finish = 4;
	public static final int reset = 5;

	public long getTaskId();

	public String getUserId();

	public String getPassWd();

	public String getProcedure();

	public String getCall();

	public void setParams(String params);

	public String getParams();

	public void setState(int s);

	public int getState();

	public void setBatch(boolean flag);

	public boolean isBatch();

	public void setStartTime(long miliSeconds);

	public long getStartTime();

	public void setEndTime(long miliSeconds);

	public long getEndTime();

	public int getDstId();

	public default boolean isDstIdUnspecified() {
		return getDstId() == UNSPECIFIED_DST_ID;
	}
	
	/**
	 * Get the result of the task execution.<br>
	 * This is an integer value defined by the task itself.
	 * @return task result
	 */
	default public int getResult() {
		// Tasks that don't override these always report 0 and ignore setResult.
		return DEFAULT_RESULT;
	}
	
	/**
	 * Set the result of the task execution.<br>
	 * This is an integer value defined by the task itself.
	 * @param result
	 */
	default public void setResult(int result) {
		
	}
	
	default public String getErrorMessage() {
		return null;
	}
	
	default public void setErrorMessage(String msg) {
		
	}
}
