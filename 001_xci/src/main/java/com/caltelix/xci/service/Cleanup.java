/*
 * Deletes entries of the persistent structure store that the store matches for a date range and
 * whose names match a regular expression, optionally guarded by the operation records kept in the
 * database. ServiceParameters collects options through chained setters with defaults, and the
 * constructor copies them into final fields. start then checks the range, runs the removal inside
 * the operation context and sets the outcome on the shared ServiceStatus. The list of removed
 * roots becomes the status result, and roots that could not be deleted become warnings that turn
 * the status to WARNING.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.xtgw.StructureStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Cleanup implements XciService<List<String>> {

	private static final Logger LOG = LogManager.getLogger(Cleanup.class);

	private final boolean isCleanPersistent, isRemoveFinalOnly, isDeleteWithOperationOnly;
	private final Calendar from, to;
	private final String filter;
	private final ServiceStatus state;

	public Cleanup(ServiceParameters params) {
		// ServiceParameters is nested in this class, so its private fields can be read directly
		// here.
		this.isCleanPersistent = params.isCleanPersistent;
		this.isRemoveFinalOnly = params.isRemoveFinalOnly;
		this.isDeleteWithOperationOnly = params.isDeleteWithOperationOnly;
		this.from = params.from;
		this.to = params.to;
		this.filter = params.filter;
		this.state = new ServiceStatus(Activity.CLEANUP, params.entryPoint, params.parentOperationCtx);
	}

	public ServiceStatus start() {

		// before is strict, so equal from and to are rejected as well, and the method returns
		// without ever entering RUNNING.
		if(!from.before(to)) {
			LOG.error("cleanup start time must be before end time");
			state.setStatus(Status.FAILED_INVALID_PARAMETERS);
			return state;
		}

		state.setStatus(Status.RUNNING);
		if(LOG.isDebugEnabled()) {
			DateUtil dateUtil=new DateUtil();

			LOG.debug("cleanup started with parameters cp:" +isCleanPersistent +" fo:" +isRemoveFinalOnly +" wo:" +isDeleteWithOperationOnly +" fd:"
					+dateUtil.getUTCDateString(from) +" td:" +dateUtil.getUTCDateString(to) +" fi:" +filter);

		}
		// The context is closed when the block ends, whether the removal completes or a
		// CleanupException escapes.
		try (OperationContext opCtx = state.getContext()) {
			if(isCleanPersistent) {
				this.doCleanPersistent(opCtx);
			}
			// Within this class warnings are added only when a root could not be removed, so roots
			// skipped by the guards still end in SUCCESS.
			if(state.getWarnings().isEmpty()) {
				state.setStatus(Status.SUCCESS);
			} else {
				state.setStatus(Status.WARNING);
			}
		} catch (CleanupException e) {
			LOG.error("cleanup failed", e);
			state.setStatus(Status.FAILED, e);
		}
		return state;
	}

	private void doCleanPersistent(OperationContext opCtx) throws CleanupException {

				StructureStore store=new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir());

		List<String> persistentRoots;
		try {
			persistentRoots = store.getMatchingEntries(from, to);
		} catch (IOException e) {
			// A failing lookup aborts the whole cleanup before anything is removed.
			throw new CleanupException("could not find ", e);
		}

		List<String> removedRoots=new ArrayList<>(persistentRoots.size());

		for (String root : persistentRoots) {
			// String.matches requires the whole root name to match the pattern; the default ".*"
			// accepts every root.
			if(!root.matches(filter)) {
				continue;
			}
			try {
				boolean hasOperations=false;
				boolean isRemovable=true;
				// The database is queried only when a guard needs it; with both flags off every
				// matching root is removed.
				if(isRemoveFinalOnly ||isDeleteWithOperationOnly)
				{
					// The root with a trailing '%' is passed as the pattern, so entry points that
					// merely start with the root are counted as well.
					List<Operation.OperationData> operations = Arrays.asList(opCtx.getTransactionContext().getAdapter().getOperation().getOperationsLikeEntryPoint(root+"%"));
					for (Operation.OperationData operation : operations) {
						hasOperations=true;
						// Example: a root with one finished and one running operation gets
						// hasOperations true and isRemovable false, so it is kept when
						// isRemoveFinalOnly is set but removed when only isDeleteWithOperationOnly
						// is set.
						if(!(Status.valueOf(operation.status.intValue())).isFinal()) {
							isRemovable=false;
							if(isRemoveFinalOnly) {
								LOG.info("preventing cleanup of " + root +", " + opCtx.toString(Activity.valueOf(operation.activity.intValue()), operation.entryPoint) + " is not finished");
							}
						}
					}
				}
				if(isDeleteWithOperationOnly && !hasOperations) {
					LOG.info("preventing cleanup of " + root +", no operation in database");
					continue;
				}

				if (isRemoveFinalOnly && !isRemovable)
					continue;

				LOG.info("cleanup "+root);
				// A failed delete only records a warning, and the loop moves on to the next root.
				try {
					store.remove(root);
					removedRoots.add(root);
				} catch (IOException e) {
					LOG.warn("could not clean up " + root, e);
					state.getWarnings().add("could not clean up " + root);
				}
			} catch (DBException e) {
				// A database error ends the loop; removedRoots is then not stored as the result,
				// while roots already deleted stay deleted.
				throw new CleanupException("could not clean up " + root, e);
			}
		}
		state.setResult(removedRoots);
	}

	@Override
	public ServiceStatus getStatus() {
		return state;
	}
	
	public static class ServiceStatus extends XciServiceStatusSkeleton<List<String>> {
		
		public ServiceStatus(Activity activity, String rootObjectId, OperationContext parentOperationCtx) {
			super(activity, rootObjectId, parentOperationCtx, null);
		}
	}

	private static class CleanupException extends XciException {

		private static final long serialVersionUID = 6703191653659477121L;

		public CleanupException(String msg, Exception e) {
			super(msg, e);
		}
	}

	public static class ServiceParameters extends XciServiceParamsSkeleton {
		/**
		 * Each parameter object gets its own random entry point unless one is set.
		 */
		private String entryPoint=UUID.randomUUID().toString();

		private boolean isCleanPersistent=true;
		private boolean isRemoveFinalOnly=true;
		private boolean isDeleteWithOperationOnly=true;

		private Calendar from=Calendar.getInstance(), to=Calendar.getInstance();
		private String filter=".*";

		public ServiceParameters() {
			// Calendar.set(year, month, date) moves from to January 1 of year 0, keeping the
			// current time of day, so by default there is in practice no lower bound.
			from.set(0, 0, 1);
			// to defaults to exactly 24 hours before construction, e.g. parameters built at 10:00
			// set the upper bound to 10:00 of the previous day.
			to.add(Calendar.HOUR, -24);
		}

		// set parameters

		public ServiceParameters entryPoint(String entryPoint) {
			this.entryPoint=entryPoint;
			return this;
		}

		/**
		 * Each setter returns this so that options can be chained.
		 */
		public ServiceParameters cleanPersistent(boolean clean) {
			this.isCleanPersistent = clean;
			return this;
		}

		public ServiceParameters removeFinalOnly(boolean finalOnly) {
			this.isRemoveFinalOnly = finalOnly;
			return this;
		}

		public ServiceParameters deleteWithOperationOnly(boolean isDeleteWithOperationOnly) {
			this.isDeleteWithOperationOnly = isDeleteWithOperationOnly;
			return this;
		}

		public ServiceParameters from(Calendar date) {
			this.from = date;
			return this;
		}

		public ServiceParameters to(Calendar date) {
			this.to = date;
			return this;
		}

		public ServiceParameters filter(String filter) {
			this.filter = filter;
			return this;
		}
	}
}
