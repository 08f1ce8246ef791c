package com.caltelix.xci.service;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configuration.XCISettings;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.CloseableTransactionContext;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBStorage;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.exceptions.XciRuntimeException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.settings.Settings;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Contains the data of a specific application operation call (e.g. import/export):
 * <ul><li>general input parameters (set on creation/initialization)</li>
 *     <li>values, e.g. for passing objects between processing steps</li>
 * </ul>
 */
public class OperationContext implements AutoCloseable {

  /**
   * Determines whether a context entry may be skipped (according to previous runs) except it is enforced.
   */
  public enum Skip {
    /** no, skipping is denied. */
    DENY,
    /** yes, skipping is allowed. */
    ALLOW,
    /** forced skip, even if skipping is denied. */
    ENFORCE
  }

  private static final Logger LOG = LogManager.getLogger(OperationContext.class);

  /**
   * Keys starting with this prefix are refused by put and remove, so callers can never overwrite
   * or drop entries under it.
   */
  private static final String RESERVED_MARKER = "_!_";

  /** this context's data values */
  private final Map<String, Object> values = new HashMap<String, Object>();

  private final DateUtil dateUtil = new DateUtil();

  private final Set<String> relatedXIDs = new HashSet<String>();

  /** Holds the manager instance. */
  private final OperationContextManager operationManager;

  /** The persistable operation data. */
  private final Operation.OperationData operationTableData;

  /**
   * Set when addRelatedObjects actually adds a new id; persist only rewrites the related-object
   * rows while this is true and then clears it.
   */
  private boolean isRelatedXIDsChanged;

  /**
   * True when tCtx came from a parent context; close then leaves it open because the parent owns
   * it.
   */
  private boolean isInheritedTransactionCtx;

  private CloseableTransactionContext tCtx;

  private IPdmLogoutSession pdmSession;

  /**
   * Whether close and setPdmSession may log out the current session; sessions passed in from
   * outside can be left to their owner.
   */
  private boolean isManagePdmSession = true;

  private Customization customization;

  private Settings settings;

  private List<String> warningList;

  /**
   * Creates the instance for the specified operation data and related objects.
   */
  public OperationContext(OperationContextManager manager, Operation.OperationData data, String... relatedObjects) {
    this.operationManager = manager;
    this.operationTableData = data;
    // Setting UNDEFINED stores the status value on the table data; whether a persist happens
    // depends on isPersistAllowed for UNDEFINED.
    setStatus(Status.UNDEFINED);
    getSettings(); // initializes the settings
    if (relatedObjects.length > 0) {
      addRelatedObjects(relatedObjects);
      // Related objects passed here are already stored, so the flag is reset to stop the next
      // persist from deleting and rewriting the same rows.
      isRelatedXIDsChanged = false;
    }
  }

  /**
   * Creates the instance for the specified operation data and related objects, sharing the
   * {@link TransactionContext} of the parent context.
   */
  public OperationContext(OperationContextManager manager, Operation.OperationData data, OperationContext parentContext,
      String... relatedObjects) {
    this(manager, data, relatedObjects);
    // Assigned after this(...) so the parent's transaction replaces any default; the parent opens
    // one now if it has none yet.
    this.tCtx = parentContext.getCloseableTransactionContext();
    this.isInheritedTransactionCtx = true;
  }

  /**
   * Creates a human readable representation of this operation/entrypoint.
   */
  @Override
  public String toString() {
    return toString(getActivity(), getEntryPoint()) + " " + getStatus();
  }

  /**
   * Creates a human readable representation of the combination of the specified operation activity and entry point.
   * 
   * @param activity the operation activity
   * @param entryPoint the operation entry point
   * @return the human readable representation of the combination of the specified operation activity and entry point
   */
  public String toString(Activity activity, String entryPoint) {
    return "[" + activity + "/" + entryPoint + "]";
  }

  /**
   * Get the value of a context parameter.
   */
  public Object get(String key) {
    return values.get(key);
  }

  /**
   * Stores the given value with the given key.<br>
   * The key '_!_' is reserved for internal uses.
   * 
   * @param key the key under which the value should be stored
   * @param value the value that should be stored
   * @return the old value, if there was one with this key or null
   * @throws ReservedContextKeyException if the entered key is reserved for internal uses.
   * @see OperationContext.ReservedContextKeyException
   */
  public Object put(String key, Object value) throws ReservedContextKeyException {
    // Only the prefix is checked, so "_!_x" is refused too; a null key throws NullPointerException
    // here.
    if (key.startsWith(RESERVED_MARKER)) {
      throw new ReservedContextKeyException(key);
    }
    return values.put(key, value);
  }

  /**
   * Removes the given key.<br>
   * The key '_!_' is reserved for internal uses.
   * 
   * @param key the key that should be removed
   * @return the old value, if there was one with this key or null
   * @throws ReservedContextKeyException if the entered key is reserved for internal uses.
   * @see OperationContext.ReservedContextKeyException
   */
  public Object remove(String key) throws ReservedContextKeyException {
    if (key.startsWith(RESERVED_MARKER)) {
      throw new ReservedContextKeyException(key);
    }
    return values.remove(key);
  }

  /**
   * Gets the transaction context, opening one if not yet available.
   */
  @XmlTransient
  public TransactionContext getTransactionContext() throws DBException {
    return getCloseableTransactionContext();
  }

  /**
   * Opens a transaction context lazily on first use and keeps it until close; checked SQL and IO
   * failures are rethrown as unchecked DBException.
   */
  public CloseableTransactionContext getCloseableTransactionContext() {
    if (tCtx == null) {
      try {
        tCtx = DBStorage.getTransactionContext();
      } catch (SQLException e) {
        throw new DBException(e);
      } catch (IOException e) {
        throw new DBException(e);
      } catch (XciException e) {
        throw new DBException(e);
      }
    }
    return tCtx;
  }

  /**
   * Closes and releases the transaction context.
   */
  private void closeTransactionContext() {
    if (tCtx != null) {
      tCtx.close();
    }
    // Cleared even when it was already null, so a later call opens a new context.
    tCtx = null;
  }

  /**
   * Get the id
   */
  @XmlTransient
  public Long getOperationId() {
    return operationTableData.id;
  }

  @XmlElement(name = "Activity")
  public Activity getActivity() {
    // Converts the stored activity value back to the enum, so the stored value must always come
    // from an Activity.
    return Activity.valueOf(operationTableData.activity);
  }

  public void setActivity(Activity activity) {
    // Null is stored as UNDEFINED, so getActivity never has to map a missing value.
    if (activity != null) {
      operationTableData.activity = activity.getValue();
    } else {
      operationTableData.activity = Activity.UNDEFINED.getValue();
    }
  }

  @XmlElement(name = "EntryPoint")
  public String getEntryPoint() {
    return operationTableData.entryPoint;
  }

  public void setEntryPoint(String entryPoint) {
    // String concatenation turns null into the text "null"; maySkip treats that text like an empty
    // entry point.
    operationTableData.entryPoint = "" + entryPoint;
  }

  @XmlElement(name = "StartDate")
  public Date getStartDate() {
    return operationTableData.startDate;
  }

  protected void setStartDate(Date startDate) {
    operationTableData.startDate = startDate;
  }

  @XmlElement(name = "EndDate")
  public Date getEndDate() {
    return operationTableData.endDate;
  }

  protected void setEndDate(Date endDate) {
    operationTableData.endDate = endDate;
  }

  @XmlElement(name = "RootObject")
  public String getRootObject() {
    return operationTableData.rootObject;
  }

  public void setRootObject(String rootObject) {
    operationTableData.rootObject = rootObject;
    // The root object is also recorded as a related object, so it is stored with the other related
    // ids on the next persist.
    addRelatedObjects(rootObject);
  }

  /**
   * Gets the Customization properties - from {@link #getSettings()}.
   */
  public Customization getCustomization() {
    if (customization == null) {
      // Makes sure the settings field is loaded before it is used here.
      getSettings();
      customization = new Customization(settings.getCustomizationProperties());
    }
    return customization;
  }

  public void setCustomization(Customization customization) {
    this.customization = customization;
  }

  /**
   * Gets the currently configured XCI settings.
   */
  @XmlTransient
  public XCISettings getSettings() {
    if (settings == null) {
      // Loaded once and then reused; setSettings can replace it for later calls.
      settings = Settings.getSettings();
    }
    return settings.getXCISettings();
  }

  @XmlTransient
  public com.caltelix.xci.settings.general.XCISettings getGeneralSettings() {
    getSettings();
    return settings.getGeneralSettings();
  }

  @XmlTransient
  public com.caltelix.xci.settings.admin.XCIAdminSettings getAdminSettings() {
    getSettings();
    return settings.getAdminSettings();
  }

  /**
   * Sets the XCI settings to be used at future access.
   */
  public void setSettings(Settings settings) {
    this.settings = settings;
  }

  /**
   * Get {@link IPdmSession}. If it is not yet available one will be opened and stored in the context.
   *
   * @return the {@link IPdmSession}, not null
   */
  @XmlTransient
  public IPdmSession getPdmSession() throws PdmException {
    return getPdmLogoutSession();
  }

  /**
   * Gets the {@link #pdmSession} {@link IPdmLogoutSession}. If it is not yet available one will be opened and stored
   * in the context.
   *
   * @return the pdmSession, not null
   * @throws PdmException as wrapper of any error being thrown during 'login to PDM'.
   */
  public IPdmLogoutSession getPdmLogoutSession() throws PdmException {
    if (pdmSession == null) {
      try {
        List<String> messages = new ArrayList<String>();
        // Problems are added to messages; a null session is turned into an exception that includes
        // them.
        pdmSession = PdmSystem.getInstance().getNewSession(messages);
        if (pdmSession == null) {
          final String message = "Could not create default session - "
              + ArrayUtil.toString(new String[][] { messages.toArray(new String[messages.size()]) });
          LOG.error(message);
          throw new Exception(message);
        }
      } catch (Exception e) {
        // Reset so the next call tries a fresh login instead of keeping a half-set session.
        pdmSession = null;
        throw new PdmException(e.getMessage(), e);
      }
    }
    return pdmSession;
  }

  /**
   * Set a different {@link IPdmSession} than the default {@link #pdmSession}. Whether the context closes the new
   * session is given by 'manageSession'; otherwise closing must be done by the creator or the new owner of the session!
   */
  public void setPdmSession(IPdmLogoutSession session, boolean manageSession) {
    // A session this context owns is logged out before being replaced, so it is not left open with
    // nothing referring to it.
    if (this.pdmSession != null) {
      LOG.warn("replacing used session " + this.pdmSession + " with " + session);
      if (this.isManagePdmSession) {
        LOG.warn("closing no longer referenced but managed session " + this.pdmSession);
        closePdmSession();
      }
    }
    this.pdmSession = session;
    this.isManagePdmSession = manageSession;
  }

  /**
   * Set the {@link IPdmLogoutSession} to be used during this operation. If the session is not <b>null</b> it is not
   * managed by the context and must be closed by its owner; with <b>null</b>, sessions opened later by the context are
   * managed and closed at {@link #close()}. To choose explicitly use {@link #setPdmSession(IPdmLogoutSession, boolean)}
   */
  public void setPdmSession(IPdmLogoutSession session) {
    // A non-null session is treated as owned by the caller; null means sessions the context opens
    // later are its own to close.
    setPdmSession(session, session == null);
  }

  private void closePdmSession() {
    if (this.pdmSession != null) {
      if (this.isManagePdmSession) {
        this.pdmSession.logout();
      } else {
        if (LOG.isTraceEnabled()) {
          LOG.trace("not closing not managed session");
        }
      }
    }
    // Cleared whether or not logout ran, so the context never keeps a session it has let go of.
    this.pdmSession = null;
  }

  @XmlElement(name = "Status")
  public Status getStatus() {
    return Status.valueOf(operationTableData.status);
  }

  public Status setStatus(Status status) throws DBException {
    operationTableData.status = status.getValue();
    if (status == Status.RUNNING) {
      // Each change to RUNNING sets the start time again to the current UTC time.
      setStartDate(dateUtil.getCurrentUTCTime());
    }
    if (status.isFinal()) {
      setEndDate(dateUtil.getCurrentUTCTime());
      if (getStartDate() == null) {
        // A final status reached without RUNNING, e.g. an immediate failure, gets start equal to
        // end, so both dates are always filled.
        setStartDate(getEndDate()); // not set yet, e.g. immediate failing
      }
    }
    if (status.isPersistAllowed()) {
      // The dates are set first so the persisted row carries them.
      operationManager.persist(this);
    }
    if (status != Status.UNDEFINED) {
      LOG.info(toString());
    }
    if (status.isFinal()) {
    }
    return status;
  }

  @Override
  public void close() {
    // An inherited transaction context belongs to the parent and stays open.
    if (!this.isInheritedTransactionCtx) {
      closeTransactionContext();
    }
    closePdmSession();
    // An operation still RUNNING when closed is recorded as FAILED; this persists through the
    // manager, which may open a new transaction context because tCtx was just cleared.
    if (Status.valueOf(operationTableData.status) == Status.RUNNING) {
      setStatus(Status.FAILED);
    }
  }

  /**
   * Runs inside the manager's begin/commit. Related objects are replaced as a whole, removing all
   * and then storing the current set, and only when that set changed.
   */
  public void persist(TransactionContext tc) {
    Operation operation = tc.getAdapter().getOperation();
    operation.persist(operationTableData);
    if (isRelatedXIDsChanged) {
      operation.removeRelatedObjects(operationTableData.id);
      if (!relatedXIDs.isEmpty()) {
        operation.storeRelatedObjects(operationTableData.id, relatedXIDs.toArray(new String[relatedXIDs.size()]));
      }
      isRelatedXIDsChanged = false;
    }
  }

  public void addRelatedObjects(String... xids) {
    synchronized (relatedXIDs) {
      // The flag is ORed so an earlier pending change is not lost when this call adds nothing new.
      isRelatedXIDsChanged |= relatedXIDs.addAll(Arrays.asList(xids));
    }
  }

  public String[] getRelatedObjects() {
    synchronized (relatedXIDs) {
      return relatedXIDs.toArray(new String[relatedXIDs.size()]);
    }
  }

  /**
   * Add a warning text for this operation context. Only adds if text not already present.
   * 
   * @param warningText the warning text to add
   * @return true if the warning text was not present before and has been added
   */
  public boolean addWarning(String warningText) {
    List<String> ws = getWarningList();
    // Duplicates are skipped by checking equal text; the list is not synchronized.
    if (!ws.contains(warningText)) {
      ws.add(warningText);
      return true;
    }
    return false;
  }

  /**
   * @return true, if an warnings were added to this operation context
   */
  public boolean hasWarnings() {
    return !getWarningList().isEmpty();
  }

  /**
   * @return a list of warnings as added to this operation context.
   */
  public List<String> getWarningList() {
    if (warningList == null) {
      warningList = new ArrayList<String>();
    }
    return warningList;
  }

  /**
   * Decides from earlier runs with the same entry point. The first earlier run with the same
   * activity, in the order the query returns, is the reference: DENY if it did not succeed or if
   * another run around it failed (except OUTDATED); ENFORCE if it succeeded and a SKIPABLE
   * activity succeeded after it.
   */
  public Skip maySkip() {
    String entryPoint = getEntryPoint();
    // Without a real entry point earlier runs cannot be matched, so skipping is refused.
    if (StringUtil.isNullOrEmpty(entryPoint) || "null".equals(entryPoint)) {
      return Skip.DENY;
    }
    TransactionContext tc = getTransactionContext();
    Skip mayskip = Skip.DENY;
    Operation.OperationData result = null;
    Operation.OperationData[] previousOperations = tc.getAdapter().getOperation().getOperationsByEntryPoint(getEntryPoint());
    for (Operation.OperationData od : previousOperations) {
      if (Activity.valueOf(od.activity).equals(getActivity())) {
        result = od;
        break;
      }
    }
    boolean enforceSkip = false;
    if (result != null) {
      if (!Status.valueOf(result.status).isSuccessful()) {
        mayskip = Skip.DENY;
        if (LOG.isDebugEnabled()) {
          LOG.debug("skipping not allowed - previous execution of "
              + toString(Activity.valueOf(result.activity), result.entryPoint) + " was "
              + Status.valueOf(result.status));
        }
      } else {
        mayskip = Skip.ALLOW;
        if (LOG.isDebugEnabled()) {
          LOG.debug("previous execution of " + toString(Activity.valueOf(result.activity), result.entryPoint) + " was "
              + Status.valueOf(result.status));
        }
      }
      for (Operation.OperationData od : previousOperations) {
        // True when od started at or after the reference run; false if either start date is
        // missing.
        boolean startAfterEndOrEnd = (od.startDate != null && result.startDate != null) && !od.startDate.before(result.startDate); // after OR equals
        boolean endEarlier = 
            (od.endDate != null && result.endDate != null) && (od.endDate.before(result.endDate));
        // Runs that started earlier, or that ended before the reference ended, count as earlier
        // executions for the failure check.
        boolean soft = !startAfterEndOrEnd || endEarlier;
        boolean isExecutedAfter = startAfterEndOrEnd && !endEarlier;
        if ((soft) && !Status.valueOf(od.status).isSuccessful()) {
          // OUTDATED runs were superseded by a later success, so they do not block skipping.
          if (!Status.OUTDATED.equals(Status.valueOf(od.status))) {
            mayskip = Skip.DENY;
            LOG.debug("skipping not allowed - earlier execution of "
                + toString(Activity.valueOf(od.activity), od.entryPoint) + " was " + Status.valueOf(od.status));
          } else {
            LOG.debug("earlier execution of "
                + toString(Activity.valueOf(od.activity), od.entryPoint) + " was " + Status.valueOf(od.status));
          }
        }
        if (isExecutedAfter && Activity.SKIPABLE.equals(Activity.valueOf(od.activity))
            && Status.SUCCESS.equals(Status.valueOf(od.status))) {
          enforceSkip = true;
          LOG.trace("found successful execution of "
              + toString(Activity.valueOf(od.activity), od.entryPoint) + " after predecessor "
              + toString(Activity.valueOf(result.activity), result.entryPoint));
        }
      }
      if (Skip.ALLOW.equals(mayskip)) {
        LOG.debug("skipping allowed - previous execution of "
            + toString(Activity.valueOf(result.activity), result.entryPoint) + " and its predecessors successful");
      }
      // Only a skip that is already allowed can be raised to ENFORCE; a DENY stays DENY.
      if (enforceSkip && Skip.ALLOW.equals(mayskip)) {
        mayskip = Skip.ENFORCE;
        LOG.debug("skipping enforced");
      }
    }
    return mayskip;
  }

  /**
   * Gets an aggregated operation information for a single operation including all information of all its related
   * operations.
   * 
   * @return aggregated operation information of a single operation thus all its related operations
   */
  public String getAggregatedOperationInformation() {
    try {
      InformationAggregator aggregator =
          new InformationAggregator(getTransactionContext().getAdapter());
      aggregator.aggregateOperationInformation(operationTableData.id);
      return aggregator.getAggregatedOperationInformationResult();
    } catch (DBException | XMLStreamException e) {
      LOG.warn("operation data aggregation failed", e);
    }
    // Aggregation failures are only logged; callers get an empty string, never an exception.
    return "";
  }
  
  /**
   * Gets an aggregated related objects information for a single operations including all information of all its related
   * operations at hierarchic level together with its status.
   * 
   * @return aggregated related objects information of a single operation thus all its related operations at hierarchic
   * level with its status
   */
  public String getRelatedObjectsInformation() {
    try {
      InformationAggregator aggregator =
          new InformationAggregator(getTransactionContext().getAdapter());
      aggregator.aggregateOperationInformation(operationTableData.id);
      return aggregator.getRelatedObjectsInformationResult();
    } catch (DBException | XMLStreamException e) {
      LOG.warn("operation data aggregation failed", e);
    }
    return "";
  }

  /**
   * Thrown if a publicly accessible method tries to use one of the reserved keys.
   * 
   * @see OperationContext#put(String, Object)
   * @see OperationContext#remove(String)
   */
  public static class ReservedContextKeyException extends XciRuntimeException {
    private static final long serialVersionUID = -5792684236025135057L;
    private static final String IS_A_RESERVED_KEY = " is a reserved key";

    public ReservedContextKeyException(String key) {
      super(key + IS_A_RESERVED_KEY);
    }
  }

}
