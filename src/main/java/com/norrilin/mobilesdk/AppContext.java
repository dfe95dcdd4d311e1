/*
 * Keeps the cropping tasks' process-wide state, the last task state and whether a crop is running,
 * in one lazily created instance shared by every caller.
 */
package com.norrilin.mobilesdk;

/**
 * Process-wide state of the cropping tasks.
 */
public class AppContext
{
	private static AppContext instance;

	/**
	 * Null until a task finishes; Fixtures.reset sets it back to null.
	 */
	private TaskState taskState;
	private boolean croppingInProgress;

	public static synchronized AppContext getInstance()
	{
		if (instance == null)
			instance = new AppContext();
		return instance;
	}

	public TaskState getTaskState()
	{
		return taskState;
	}

	public void setTaskState(TaskState taskState)
	{
		this.taskState = taskState;
	}

	public boolean isCroppingInProgress()
	{
		return croppingInProgress;
	}

	public void setCroppingInProgress(boolean croppingInProgress)
	{
		this.croppingInProgress = croppingInProgress;
	}
}
