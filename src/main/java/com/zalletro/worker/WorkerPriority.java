/*
 * Job priority levels; WorkerService runs higher ordinals first, so HIGH before LOW.
 */
package com.zalletro.worker;

public enum WorkerPriority {
	LOW,
	NORMAL,
	HIGH,
}
