package com.caltelix.xci.service;

import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Operation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles context and status of operations: creates and loads operation contexts and persists their state.
 */
public class OperationContextManager {

  private static final Logger LOG = LogManager.getLogger(OperationContextManager.class);

  /**
   * Process-wide default instance; set() replaces it for all later callers of get().
   */
  private static OperationContextManager managerInstance = new OperationContextManager();

  /**
   * Gets the current {@link OperationContextManager} instance.
   */
  public static OperationContextManager get() {
    return managerInstance;
  }

  /**
   * Sets the specified {@link OperationContextManager} instance as default.
   */
  public static void set(OperationContextManager manager) {
    OperationContextManager.managerInstance = manager;
  }

  /**
   * Loads an existing operation, or returns null if it does not exist.
   */
  public OperationContext getExistingOperation(Long operationId) {
    // Serializes use of the single shared service transaction context, which is always released in
    // finally.
    synchronized (this) {
      TransactionContext tc = null;
      try {
        tc = DBServiceConnection.getInstance().getServiceTransactionContext();
        Operation.OperationData rows[] = tc.getAdapter().getOperation().get(new Long[] {operationId});
        // Only the first row is checked, and it is null when no operation has that id.
        if (rows[0] == null) {
          return null;
        }
        String relatedObjects[] = tc.getAdapter().getOperation().getRelatedObjects(new Long[] {rows[0].id});
        // Passing the stored related objects means they count as unchanged, so the first persist
        // does not rewrite them.
        return new OperationContext(this, rows[0], relatedObjects);
      } finally {
        DBServiceConnection.getInstance().releaseServiceTransactionContext();
      }
    }
  }

  /**
   * Creates a new operation.
   */
  public OperationContext createNewOperation(Activity activity, String entryPoint) {
    return createNewOperation(activity, entryPoint, null);
  }

  /**
   * Creates a new operation, sharing the transaction of the parent context if one is given.
   */
  public OperationContext createNewOperation(Activity activity, String entryPoint, OperationContext parentContext) {
    synchronized (this) {
      TransactionContext tc = null;
      try {
        tc = DBServiceConnection.getInstance().getServiceTransactionContext();
        // The new id is fetched through the service connection rather than the context's own
        // transaction.
        Long id = tc.getAdapter().getOperation().getOperationId(activity.getValue(), entryPoint);
        OperationContext result;
        if (parentContext == null) {
          result = new OperationContext(this, new Operation.OperationData(id));
        } else {
          result =
              new OperationContext(this, new Operation.OperationData(id), parentContext);
        }
        result.setActivity(activity);
        // A null entry point is stored as the text "null".
        result.setEntryPoint(entryPoint);
        return result;
      } finally {
        DBServiceConnection.getInstance().releaseServiceTransactionContext();
      }
    }
  }

  /**
   * Ensures persisting the current contexs state in an atomic operation.<br>
   * Previous executions of the same entry point that are outdated by a successful execution are marked as such.
   * 
   * @param context the scope of the operation - contains its state
   */
  public void persist(OperationContext context) {
    synchronized (this) {
      TransactionContext tc = context.getTransactionContext();
      try {
        tc.begin();
        Operation.OperationData result = null;
        Operation operation = tc.getAdapter().getOperation();
        // Earlier runs are checked only when the status is RUNNING, or final and allowed to
        // persist.
        if (Status.RUNNING.equals(context.getStatus())
            || (context.getStatus().isPersistAllowed() && context.getStatus().isFinal())) {
          Operation.OperationData[] previousOperations = operation.getOperationsByEntryPoint(context.getEntryPoint());
          if (previousOperations.length > 0) {
            for (Operation.OperationData od : previousOperations) {
              if (Activity.valueOf(od.activity).equals(context.getActivity())) {
                result = od;
                if (LOG.isDebugEnabled()) {
                  LOG.debug("previous execution of " + context.toString(Activity.valueOf(result.activity),
                      result.entryPoint) + " was " + Status.valueOf(result.status));
                }
                break;
              }
            }
            // Only a successful reference run makes other runs outdated.
            if (result != null && Status.valueOf(result.status).isSuccessful()) {
              // The capacity is only a size hint; the list still grows if more runs are added.
              List<Long> outdated = new ArrayList<Long>(previousOperations.length - 1);
              if (result != null) {
                for (Operation.OperationData od : previousOperations) {
                  boolean startedNotAfter = (od.startDate != null && result.startDate != null)
                      && !od.startDate.after(result.startDate);
                  // Runs other than the reference that started no later than it and did not end
                  // after it are marked OUTDATED; this can include the current operation's own
                  // stored row.
                  boolean soft = od != result && startedNotAfter
                      && !((od.endDate != null && result.endDate != null) && (od.endDate.after(result.endDate)));
                  if (soft) {
                    if (LOG.isDebugEnabled()) {
                      LOG.debug("found outdated operation execution "
                          + context.toString(Activity.valueOf(od.activity), od.entryPoint) + " "
                          + Status.valueOf(od.status));
                    }
                    outdated.add(od.id);
                  }
                }
              }
              if (!outdated.isEmpty()) {
                operation.storeStatus(Status.OUTDATED.getValue(), outdated.toArray(new Long[outdated.size()]));
              }
            }
          }
        }
        // The context's own row is written after the OUTDATED update and in the same commit, so
        // its new status takes the place of any OUTDATED value just stored on its row.
        context.persist(tc);
        tc.commit();
      } catch (SQLException sqle) {
        // If an SQLException occurs, no rollback is done here, and the exception is rethrown as
        // unchecked DBException.
        throw new DBException(sqle);
      }
    }
  }

}
