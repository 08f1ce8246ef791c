/*
 * Runs a ScheduleManager on its own thread with admin settings holding one task that loads
 * HandleReleasedPdmObjects by class name. It then waits until the info table holds
 * released-pdm-startTime, the task name followed by -startTime. The manager is stopped and the
 * previous Scheduler settings are put back in finally.
 */
package com.caltelix.xci.scheduler;

import static org.junit.Assert.assertNotNull;

import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.xciDB1.table.Info;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Scheduler;

import org.junit.Test;

/** The scheduler starts the tasks of the admin settings by their class name. */
public class ScheduleManagerTest {

	/**
	 * Reads one info row by key in a service transaction context and releases the context even
	 * when get throws; a missing row gives null.
	 */
	private static String info(String key) {
		try {
			Info.InfoData data = DBServiceConnection.getInstance().getServiceTransactionContext().getAdapter().getInfo()
					.get(new String[] { key })[0];
			return data == null ? null : data.value;
		} finally {
			DBServiceConnection.getInstance().releaseServiceTransactionContext();
		}
	}

	@Test
	public void theFirstRunOfTheReleasedPdmObjectsTaskStoresItsStartTime() throws Exception {
		Scheduler previous = Settings.admin().getScheduler();
		Scheduler scheduler = new Scheduler();
		scheduler.setEnabled(true);
		// No start delay, so the task is due as soon as the manager starts.
		scheduler.setStartupDelay(0L);
		scheduler.setTaskList(new Scheduler.TaskList());
		Scheduler.TaskList.Task task = new Scheduler.TaskList.Task();
		task.setName("released-pdm");
		task.setLoadClass(HandleReleasedPdmObjects.class.getName());
		task.setPeriod(3600);
		scheduler.getTaskList().getTask().add(task);
		Settings.admin().setScheduler(scheduler);
		ScheduleManager manager = new ScheduleManager();
		Thread thread = new Thread(manager);
		try {
			thread.start();
			// Up to 100 checks, 100 ms apart, about ten seconds in all.
			for (int i = 0; i < 100 && info("released-pdm-startTime") == null; i++) {
				Thread.sleep(100);
			}
			assertNotNull(info("released-pdm-startTime"));
		} finally {
			// Stopped and joined for at most five seconds before the old settings return, so the
			// thread no longer reads the test scheduler.
			manager.stop();
			thread.join(5000);
			Settings.admin().setScheduler(previous);
		}
	}
}
