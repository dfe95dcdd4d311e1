/*
 * States a cropping task records in AppContext; a finished task sets FINISHED.
 */
package com.norrilin.mobilesdk;

public enum TaskState
{
	FINISHED
}
