package com.caltelix.xci.jobs;

import com.caltelix.xci.configuration.TDXServerInfo;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Features;
import com.teamcenter.soa.client.model.ModelObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import standin.tdx.TdxServer;
import standin.teamcenter.TcBom;
import standin.teamcenter.TcServer;

/**
 * Test support for the jobs: stores a job row the way JobManager.addJob does (addJob itself
 * refuses behind the licence check) and hands it on to its handler by its type the way
 * JobReceiver does; sets up the Teamcenter and 3DEXPERIENCE stand-ins.
 */
public final class JobRunner {

	private JobRunner() {
	}

	/**
	 * Writes a WAITING row under a random UUID, with equal creation and modification times and the
	 * type name as its description, and answers the id. The service transaction context is
	 * released even if persist throws.
	 */
	public static String store(Type type, Map<String, String> parameter) {
		String id = UUID.randomUUID().toString();
		Job.JobData data = new Job.JobData(id);
		data.type = type.getValue();
		data.status = Status.WAITING.getValue();
		data.creationTime = new Date();
		data.modificationTime = data.creationTime;
		data.description = type.name();
		data.parameter = parameter;
		try {
			TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
			ctx.getAdapter().getJob().persist(new Job.JobData[] { data });
		} finally {
			DBServiceConnection.getInstance().releaseServiceTransactionContext();
		}
		return id;
	}

	/** Runs a stored job on this thread through the handler of its type; answers its job row. */
	public static Job.JobData run(String id) {
		// The handler is chosen by the stored type. The row is read again afterwards so the caller
		// sees the final status.
		JobHandler.fromJobData(JobManager.get().getJobData(id)).run();
		return JobManager.get().getJobData(id);
	}

	/** The process row the job wrote, null if none. */
	public static ProcessInfo.ProcessData process(String jobId) {
		try {
			TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
			ProcessInfo.ProcessData[] data = ctx.getAdapter().getProcessInfo().getByJobId(new String[] { jobId });
			// If several rows exist, only the first is answered.
			return data.length == 0 ? null : data[0];
		} finally {
			DBServiceConnection.getInstance().releaseServiceTransactionContext();
		}
	}

	/** Sets every feature switch of the general settings to enabled; answers the previous ones. */
	public static Features enableAllFeatures() throws ReflectiveOperationException {
		// The whole Features object is replaced. The previous one is answered so the caller can
		// put it back.
		Features previous = Settings.general().getFeatures();
		Features features = new Features();
		for (Method setter : Features.class.getMethods()) {
			// Only one-argument setters whose parameter is a class nested in Features count. Each
			// such class needs a public no-argument constructor and setEnabled(Boolean), or a
			// ReflectiveOperationException is thrown.
			if (setter.getName().startsWith("set") && setter.getParameterCount() == 1
					&& setter.getParameterTypes()[0].getEnclosingClass() == Features.class) {
				Object feature = setter.getParameterTypes()[0].getDeclaredConstructor().newInstance();
				feature.getClass().getMethod("setEnabled", Boolean.class).invoke(feature, Boolean.TRUE);
				setter.invoke(features, feature);
			}
		}
		Settings.general().setFeatures(features);
		return previous;
	}

	/** Starts the 3DEXPERIENCE stand-in on a free port for the settings' user and points their server URLs at it. */
	public static TdxServer startTdx() throws IOException {
		TDXServerInfo tdx = Settings.get().getEnovia().getTDXServer();
		// The login pair is the settings' username and password content. Port 0 picks a free port,
		// and the URLs are then pointed at it.
		TdxServer standin = TdxServer.start(0, tdx.getUsername() + ":" + tdx.getPassword().getContent());
		tdx.setSpaceUrl(standin.getSpaceUrl());
		tdx.setPassportUrl(standin.getPassportUrl());
		tdx.setExchangeUrl(standin.getExchangeUrl());
		return standin;
	}

	/** An item with revision A and a CATPart dataset in the Teamcenter stand-in. */
	public static ModelObject tcRevision(String itemId, String name) throws IOException {
		TcServer tc = TcServer.get();
		ModelObject item = tc.create("Item");
		item.setValue("item_id", itemId);
		item.setValue("object_name", name);
		ModelObject rev = tc.create("ItemRevision");
		rev.setValue("items_tag", item);
		rev.setValue("item_revision_id", "A");
		rev.setValue("object_name", name);
		// CATPart is registered as a Dataset type before one is created.
		tc.type("CATPart", "Dataset");
		ModelObject dataset = tc.create("CATPart");
		dataset.setValue("object_name", itemId);
		// The temporary file only carries the content to attach and is deleted right after.
		File file = File.createTempFile(itemId, ".CATPart");
		Files.writeString(file.toPath(), "part " + itemId);
		tc.volume().attach(dataset, file, itemId + ".CATPart", "catpart", false);
		Files.delete(file.toPath());
		tc.relate(rev, dataset, "IMAN_specification");
		return rev;
	}

	/** Adds the child's item below the parent revision's BOM view. */
	public static void tcAdd(ModelObject parentRev, ModelObject childRev) {
		TcServer tc = TcServer.get();
		// The occurrence refers to the child's item (items_tag), not to the child revision.
		TcBom.addOccurrence(tc, TcBom.bomViewRevision(tc, parentRev, "view"), (ModelObject) childRev.getStored("items_tag"));
	}
}
