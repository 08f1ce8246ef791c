/*
 * A Runnable that also takes a name through init(String).
 */
package com.caltelix.xci.scheduler;

public interface TaskRunnable extends Runnable{
	
	public void init(String name);

}
