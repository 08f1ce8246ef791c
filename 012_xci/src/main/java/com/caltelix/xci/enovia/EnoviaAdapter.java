/*
 * Wraps read and query calls against an Enovia/matrix database, using the Context held by an
 * EnoviaConnector. Object and relationship reads fetch select data for one id and copy it into an
 * EnoviaObject, turning date selects into UTC strings through DateUtil. Each query builds a matrix
 * Query from type, name and revision patterns plus a where expression, then runs it inside a read
 * transaction that is committed on success and aborted on failure. It returns the strings reported
 * by getName, which this class later uses as object ids. The expand helpers call expand with fixed
 * or configured type and relationship patterns for one level of children. Most methods bracket
 * their work with Tasklogger start and end calls, and many catch MatrixException and
 * EnoviaException, log them and return whatever was collected.
 */
package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.EnoviaServerInfo;
import com.caltelix.xci.connector.EnoviaConnector;
import com.caltelix.xci.connector.ExpandResult;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.settings.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectAttributes;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.ExpansionIterator;
import matrix.db.File;
import matrix.db.MQLCommand;
import matrix.db.Person;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.ServerVersion;
import matrix.db.User;
import matrix.db.UserList;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Has only static methods and keeps no state apart from the logger, so each call depends only on
 * the connector passed in and on the global Settings.
 */
public class EnoviaAdapter {
    private static final Logger LOGGER = LogManager.getLogger(EnoviaAdapter.class);

    /**
     * Writes one debug line built from values that testObj must already hold (type, external id,
     * major and minor revision, originated), plus a modified date fetched from the database by a
     * second read.
     */
    private static void logObject(EnoviaConnector connector, EnoviaObject testObj) {

        final String objType = testObj.getValue("type");
        final String myName = testObj.getValue("attribute[PLMEntity.PLM_ExternalID]");
        final String major = testObj.getValue("majorrevision");
        final String minor = testObj.getValue("minorrevision");
        final String originated = testObj.getValue("originated");

        // Runs a separate select of modified.generic for the same id rather than reusing a value
        // held in testObj.
        final Date lastMod = getLastModDate(connector, testObj.getId());

        final Calendar modCal = Calendar.getInstance();
        modCal.setTime(lastMod);

        LOGGER.debug(objType + "|" + myName + "|" + major
                + "|" + minor + " from " + originated + " last modified "
                + new DateUtil().getUTCDateString(modCal));
    }

    /**
     * Counts the PLMDocConnection objects reached from oid over the V_Owner relationship in a
     * one-level expansion, and returns that count or 0.
     */
    public static int numberOfAttachedDocuments(EnoviaConnector connector, final String oid) {

        final String methodName = "EnoviaAdapter.numberOfAttachedDocuments";
        Tasklogger.startFunction(methodName);
        try {

            // expand follows only the from side and only one level deep, so documents attached
            // further down the structure are not counted.
            final ExpandResult result = expand(connector, oid, "PLMDocConnection", "VPLMrel/PLMConnection/V_Owner");

            if (result.businessObjectIds.length > 0) {
                LOGGER.debug("Document detected");
            } else {
                return 0;
            }

            return result.businessObjectIds.length;
        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Reads the object with the default object selects in non-throwing mode, so a failed read
     * still returns an EnoviaObject that carries at least the id.
     */
    public static EnoviaObject getBusinessObject(EnoviaConnector connector, final String oid) {
        return getBusinessObject(connector, oid, EnoviaDefaults.DEFAULT_OBJECT_ATTRIBUTES);
    }


    /**
     * The internal reader runs with throwOnError false, so a failed fetch gives an object holding
     * only the id, and a date select that cannot be parsed is simply left out.
     */
    public static EnoviaObject getBusinessObject(EnoviaConnector connector, final String oid, final String[] selects) {
        try {
            return getBusinessObjectInternal(connector, oid, selects, false);
        } catch (final EnoviaException e) {
            LOGGER.error("Failed to get Business Object: " + e.getMessage());
            return null;
        }
    }

    public static EnoviaObject getBusinessObjectThrow(EnoviaConnector connector, final String oid) throws EnoviaException {
        return getBusinessObject(connector, oid);
    }

    /**
     * Throwing variant: a failed fetch, or a date select whose value cannot be parsed, raises
     * EnoviaException with the original cause attached.
     */
    public static EnoviaObject getBusinessObjectThrow(EnoviaConnector connector, final String oid, final String[] selects) throws EnoviaException {
        return getBusinessObjectInternal(connector, oid, selects, true);
    }

    /**
     * Fetches the listed selects for a single id and stores each string-keyed select in a new
     * EnoviaObject. Date selects are rewritten as UTC strings. throwOnError decides whether Matrix
     * and date-parse failures are raised or only logged.
     */
    private static EnoviaObject getBusinessObjectInternal(EnoviaConnector connector, final String oid, final String[] selects, final boolean throwOnError) throws EnoviaException {
        final String methodName = "EnoviaAdapter.getBusinessObject";
        Tasklogger.startFunction(methodName);

        try {

            // Created before the fetch, so the caller still gets an object carrying the id when
            // the fetch fails and throwOnError is false.
            EnoviaObject eObj = new EnoviaObject(oid);
            try {
                DateUtil dateUtil = new DateUtil();

                // The id array has one element, so element 0 holds the only result. No transaction
                // is started around this read.
                BusinessObjectWithSelect bObj = (BusinessObjectWithSelect) BusinessObject.getSelectBusinessObjectData(
                        connector.getContext(), new String[]{oid}, new StringList(selects), null).getElement(0);

                if (bObj != null) {
                    // Keys that are not Strings are skipped, so only string-keyed selects end up
                    // in the result.
                    for (Object selObj : bObj.getSelectKeys()) {
                        if (selObj instanceof String) {
                            String sel = (String) selObj;

                            // 4 is the date select data type
                            if (4 == bObj.getSelectDataType(sel)) {
                                Calendar cal = Calendar.getInstance();
                                String dateString = bObj.getSelectData(sel);

                                // seconds since epoch, otherwise a date in the configured pattern
                                try {
                                    // For example, a value of 1700000000 is taken as whole seconds
                                    // and multiplied by 1000 to get milliseconds. Any value with
                                    // non-digits throws and falls through to the pattern parse.
                                    cal.setTimeInMillis(Long.parseLong(dateString) * 1000);
                                    eObj.addAttribute(sel, dateUtil.getUTCDateString(cal));
                                } catch (NumberFormatException ne) {
                                    try {
                                        cal.setTimeInMillis(dateUtil.parseDate((sel.endsWith(".generic")
                                              ? connector.getGenericDatePattern() : connector.getLocalDatePattern()),
                                                dateString).getTime());
                                        eObj.addAttribute(sel, dateUtil.getUTCDateString(cal));
                                    } catch (Exception e) {
                                        LOGGER.error(e.getMessage());
                                        if (throwOnError) {
                                            throw new EnoviaException(e.getMessage(), e);
                                        }
                                    }
                                }
                            } else {
                                // Values that are not dates are stored exactly as the database
                                // returns them, without trimming or conversion.
                                eObj.addAttribute(sel, bObj.getSelectData(sel));
                            }
                        }
                    }
                }
            } catch (final MatrixException e) {
                if (throwOnError) {
                    LOGGER.error(e.getMessage());
                    throw new EnoviaException(e.getMessage(), e);
                } else {
                    LOGGER.debug(e.getMessage());
                }
            }

            return eObj;

        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Reads the relationship with the default relation selects.
     */
    public static EnoviaObject getRelationship(EnoviaConnector connector, final String relId) {
        return getRelationship(connector, relId, EnoviaDefaults.DEFAULT_RELATION_ATTRIBUTES);
    }

    /**
     * Same select-and-convert steps as the object reader, but for one relationship id, and it
     * never throws. Matrix errors and date-parse errors are logged and the affected values are
     * missing from the result.
     */
    public static EnoviaObject getRelationship(EnoviaConnector connector, final String relId, final String[] selects) {
        final String methodName = "EnoviaAdapter.getRelationship";
        Tasklogger.startFunction(methodName);
        try {

            EnoviaObject eRel = new EnoviaObject(relId);
            try {
                DateUtil dateUtil = new DateUtil();

                // Element 0 is the only result, because exactly one relationship id is requested.
                final RelationshipWithSelect eObj = (RelationshipWithSelect) Relationship.getSelectRelationshipData(
                        connector.getContext(), new String[]{relId}, new StringList(selects), null).getElement(0);
                if (eObj != null) {
                    for (Object selObj : eObj.getSelectKeys()) {
                        if (selObj instanceof String) {
                            String sel = (String) selObj;
                            // 4 is the date select data type
                            if (4 == eObj.getSelectDataType(sel)) {
                                Calendar cal = Calendar.getInstance();
                                String dateString = eObj.getSelectData(sel);
                                // seconds since epoch, otherwise a date in the configured pattern
                                try {
                                    cal.setTimeInMillis(Long.parseLong(dateString) * 1000);
                                    eRel.addAttribute(sel, dateUtil.getUTCDateString(cal));
                                } catch (NumberFormatException ne) {
                                    try {
                                        cal.setTimeInMillis(dateUtil.parseDate((sel.endsWith(".generic")
                                                ? connector.getGenericDatePattern() : connector.getLocalDatePattern()),
                                                dateString).getTime());
                                        eRel.addAttribute(sel, dateUtil.getUTCDateString(cal));
                                    } catch (Exception e) {
                                        LOGGER.error(e.getMessage(), e);
                                    }
                                }
                            } else {
                                eRel.addAttribute(sel, eObj.getSelectData(sel));
                            }
                        }
                    }
                }
            } catch (final MatrixException e) {
                LOGGER.error(e.getMessage(), e);
            }

            return eRel;

        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Searches VPMReference objects by name and revision, using the configured vault, a limit of
     * 1000 and best-so-far filtering.
     */
    public static String[] query(EnoviaConnector connector, final String name, final String revision) {
        return query(connector, "VPMReference", name, revision);
    }

    /**
     * Takes the vault pattern from the Enovia server settings. With no server configured it
     * returns null, while the full overload returns an array that may be empty.
     */
    public static String[] query(EnoviaConnector connector, final String type, final String name, final String revision) {

        EnoviaServerInfo svr = Settings.get().getEnovia().getServer();

        // Null here is the only way this overload returns null; every other path hands back the
        // full overload's array.
        if (svr == null) {
            LOGGER.error("Enovia server settings not configured.");
            return null;
        } else {
            // Uses a limit of 1000 and bestOnly true, so the revision becomes a prefix pattern
            // restricted to best-so-far objects.
            return query(connector, type, name, revision, svr.getVault(), (short) 1000, true);
        }
    }

    /**
     * Runs a type, name and revision query in one vault pattern and returns the name of each hit.
     * If iteration fails partway, the names gathered before the failure are still returned.
     */
    public static String[] query(EnoviaConnector connector, final String type, final String name,
                                 final String revision, final String vaultPattern, final short limit, final boolean bestOnly) {

        final String methodName = "EnoviaAdapter.query";
        Tasklogger.startFunction(methodName);
        try {

            LOGGER.debug("EnoviaAdapter.query start [" + type + "]"
                    + "[" + name + "][" + revision + "][" + vaultPattern + "]");
            final List<String> ret = new ArrayList<String>();
            try {
                final Query queryStm = new Query();
                queryStm.setBusinessObjectType(type);
                queryStm.setBusinessObjectName(name);

                //add wildcard to revision search string
                if (bestOnly) {
                    // For example, revision "A" becomes the pattern "A*", which matches every
                    // revision starting with A. The where clause then keeps only objects flagged
                    // best-so-far.
                    queryStm.setBusinessObjectRevision(revision + "*");
                    queryStm.setWhereExpression("(isbestsofar==true)");
                } else {
                    queryStm.setBusinessObjectRevision(revision);
                }
                // Lets objects of subtypes of the given type match as well.
                queryStm.setExpandType(true);

                // Vault pattern and object limit come straight from the caller. The limit is also
                // passed to getIterator below.
                queryStm.setVaultPattern(vaultPattern);
                queryStm.setObjectLimit(limit);

                QueryIterator iterator = null;

                // Only this overload and the owner overload lock the connector. The other query
                // and expand methods start transactions on the same Context without taking this
                // lock.
                synchronized (connector) {
                    // Starts a read (non-update) transaction. Every path afterwards must reach
                    // either commit or abort.
                    connector.getContext().start(false);

                    try {
                        iterator = queryStm.getIterator(connector.getContext(), new StringList(), limit);
                        while (EnoviaFix.hasNext(iterator)) {
                            ret.add(EnoviaFix.next(iterator).getName());
                        }
                        LOGGER.debug("found [" + ret.size() + "] query results");
                    } catch (MatrixException | EnoviaException e) {
                        // Aborts so that the open transaction is closed before the exception
                        // leaves the synchronized block. The rethrown exception is logged by the
                        // outer catch, and commit is skipped.
                        connector.getContext().abort();
                        throw e;
                    } finally {
                        // Runs after abort on failure and before commit on success, so the
                        // iterator is always released.
                        if (iterator != null) {
                            iterator.close();
                        }
                    }

                    // Reached only when iteration finished without an exception.
                    connector.getContext().commit();
                }
            } catch (MatrixException | EnoviaException e) {
                LOGGER.error(e.getMessage(), e);
            }

            LOGGER.debug("EnoviaAdapter.query end");
            // Sized from the list, so a query with no hits gives an empty array and not null.
            return ret.toArray(new String[ret.size()]);

        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Owner-aware variant. A blank type or "*" falls back to VPMReference, and a name, revision or
     * owner of exactly "*" counts as no filter. The name is matched against
     * PLMEntity.PLM_ExternalID and the owner against PLMEntity.V_Name in the where expression; the
     * name is not set as the object name pattern. Failures are logged and the names collected so
     * far are returned.
     */
    public static String[] query(EnoviaConnector connector, final String type, final String name,
                                 final String revision, final String vaultPattern, final String owner, final short limit,
                                 final boolean bestOnly) throws EnoviaException {

        final String methodName = "EnoviaAdapter.query";
        Tasklogger.startFunction(methodName);
        try {

            LOGGER.debug("EnoviaAdapter.query start [" + type + "]"
                    + "[" + name + "][" + revision + "][" + vaultPattern + "][" + owner + "]");
            final List<String> ret = new ArrayList<String>();
            try {
                final Query queryStm = new Query();
                // null, "", whitespace-only and "*" all map to VPMReference. Any other value is
                // used untrimmed.
                final String bType = (type == null || "".equals(type.trim()) || "*".equals(type.trim())) ? "VPMReference" : type;

                queryStm.setBusinessObjectType(bType);

                String bName = name;
                String bRev = revision;
                String bOwner = owner;

                // Only an exact "*" is cleared. A pattern such as "X*" is kept and becomes a match
                // clause below.
                if ("*".equals(name)) {
                    bName = "";
                }

                if ("*".equals(revision)) {
                    bRev = "";
                }

                if ("*".equals(owner)) {
                    bOwner = "";
                }

                //add wildcard to revision search string
                if (bestOnly) {
                    // A revision of "*" was cleared to "", so the pattern here is just "*", which
                    // matches every revision.
                    queryStm.setBusinessObjectRevision(bRev + "*");
                    String wExp = "(isbestsofar==true)";
                    // The first check guards against null before trim, and the second rejects a
                    // whitespace-only value, so "  " adds no clause.
                    if (!StringUtil.isNullOrEmpty(bOwner) && !StringUtil.isNullOrEmpty(bOwner.trim())) {
                        // Each value is trimmed and placed between double quotes after the
                        // case-insensitive ~~ match operator.
                        wExp += "&&(attribute[PLMEntity.V_Name] ~~ \"" + bOwner.trim() + "\")";
                    }

                    if (!StringUtil.isNullOrEmpty(bName) && !StringUtil.isNullOrEmpty(bName.trim())) {
                        wExp += "&&(attribute[PLMEntity.PLM_ExternalID] ~~ \"" + bName.trim() + "\")";
                    }

                    queryStm.setWhereExpression(wExp);

                } else {
                    // Without bestOnly the revision is used exactly as given, and a cleared "*" is
                    // set as the empty string.
                    queryStm.setBusinessObjectRevision(bRev);

                    // Each clause starts with "&&", and the leading one is removed below. With
                    // owner "abc" and name "X1" the result is (attribute[PLMEntity.V_Name] ~~
                    // "abc")&&(attribute[PLMEntity.PLM_ExternalID] ~~ "X1").
                    String wExp = "";
                    if (!StringUtil.isNullOrEmpty(bOwner) && !StringUtil.isNullOrEmpty(bOwner.trim())) {
                        wExp += "&&(attribute[PLMEntity.V_Name] ~~ \"" + bOwner.trim() + "\")";
                    }

                    if (!StringUtil.isNullOrEmpty(bName) && !StringUtil.isNullOrEmpty(bName.trim())) {
                        wExp += "&&(attribute[PLMEntity.PLM_ExternalID] ~~ \"" + bName.trim() + "\")";
                    }
                    if (!StringUtil.isNullOrEmpty(wExp)) {
                        // If neither filter applies, wExp stays empty and no where expression is
                        // set at all.
                        if (wExp.startsWith("&&")) {
                            wExp = wExp.substring("&&".length());
                        }
                        queryStm.setWhereExpression(wExp);
                    }
                }

                queryStm.setExpandType(true);

                queryStm.setVaultPattern(vaultPattern);
                queryStm.setObjectLimit(limit);

                QueryIterator iterator = null;

                synchronized (connector) {
                    connector.getContext().start(false);

                    try {
                        iterator = queryStm.getIterator(connector.getContext(), new StringList(), limit);
                        while (EnoviaFix.hasNext(iterator)) {
                            ret.add(EnoviaFix.next(iterator).getName());
                        }
                        LOGGER.debug("found [" + ret.size() + "] query results");
                    } catch (MatrixException | EnoviaException e) {
                        connector.getContext().abort();
                        throw e;
                    } finally {
                        if (iterator != null) {
                            iterator.close();
                        }
                    }
                    connector.getContext().commit();
                }
            } catch (MatrixException | EnoviaException e) {
                LOGGER.error(e.getMessage(), e);
            }

            LOGGER.debug("EnoviaAdapter.query end");
            return ret.toArray(new String[ret.size()]);

        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Same search with no major order filter.
     */
    public static String[] vpmReferenceQuery(EnoviaConnector connector, final String type, final String name,
                                             final String revision, final String marketingName, final short limit) {

        return vpmReferenceQuery(connector, type, name, revision, marketingName, null, limit);

    }


    /**
     * Always restricts to best-so-far objects and always turns the revision into a prefix pattern.
     * Unlike query it sets no vault pattern and does not lock the connector.
     */
    public static String[] vpmReferenceQuery(EnoviaConnector connector, final String type, final String name,
                                             final String revision, final String marketingName, final String majorOrder, final short limit) {

        final String methodName = "EnoviaAdapter.vpmReferenceQuery";
        Tasklogger.startFunction(methodName);
        try {

            LOGGER.debug("EnoviaAdapter.vpmReferenceQuery start [" + type + "]"
                    + "[" + name + "][" + revision + "][" + marketingName + "][" + majorOrder + "]");
            final List<String> ret = new ArrayList<String>();
            try {
                final Query queryStm = new Query();
                final String bType = (type == null || "".equals(type.trim()) || "*".equals(type.trim())) ? "VPMReference" : type;

                queryStm.setBusinessObjectType(bType);

                String bName = name;
                String bRev = revision;
                String bMktName = marketingName;

                if ("*".equals(name)) {
                    bName = "";
                }

                if ("*".equals(revision)) {
                    bRev = "";
                }

                if ("*".equals(marketingName)) {
                    bMktName = "";
                }

                // null, blank or "*" give "*" for every revision. " B " gives "B*".
                String revPattern = "*";
                if (bRev != null && !"".equals(bRev.trim()) && !"*".equals(bRev.trim())) {
                    revPattern = bRev.trim() + "*";
                }
                queryStm.setBusinessObjectRevision(revPattern);

                // Starts from the best-so-far test, so each extra filter is appended with "&&" and
                // nothing needs stripping.
                String wExp = "(isbestsofar==true)";

                if (!StringUtil.isNullOrEmpty(bMktName) && !StringUtil.isNullOrEmpty(bMktName.trim())) {
                    wExp += "&&(attribute[PLMEntity.V_Name] ~~ \"" + bMktName.trim() + "\")";
                }

                if (!StringUtil.isNullOrEmpty(bName) && !StringUtil.isNullOrEmpty(bName.trim())) {
                    wExp += "&&(attribute[PLMEntity.PLM_ExternalID] ~~ \"" + bName.trim() + "\")";
                }

                // A null or blank majorOrder adds no clause. That is how the six-argument overload
                // disables this filter.
                if (!StringUtil.isNullOrEmpty(majorOrder) && !StringUtil.isNullOrEmpty(majorOrder.trim())) {
                    wExp += "&&(majororder ~~ \"" + majorOrder.trim() + "\")";
                }

                queryStm.setWhereExpression(wExp);

                queryStm.setExpandType(true);

                queryStm.setObjectLimit(limit);

                QueryIterator iterator = null;

                // Runs on the shared Context without synchronizing on the connector.
                connector.getContext().start(false);

                try {
                    iterator = queryStm.getIterator(connector.getContext(), new StringList(), limit);
                    while (EnoviaFix.hasNext(iterator)) {
                        ret.add(EnoviaFix.next(iterator).getName());
                    }
                    LOGGER.debug("found [" + ret.size() + "] query results");
                } catch (MatrixException | EnoviaException e) {
                    connector.getContext().abort();
                    throw e;
                } finally {
                    if (iterator != null) {
                        iterator.close();
                    }
                }
                connector.getContext().commit();
            } catch (MatrixException | EnoviaException e) {
                LOGGER.error(e.getMessage(), e);
            } finally {
                LOGGER.debug("EnoviaAdapter.vpmReferenceQuery end");
            }
            return ret.toArray(new String[ret.size()]);

        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Searches root folders, by default of type ENOFLD_FolderRootReference. The name is matched
     * against PLMEntity.PLM_ExternalID and the owner against the basic owner field. With neither
     * given, every object of the type is returned up to the limit.
     */
    public static String[] rootFolderQuery(EnoviaConnector connector, final String name,
                                           final String type, final String owner, final short limit) {

        final String methodName = "EnoviaAdapter.rootFolderQuery";
        Tasklogger.startFunction(methodName);
        try {

            LOGGER.debug("EnoviaAdapter.rootFolderQuery start [" + name + "][" + owner + "]");
            final List<String> ret = new ArrayList<String>();
            try {
                final Query queryStm = new Query();
                // Unlike the VPMReference queries, a whitespace-only type is not treated as blank
                // here and is passed on as it is.
                final String bType =
                        (StringUtil.isNullOrEmpty(type) || "*".equals(type.trim())) ? "ENOFLD_FolderRootReference" : type;

                queryStm.setBusinessObjectType(bType);

                String bName = name;
                String bOwner = owner;

                if ("*".equals(name)) {
                    bName = "";
                }

                if ("*".equals(owner)) {
                    bOwner = "";
                }

                // name and owner must be non-null, or exactly "*". A null reaches trim() here, and
                // the resulting NullPointerException is not caught by this method.
                if (!StringUtil.isNullOrEmpty(bName.trim()) || !StringUtil.isNullOrEmpty(bOwner.trim())) {
                    //assuming any of the information supplied in connector is good enough
                    String wExp = "";
                    if (!StringUtil.isNullOrEmpty(bName.trim())) {
                        // "&&" is added only when an owner clause follows, so name "F1" alone
                        // gives just (attribute[PLMEntity.PLM_ExternalID] ~~ "F1").
                        wExp += "(attribute[PLMEntity.PLM_ExternalID] ~~ \"" + bName.trim() + "\")";
                        if (!StringUtil.isNullOrEmpty(bOwner.trim())) {
                            wExp += "&&";
                        }
                    }
                    if (!StringUtil.isNullOrEmpty(bOwner.trim())) {
                        // Compares against the basic owner of the object, not an attribute.
                        wExp += "(owner ~~ \"" + bOwner.trim() + "\")";
                    }

                    queryStm.setWhereExpression(wExp);
                }

                queryStm.setExpandType(true);

                queryStm.setObjectLimit(limit);

                QueryIterator iterator = null;

                connector.getContext().start(false);

                try {
                    iterator = queryStm.getIterator(connector.getContext(), new StringList(), limit);
                    while (EnoviaFix.hasNext(iterator)) {
                        ret.add(EnoviaFix.next(iterator).getName());
                    }
                    LOGGER.debug("found [" + ret.size() + "] query results");
                } catch (MatrixException | EnoviaException e) {
                    connector.getContext().abort();
                    throw e;
                } finally {
                    if (iterator != null) {
                        iterator.close();
                    }
                }
                connector.getContext().commit();
            } catch (MatrixException | EnoviaException e) {
                LOGGER.error(e.getMessage(), e);
            } finally {
                LOGGER.debug("EnoviaAdapter.rootFolderQuery end");
            }
            return ret.toArray(new String[ret.size()]);

        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Same shape as rootFolderQuery, but the default type is Workspace and the name is compared
     * with the basic object name. The same non-null rule holds for name and owner.
     */
    public static String[] rootBookmarkQuery(EnoviaConnector connector, final String name,
                                             final String type, final String owner, final short limit) {

        final String methodName = "EnoviaAdapter.rootBookmarkQuery";
        Tasklogger.startFunction(methodName);
        try {

            LOGGER.debug("EnoviaAdapter.rootBookmarkQuery start [" + name + "][" + owner + "]");
            final List<String> ret = new ArrayList<String>();
            try {
                final Query queryStm = new Query();
                final String bType =
                        (StringUtil.isNullOrEmpty(type) || "*".equals(type.trim())) ? "Workspace" : type;

                queryStm.setBusinessObjectType(bType);

                String bName = name;
                String bOwner = owner;

                if ("*".equals(name)) {
                    bName = "";
                }

                if ("*".equals(owner)) {
                    bOwner = "";
                }

                if (!StringUtil.isNullOrEmpty(bName.trim()) || !StringUtil.isNullOrEmpty(bOwner.trim())) {
                    //assuming any of the information supplied in connector is good enough
                    String wExp = "";
                    if (!StringUtil.isNullOrEmpty(bName.trim())) {
                        // Matches the basic name field, because these objects are looked up by
                        // name and not by external id.
                        wExp += "(name ~~ \"" + bName.trim() + "\")";
                        if (!StringUtil.isNullOrEmpty(bOwner.trim())) {
                            wExp += "&&";
                        }
                    }
                    if (!StringUtil.isNullOrEmpty(bOwner.trim())) {
                        wExp += "(owner ~~ \"" + bOwner.trim() + "\")";
                    }

                    queryStm.setWhereExpression(wExp);
                }

                queryStm.setExpandType(true);

                queryStm.setObjectLimit(limit);

                QueryIterator iterator = null;

                connector.getContext().start(false);

                try {
                    iterator = queryStm.getIterator(connector.getContext(), new StringList(), limit);
                    while (EnoviaFix.hasNext(iterator)) {
                        ret.add(EnoviaFix.next(iterator).getName());
                    }
                    LOGGER.debug("found [" + ret.size() + "] query results");
                } catch (MatrixException | EnoviaException e) {
                    connector.getContext().abort();
                    throw e;
                } finally {
                    if (iterator != null) {
                        iterator.close();
                    }
                }
                connector.getContext().commit();
            } catch (MatrixException | EnoviaException e) {
                LOGGER.error(e.getMessage(), e);
            } finally {
                LOGGER.debug("EnoviaAdapter.rootBookmarkQuery end");
            }
            return ret.toArray(new String[ret.size()]);

        } finally {
            Tasklogger.endFunction(methodName);
        }
    }


    /**
     * One-level expansion of design children, using type and relationship patterns from Settings.
     * It falls back to VPMReference over VPMInstance when a pattern is null or empty.
     */
    public static ExpandResult expandDesign(EnoviaConnector connector, final String oid) {

        final String objPattern = Settings.get().getEnovia().getChildObjectExpandPattern();
        final String relPattern = Settings.get().getEnovia().getChildRelationExpandPattern();

        // default if blank
        String objGiven = "VPMReference";
        String relGiven = "VPMInstance";

        // Each pattern is overridden on its own, so a configured relationship pattern can be
        // combined with the default object pattern.
        if (!StringUtil.isNullOrEmpty(objPattern)) {
            objGiven = objPattern;
        }
        if (!StringUtil.isNullOrEmpty(relPattern)) {
            relGiven = relPattern;
        }

        return expand(connector, oid, objGiven, relGiven);

    }

    /**
     * Same as expandDesign, but for representations, with VPMRepReference over VPMRepInstance as
     * the fallbacks.
     */
    public static ExpandResult expandRepresentation(EnoviaConnector connector, final String oid) {

        final String objPattern = Settings.get().getEnovia().getRepObjectExpandPattern();
        final String relPattern = Settings.get().getEnovia().getRepRelationExpandPattern();

        // default if blank
        String objGiven = "VPMRepReference";
        String relGiven = "VPMRepInstance";

        if (!StringUtil.isNullOrEmpty(objPattern)) {
            objGiven = objPattern;
        }
        if (!StringUtil.isNullOrEmpty(relPattern)) {
            relGiven = relPattern;
        }

        return expand(connector, oid, objGiven, relGiven);
    }

    /**
     * Subfolders: ENOFLD_FolderReference objects over ENOFLD_FolderInstance. These patterns are
     * fixed and not configurable.
     */
    public static ExpandResult expandFolder(EnoviaConnector connector, final String oid) {

        final String objGiven = "ENOFLD_FolderReference";
        final String relGiven = "ENOFLD_FolderInstance";

        return expand(connector, oid, objGiven, relGiven);
    }

    /**
     * Bookmark children: Workspace Vault objects over Data Vaults relationships.
     */
    public static ExpandResult expandBookmark(EnoviaConnector connector, final String oid) {

        final String objGiven = "Workspace Vault";
        final String relGiven = "Data Vaults";

        return expand(connector, oid, objGiven, relGiven);
    }

    /**
     * Content linked to a folder: ENOFLD_FolderConnection objects over the V_Owner relationship.
     */
    public static ExpandResult expandFolderConnection(EnoviaConnector connector, final String oid) {

        final String objPattern = "ENOFLD_FolderConnection";
        final String relPattern = "VPLMrel/PLMConnection/V_Owner";

        return expand(connector, oid, objPattern, relPattern);

    }

    /**
     * Object pattern "*" accepts any type linked through Vaulted Objects.
     */
    public static ExpandResult expandBookmarkConnection(EnoviaConnector connector, final String oid) {
        return expand(connector, oid, "*", "Vaulted Objects");
    }

    /**
     * This and the following helpers are fixed one-level expansions from oid, each naming one
     * object type and one relationship type.
     */
    public static ExpandResult expandMainProduct(EnoviaConnector connector, final String oid) {
        return expand(connector, oid, "Products", "Main Product");
    }

    public static ExpandResult expandMainDerived(EnoviaConnector connector, final String oid) {
        return expand(connector, oid, "Products", "Main Derived");
    }

    public static ExpandResult expandDerived(EnoviaConnector connector, final String oid) {
        return expand(connector, oid, "Products", "Derived");
    }

    /**
     * Both configuration-feature helpers use the same relationship and differ only in the object
     * type kept.
     */
    public static ExpandResult expandConfigurationFeaturesVariant(EnoviaConnector connector, final String oid) {
        return expand(connector, oid, "Variant", "Configuration Features");
    }

    public static ExpandResult expandConfigurationFeaturesOptionGroup(EnoviaConnector connector, final String oid) {
        return expand(connector, oid, "Variability Group", "Configuration Features");
    }


    public static ExpandResult expandVariantValues(EnoviaConnector connector, final String oid) {
        return expand(connector, oid, "Variant Value", "Variant Values");
    }

    public static ExpandResult expandGroupedVariabilityCriteria(EnoviaConnector connector, final String oid) {
        return expand(connector, oid, "Variability Option", "Grouped Variability Criteria");
    }

    public static ExpandResult expandProductConfiguration(EnoviaConnector connector, final String oid) {
        return expand(connector, oid, "Product Configuration", "Product Configuration");
    }


    /**
     * Expands oid one level along the from side, restricted by the relationship and type patterns.
     * It returns relationship names and target names as parallel arrays. On any Matrix or Enovia
     * failure it logs and returns the ExpandResult built at the start, so partial results are
     * discarded, unlike the query methods.
     */
    public static ExpandResult expand(EnoviaConnector connector, final String oid, final String objPattern, final String relPattern) {
        final String methodName = "EnoviaAdapter.expand";
        Tasklogger.startFunction(methodName);
        try {

            LOGGER.debug("EnoviaAdapter.expand start [" + oid + "][" + objPattern + "][" + relPattern + "]");
            // Default result, returned when the iterator is null or the expansion fails.
            ExpandResult eRet = new ExpandResult();
            try {
                final BusinessObject rootObj = new BusinessObject(oid);
                ExpansionIterator eItr = null;

                connector.getContext().start(false);

                try {
                    // The arguments ask for no object or relationship selects, from side only (not
                    // to), one level, no where clauses, a limit of 1000 and a page size of 10.
                    eItr = rootObj.getExpansionIterator(connector.getContext(),
                            relPattern,
                            objPattern,
                            new StringList(),
                            new StringList(),
                            false,
                            true,
                            (short) 1,
                            "",
                            "",
                            (short) 1000,
                            false,
                            false,
                            (short) 10);

                    // eRet is replaced only after the iteration has finished, so a failure partway
                    // never leaves a half-filled result.
                    if (eItr != null) {
                        List<String> relIds = new ArrayList<String>();
                        List<String> objIds = new ArrayList<String>();
                        while (EnoviaFix.hasNext(eItr)) {
                            RelationshipWithSelect eRel = EnoviaFix.next(eItr);
                            relIds.add(eRel.getName());
                            // The two lists grow together, so relIds[i] is the relationship that
                            // reaches objIds[i] from the root.
                            objIds.add(eRel.getTarget().getName());
                        }
                        LOGGER.debug("found [" + objIds.size() + "] expand results");

                        // The lists are copied into arrays of exactly the collected size, which is
                        // 0 when nothing matched.
                        eRet = new ExpandResult(relIds.toArray(new String[relIds.size()]),
                                objIds.toArray(new String[objIds.size()]));
                    }
                } catch (MatrixException | EnoviaException e) {
                    connector.getContext().abort();
                    throw e;
                } finally {
                    if (eItr != null) {
                        eItr.close();
                    }
                }

                // Commit runs only after the iterator has been closed by the finally block.
                connector.getContext().commit();
            } catch (MatrixException | EnoviaException e) {
                LOGGER.error(e.getMessage(), e);
            }

            LOGGER.debug("EnoviaAdapter.expand end");
            return eRet;

        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Finds objects of any type whose physicalid equals the argument exactly, and returns up to 10
     * names. A null physicalid fails at trim() and is not caught here.
     */
    public static String[] queryByPhysicalid(EnoviaConnector connector, final String physicalid) {

        final String methodName = "EnoviaAdapter.queryByPhysicalid";
        Tasklogger.startFunction(methodName);
        try {

            LOGGER.debug("EnoviaAdapter.queryByPhysicalid start [" + physicalid + "]");
            final List<String> ret = new ArrayList<String>();
            try {
                // Ten is more than an exact physicalid match is expected to need.
                final short limit = 10;
                final Query queryStm = new Query();

                queryStm.setBusinessObjectType("*");

                String bExternalId = "";

                // Uses exact equality (==) rather than a pattern match, and the value is trimmed
                // first.
                queryStm.setWhereExpression("(physicalid == \"" + physicalid.trim() + "\")");

                queryStm.setExpandType(true);

                queryStm.setObjectLimit(limit);

                QueryIterator iterator = null;

                connector.getContext().start(false);

                try {
                    iterator = queryStm.getIterator(connector.getContext(), new StringList(), limit);
                    while (EnoviaFix.hasNext(iterator)) {
                        ret.add(EnoviaFix.next(iterator).getName());
                    }
                    LOGGER.debug("found [" + ret.size() + "] query results");
                } catch (MatrixException | EnoviaException e) {
                    connector.getContext().abort();
                    throw e;
                } finally {
                    if (iterator != null) {
                        iterator.close();
                    }
                }
                connector.getContext().commit();
            } catch (MatrixException | EnoviaException e) {
                LOGGER.error(e.getMessage(), e);
            } finally {
                LOGGER.debug("EnoviaAdapter.rootFolderQuery end");
            }
            return ret.toArray(new String[ret.size()]);

        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Collects server details in a fixed order: Version, URL, User, Vault and, when set, Role. It
     * never throws. On any failure it keeps the entries already added, sets Version to "Unknown"
     * and adds an Error entry with the message.
     */
    public static LinkedHashMap<String, String> getEnoviaInfo(EnoviaConnector connector) {
        final String methodName = "EnoviaAdapter.getEnoviaInfo";
        Tasklogger.startFunction(methodName);
        try {
            LOGGER.debug("EnoviaAdapter.getEnoviaInfo start");
            // A LinkedHashMap keeps insertion order, so callers that display the map see the keys
            // in the order they were added.
            LinkedHashMap<String, String> eInfo = new LinkedHashMap<String, String>();
            try {
                final ServerVersion sVer = new ServerVersion();
                Context cnt = connector.getContext();
                sVer.open(cnt);
                eInfo.put("Version", sVer.getVersion(cnt));
                eInfo.put("URL", cnt.getSession().getHost());
                eInfo.put("User", cnt.getUser());
                eInfo.put("Vault", cnt.getVault().getName());

                // Role is added only when the Context has one, so the map has either four or five
                // entries on success.
                if (cnt.getRole() != null) {
                    eInfo.put("Role", cnt.getRole());
                }

            } catch (final Exception e) {
                // For example, if reading the vault fails, the map holds Version "Unknown", URL,
                // User and Error, and there is no Vault entry.
                LOGGER.error("Failed to get Enovia Version: " + e.getMessage(), e);
                eInfo.put("Version", "Unknown");

                eInfo.put("Error", e.getMessage());
            } finally {
                LOGGER.debug("EnoviaAdapter.getEnoviaVersion end");
            }
            return eInfo;
        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Returns the server version string, or "Unknown" on any exception, including a failure to
     * open ServerVersion.
     */
    public static String getEnoviaVersion(final EnoviaConnector connector) {
        final String methodName = "EnoviaAdapter.getEnoviaVersion";
        Tasklogger.startFunction(methodName);
        try {
            LOGGER.debug("EnoviaAdapter.getEnoviaVersion start");
            try {
                final ServerVersion sVer = new ServerVersion();
                Context cnt = connector.getContext();
                sVer.open(cnt);
                // The finally blocks still run after this return, so the end-of-call logging
                // always happens.
                return sVer.getVersion(cnt);
            } catch (final Exception e) {
                LOGGER.error("Failed to get Enovia Version: " + e.getMessage(), e);
                return "Unknown";
            } finally {
                LOGGER.debug("EnoviaAdapter.getEnoviaVersion end");
            }
        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Reads modified.generic through the non-throwing object reader, which has already turned it
     * into a UTC string, and parses that string back into a Date. Returns null when the value is
     * missing, empty or cannot be parsed.
     */
    public static Date getLastModDate(EnoviaConnector connector, String oid) {
        final String methodName = "EnoviaAdapter.getLastModDate";
        Tasklogger.startFunction(methodName);
        try {
            // Asks for just the one select, so a single date conversion happens inside
            // getBusinessObject.
            EnoviaObject testObj = getBusinessObject(connector, oid, new String[]{"modified.generic"});

            if (testObj == null) {
                return null;
            }

            final String lastMod = testObj.getValue("modified.generic");

            if (StringUtil.isNullOrEmpty(lastMod)) {
                return null;
            }

            // Uses the parseDate overload without a pattern, which has to accept the UTC string
            // format written by getUTCDateString.
            return new DateUtil().parseDate(lastMod);
        } catch (Exception e) {
            LOGGER.error("Failed to get Last Mod date for ["
                    + oid + "]: " + e.getMessage());
            return null;
        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Relationship version of getLastModDate. It reads modified.generic through getRelationship
     * and returns null on any failure.
     */
    public static Date getRelationLastModDate(EnoviaConnector connector, String oid) {
        final String methodName = "EnoviaAdapter.getLastModDate";
        Tasklogger.startFunction(methodName);
        try {
            EnoviaObject testRel = getRelationship(connector, oid, new String[]{"modified.generic"});

            if (testRel == null) {
                return null;
            }

            final String lastMod = testRel.getValue("modified.generic");

            if (StringUtil.isNullOrEmpty(lastMod)) {
                return null;
            }

            return new DateUtil().parseDate(lastMod);
        } catch (Exception e) {
            LOGGER.error("Failed to get Last Mod date for ["
                    + oid + "]: " + e.getMessage());
            return null;
        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Searches best-so-far VPMReference objects across all revisions. It filters by external id,
     * marketing name, a UTC date range on current.actual.generic, and lists of states, types and
     * projects. Failures are logged and the names collected so far are returned.
     */
    public static String[] vpmReleasedReferenceQuery(EnoviaConnector connector, final String type, final String name,
                                                     final String marketingName, final Calendar fromDate, final Calendar toDate, final String[] states,
                                                     final String[] types, final String[] projects, final short limit) {

        final String methodName = "EnoviaAdapter.vpmReleasedReferenceQuery";
        Tasklogger.startFunction(methodName);
        try {

            LOGGER.debug("EnoviaAdapter.vpmReferenceQuery start [" + type + "]"
                    + "[" + name + "][" + marketingName + "]"
                    + "[" + ((fromDate != null) ? fromDate.getTimeInMillis() : "null") + "]"
                    + "[" + ((toDate != null) ? toDate.getTimeInMillis() : "null") + "]"
            );
            final List<String> ret = new ArrayList<String>();
            try {
                final Query queryStm = new Query();

                final String bType;

                // A non-empty types array overrides the type argument entirely.
                if (types != null && types.length > 0) {
                    // explicit types are filtered in the where expression
                    bType = "VPMReference";
                } else {
                    bType = (type == null || "".equals(type.trim()) || "*".equals(type.trim())) ?
                            "VPMReference" : type;
                }

                queryStm.setBusinessObjectType(bType);

                String bName = name;
                String bMktName = marketingName;

                if ("*".equals(name)) {
                    bName = "";
                }

                if ("*".equals(marketingName)) {
                    bMktName = "";
                }

                // Every revision matches, so only the best-so-far test below narrows the
                // revisions.
                queryStm.setBusinessObjectRevision("*");

                String wExp = "(isbestsofar==true)";

                // a value starting with "matchlist" is used as the comparison itself
                if (!StringUtil.isNullOrEmpty(bName) && !StringUtil.isNullOrEmpty(bName.trim())) {
                    // For example, name "X*" gives (attribute[PLMEntity.PLM_ExternalID] ~~ "X*"),
                    // while a name beginning "MatchList" in any case is pasted unchanged after the
                    // attribute. The caller then supplies the operator and its arguments.
                    String extIdComp = (bName.toLowerCase().trim().startsWith("matchlist") ?
                            bName.trim() : "~~ \"" + bName.trim() + "\"");
                    wExp += "&&(attribute[PLMEntity.PLM_ExternalID] " + extIdComp + ")";
                }

                if (!StringUtil.isNullOrEmpty(bMktName) && !StringUtil.isNullOrEmpty(bMktName.trim())) {
                    String bNameComp = (bMktName.toLowerCase().trim().startsWith("matchlist") ?
                            bMktName.trim() : "~~ \"" + bMktName.trim() + "\"");
                    wExp += "&&(attribute[PLMEntity.V_Name] " + bNameComp + ")";
                }

                //cover the date range in UTC !!!
                if (fromDate != null && toDate != null) {
                    // A time of 13:05:09 UTC is written with this pattern as "...1:05:09 PM".
                    // Locale.US fixes the AM/PM text.
                    DateFormat sdf = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
                    // Formats the instants in UTC, whatever time zone the Calendars carry, so both
                    // ends are compared in the same zone.
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                    String dFrom = sdf.format(fromDate.getTime());
                    String dTo = sdf.format(toDate.getTime());

                    // Both bounds are inclusive, and the filter is applied only when both dates
                    // are given; a single date is ignored.
                    wExp += "&&(current.actual.generic >= \"" + dFrom + "\")";
                    wExp += "&&(current.actual.generic <= \"" + dTo + "\")";
                }

                if (states != null && states.length > 0) {
                    // For example, states {"Released", "", "Frozen"} give &&(current matchlist
                    // "Released,Frozen" ","). Empty entries are skipped and commas go only between
                    // kept values.
                    wExp += "&&(current matchlist \"";

                    boolean first = true;
                    for (final String cState : states) {
                        if (!StringUtil.isNullOrEmpty(cState)) {
                            // If every entry is null or empty, the list ends up as "" and the
                            // clause is still added.
                            wExp += (first ? "" : ",") + cState;
                            first = false;
                        }
                    }
                    // Closes the value list and passes "," as the separator argument of matchlist.
                    wExp += "\" \",\")";
                }

                if (types != null && types.length > 0) {
                    // Built the same way as the states list, with the types replacing the type
                    // argument of the query.
                    wExp += "&&(type matchlist \"";

                    boolean first = true;
                    for (final String cType : types) {
                        if (!StringUtil.isNullOrEmpty(cType)) {
                            wExp += (first ? "" : ",") + cType;
                            first = false;
                        }
                    }
                    wExp += "\" \",\")";
                }

                if (projects != null && projects.length > 0) {
                    // Same list format again, here matched against the project field.
                    wExp += "&&(project matchlist \"";

                    boolean first = true;
                    for (final String projName : projects) {
                        if (!StringUtil.isNullOrEmpty(projName)) {
                            wExp += (first ? "" : ",") + projName;
                            first = false;
                        }
                    }
                    wExp += "\" \",\")";
                }
                LOGGER.debug("whereExpression [" + wExp + "]");

                queryStm.setWhereExpression(wExp);

                queryStm.setExpandType(true);

                queryStm.setObjectLimit(limit);

                QueryIterator iterator = null;

                connector.getContext().start(false);

                try {
                    iterator = queryStm.getIterator(connector.getContext(), new StringList(), limit);
                    while (EnoviaFix.hasNext(iterator)) {
                        ret.add(EnoviaFix.next(iterator).getName());
                    }
                    LOGGER.debug("found [" + ret.size() + "] query results");
                } catch (MatrixException | EnoviaException e) {
                    connector.getContext().abort();
                    throw e;
                } finally {
                    if (iterator != null) {
                        iterator.close();
                    }
                }
                connector.getContext().commit();
            } catch (MatrixException | EnoviaException e) {
                LOGGER.error(e.getMessage(), e);
            } finally {
                LOGGER.debug("EnoviaAdapter.vpmReleasedReferenceQuery end");
            }
            return ret.toArray(new String[ret.size()]);

        } finally {
            Tasklogger.endFunction(methodName);
        }
    }


    /**
     * Sets attribute values on one object in a single call. Only names that exist among the
     * object's attributes are applied, and every other key is logged and skipped. Any failure
     * other than an EnoviaException is wrapped in a new EnoviaException.
     */
    public static void updateAttributes(EnoviaConnector connector, String oid, final Map<String, String> attributes) throws EnoviaException {
        final String methodName = "EnoviaAdapter.updateAttributes";
        Tasklogger.startFunction(methodName);
        try {
            // A null oid, a null map or an empty map returns quietly, with no database access.
            if (oid == null || attributes == null || attributes.size() <= 0) {
                LOGGER.debug("skipping empty update request.");
                return;
            }

            BusinessObject updObj = new BusinessObject(oid);

            // A missing object is reported as an EnoviaException before any attribute is read.
            if (!updObj.exists(connector.getContext())) {
                throw new EnoviaException("BusinessObject with id [" + oid + "] does not exists.");
            }

            // Full default read, used only to name the type in the warnings for skipped keys. Its
            // failure is tolerated: the type is then shown with a fixed placeholder word.
            EnoviaObject myObj = EnoviaAdapter.getBusinessObject(connector, oid);

            BusinessObjectAttributes objAttributes = null;

            List<String> attrs = new ArrayList<String>();
            // Collects the names of the attributes the object has. Keys are checked against this
            // list before being applied.
            objAttributes = updObj.getAttributes(connector.getContext(), true);

            if (objAttributes != null) {
                AttributeList attrList = objAttributes.getAttributes();

                if (attrList != null && attrList.size() > 0) {
                    for (Object cAttrObj : attrList) {
                        if (cAttrObj instanceof Attribute) {
                            Attribute cAttr = (Attribute) cAttrObj;

                            String cName = cAttr.getAttributeType().getName();

                            if (!StringUtil.isNullOrEmpty(cName)) {
                                attrs.add(cName);
                            }
                        }
                    }
                }
            }

            // Sized for every key, although skipped keys add nothing to it.
            AttributeList attrItems = new AttributeList(attributes.size());

            for (String key : attributes.keySet()) {
                String tmpKey = key;

                // "attribute[PLMEntity.V_Name]" becomes "PLMEntity.V_Name", and a plain
                // "PLMEntity.V_Name" is used as it is. A key that starts with "attribute" but has
                // no brackets makes substring throw, which surfaces as an EnoviaException.
                if (tmpKey.trim().startsWith("attribute")) {
                    tmpKey = tmpKey.substring(tmpKey.indexOf("[") + 1, tmpKey.lastIndexOf("]"));
                }
                final String value = attributes.get(key);

                // Exact, case-sensitive comparison with the names collected above.
                if (attrs.contains(tmpKey)) {
                    LOGGER.debug("adding attribute: [" + tmpKey + "]: [" + value + "]");
                    // The value is trimmed before it is stored, and a null value fails here and is
                    // reported as an EnoviaException.
                    attrItems.addElement(new Attribute(new AttributeType(tmpKey.trim()),
                            value.trim()));
                } else {
                    final String type = (myObj == null)
                            ? "Unkown" : myObj.getValue("type");
                    LOGGER.warn("attribute: [" + tmpKey + "] is not a valid attribute for ["
                            + type + "] skipping this attribute.");
                }
            }

            // Called even when every key was skipped, in which case the list is empty.
            updObj.setAttributeValues(connector.getContext(), attrItems);

            LOGGER.debug("attribute values set.");

        } catch (EnoviaException ee) {
            // Rethrown as it is, so a missing-object error is not wrapped a second time by the
            // generic catch below.
            throw ee;
        } catch (Exception e) {
            // Any other failure, including a runtime one such as a null value, is logged and
            // wrapped with its cause.
            LOGGER.error("Attribute Update failed: " + e.getMessage(), e);
            throw new EnoviaException("Attribute Update failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Finds the object whose name and external id equal externalId and whose major id is the last
     * major id. It returns the best-so-far object of that major, with its id, type, external id
     * and both revisions. The result is empty when nothing matches or the query fails.
     */
    public static Optional<IEnoviaObject> findLatestRevision(EnoviaConnector connector, final String type, final String externalId) {

        final String methodName = "EnoviaAdapter.findLastRevision";
        Tasklogger.startFunction(methodName);
        EnoviaObject indArObjectRet = null;
        try {

            final short limit = 1;
            final Query queryStm = new Query();
            // type and externalId are used exactly as given, so "*" and patterns in them keep
            // their pattern meaning.
            queryStm.setBusinessObjectType(type);
            queryStm.setBusinessObjectName(externalId);

            // The external id is inserted between single quotes, and == asks for an exact match
            // rather than the ~~ pattern match used elsewhere.
            queryStm.setWhereExpression("(majorid.id == majorid.lastmajorid && attribute[PLMEntity.PLM_ExternalID] == '" + externalId + "')");

            queryStm.setObjectLimit(limit);

            final String[] fields = new String[]{
                    "majorid.bestsofar.id",
                    "majorid.bestsofar.type",
                    "majorid.bestsofar.majorrevision",
                    "majorid.bestsofar.minorrevision",
                    "majorid.bestsofar.attribute[PLMEntity.PLM_ExternalID]"
            };

            QueryIterator iterator = null;

            connector.getContext().start(false);

            try {
                // The selects are read through majorid.bestsofar, so the returned id can belong to
                // a different minor revision than the hit itself.
                iterator = queryStm.getIterator(connector.getContext(), new StringList(fields), limit);
                int count = 0;
                while (EnoviaFix.hasNext(iterator)) {
                    final BusinessObjectWithSelect tmp = EnoviaFix.next(iterator);
                    // The indexes follow the fields array: 0 id, 1 type, 2 major revision, 3 minor
                    // revision, 4 external id.
                    indArObjectRet = new EnoviaObject(tmp.getSelectData(fields[0]));
                    indArObjectRet.addAttribute("type", tmp.getSelectData(fields[1]));
                    indArObjectRet.addAttribute("attribute[PLMEntity.PLM_ExternalID]",
                            tmp.getSelectData(fields[4]));

                    indArObjectRet.addAttribute("majorrevision", tmp.getSelectData(fields[2]));
                    indArObjectRet.addAttribute("minorrevision", tmp.getSelectData(fields[3]));
                    //the object limit is 1, so there is at most one result
                    ++count;
                }

                LOGGER.debug("found [" + count + "] query results");
            } catch (MatrixException | EnoviaException e) {
                connector.getContext().abort();
                throw e;
            } finally {
                if (iterator != null) {
                    iterator.close();
                }
            }

            connector.getContext().commit();
        } catch (final MatrixException | EnoviaException e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            Tasklogger.endFunction(methodName);
        }

        // The Optional is empty when the query failed, because the error is only logged.
        return Optional.ofNullable(indArObjectRet);
    }

    /**
     * Looks up exactly one document by type, name and exact revision in any vault, and returns its
     * file names once each, in the order getFiles gives them. Lookup problems and read problems
     * are both raised as EnoviaException.
     */
    public static List<String> getFileNameForDocument(EnoviaConnector connector, String type, String name, String revision) throws EnoviaException {
        List<String> fileList = new ArrayList<String>();
        try {
            // Uses the non-best overload, so the revision is matched as given and not as a prefix.
            String[] docArr = query(connector, type, name, revision, "*", (short) 1, false);

            // Zero hits, or a count other than one, is treated as not found.
            if (docArr == null || docArr.length != 1) {
                String errorMessage = "Failed to find document " + type + " " + name + " " + revision + "";
                LOGGER.error(errorMessage);
                throw new EnoviaException(errorMessage);
            }

            BusinessObject myDocument = new BusinessObject(docArr[0]);

            if (myDocument != null) {
                // Entries that are not File objects are ignored.
                for (Object o : myDocument.getFiles(connector.getContext())) {
                    if (o instanceof File) {
                        String tmp = ((File) o).getName();
                        LOGGER.info("Found file name [" + tmp + "]");
                        // A name listed more than once, for instance for several file entries,
                        // appears only once in the result.
                        if (!fileList.contains(tmp)) {
                            fileList.add(tmp);
                        }
                    }
                }
            }
        } catch (EnoviaException ee) {
            // Keeps the not-found message as it is instead of wrapping it a second time.
            throw ee;
        } catch (Exception e) {
            String errorMessage = "Failed to get filenames for " + type + " " + name + " " + revision + ": " + e.getMessage();
            LOGGER.error(errorMessage);
            throw new EnoviaException(errorMessage);
        }

        return fileList;
    }

    /**
     * Lists Model objects, optionally filtered by name, up to limit.
     */
    public static String[] configurationModelQuery(EnoviaConnector connector, final String name, final short limit) {

        final String methodName = "EnoviaAdapter.configurationModelQuery";
        Tasklogger.startFunction(methodName);
        try {

            LOGGER.debug("EnoviaAdapter.configurationModelQuery start [" + name + "]");
            final List<String> ret = new ArrayList<String>();
            try {
                final Query queryStm = new Query();
                queryStm.setBusinessObjectType("Model");

                String bName = name;

                // "*" counts as no name filter, the same as null or blank.
                if ("*".equals(bName)) {
                    bName = "";
                }

                // The name is set only when it has content, so a missing name leaves the Query's
                // own default name pattern in place.
                if (bName != null && bName.trim().length() > 0) {
                    queryStm.setBusinessObjectName(bName.trim());
                }

                queryStm.setExpandType(true);

                queryStm.setObjectLimit(limit);

                QueryIterator iterator = null;

                connector.getContext().start(false);

                try {
                    iterator = queryStm.getIterator(connector.getContext(), new StringList(), limit);
                    while (EnoviaFix.hasNext(iterator)) {
                        ret.add(EnoviaFix.next(iterator).getName());
                    }
                    LOGGER.debug("found [" + ret.size() + "] query results");
                } catch (MatrixException | EnoviaException e) {
                    connector.getContext().abort();
                    throw e;
                } finally {
                    if (iterator != null) {
                        iterator.close();
                    }
                }
                connector.getContext().commit();
            } catch (MatrixException | EnoviaException e) {
                LOGGER.error(e.getMessage(), e);
            } finally {
                LOGGER.debug("EnoviaAdapter.configurationModelQuery end");
            }
            return ret.toArray(new String[ret.size()]);

        } finally {
            Tasklogger.endFunction(methodName);
        }
    }


    /**
     * Same as configurationModelQuery, but for Variability Group objects.
     */
    public static String[] configurationOptionGroupQuery(EnoviaConnector connector, final String name, final short limit) {

        final String methodName = "EnoviaAdapter.configurationOptionGroupQuery";
        Tasklogger.startFunction(methodName);
        try {

            LOGGER.debug("EnoviaAdapter.configurationOptionGroupQuery start [" + name + "]");
            final List<String> ret = new ArrayList<String>();
            try {
                final Query queryStm = new Query();
                queryStm.setBusinessObjectType("Variability Group");

                String bName = name;

                if ("*".equals(bName)) {
                    bName = "";
                }

                if (bName != null && bName.trim().length() > 0) {
                    queryStm.setBusinessObjectName(bName.trim());
                }

                queryStm.setExpandType(true);

                queryStm.setObjectLimit(limit);

                QueryIterator iterator = null;

                connector.getContext().start(false);

                try {
                    iterator = queryStm.getIterator(connector.getContext(), new StringList(), limit);
                    while (EnoviaFix.hasNext(iterator)) {
                        ret.add(EnoviaFix.next(iterator).getName());
                    }
                    LOGGER.debug("found [" + ret.size() + "] query results");
                } catch (MatrixException | EnoviaException e) {
                    connector.getContext().abort();
                    throw e;
                } finally {
                    if (iterator != null) {
                        iterator.close();
                    }
                }
                connector.getContext().commit();
            } catch (MatrixException | EnoviaException e) {
                LOGGER.error(e.getMessage(), e);
            } finally {
                LOGGER.debug("EnoviaAdapter.configurationOptionGroupQuery end");
            }
            return ret.toArray(new String[ret.size()]);

        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Reports whether oid has at least one VPMCfgEffectivity child over the V_Owner relationship.
     * Any failure, including a runtime one, is raised as an EnoviaException.
     */
    public static boolean hasChildEffectivities(EnoviaConnector connector, final String oid) throws EnoviaException {
        final String methodName = "EnoviaAdapter.hasChildEffectivities";
        Tasklogger.startFunction(methodName);
        try {

            // Because expand swallows Matrix errors itself, only failures after it returns, such
            // as reading the arrays, reach the catch below.
            final ExpandResult expandResult = expand(connector, oid, "VPMCfgEffectivity", "VPLMrel/PLMConnection/V_Owner");

            if (expandResult.businessObjectIds.length <= 0) {
                return false;
            }

            LOGGER.debug("VPMCfgEffectivity detected");
            return true;

        } catch (Exception e) {

            // Wraps the cause and keeps it attached, so callers can inspect the original
            // exception.
            final String errorMessage = "Failed to get child effectivities: " + e.getMessage();
            LOGGER.error(errorMessage, e);
            throw new EnoviaException(errorMessage, e);

        } finally {
            Tasklogger.endFunction(methodName);
        }
    }


    /**
     * Returns pairs of [security context name, display name] for uName. Only contexts that are
     * both listed in the person's "ctx::" assignments and linked by Assigned Security Context are
     * kept. Role, organization and collaborative space are translated for display. Returns null if
     * the assignments cannot be read, and an empty list if the person object is not found exactly
     * once.
     */
    public static List<String[]> getRoleInfoForUser(EnoviaConnector connector, final String uName) throws EnoviaException {
        final String methodName = "EnoviaAdapter.getRoleInfoForUser";
        Tasklogger.startFunction(methodName);
        try {

            List<String[]> roleList = new ArrayList<String[]>();
            // The Person must be opened before getAssignments and is closed in the finally block.
            Person pObj = new Person(uName);
            List<String> userContexts = new ArrayList<String>();

            try {
                // Opening can fail for an unknown user, which leads to the null return below.
                pObj.open(connector.getContext());

                // A null list is only logged. userContexts then stays empty, so every linked
                // context is skipped later.
                UserList assingmentList = pObj.getAssignments(connector.getContext());

                if (assingmentList == null) {
                    LOGGER.debug("no Assignments for " + uName);
                } else {
                    for (int i = 0; i < assingmentList.size(); ++i) {
                        Object o = assingmentList.get(i);
                        if (o instanceof User) {
                            String userName = ((User) o).getName();

                            if (userName != null && userName.startsWith("ctx::")) {
                                // "ctx::VPLMCreator.OrgA.SpaceB" becomes
                                // "VPLMCreator.OrgA.SpaceB", which is the form compared with the
                                // linked context names.
                                userContexts.add(userName.substring("ctx::".length()));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.debug("Failed to get user info for [" + uName + "]: " + e.getMessage());


                try {
                    // isOpen guards the close, so the finally block does not close the Person a
                    // second time.
                    if (pObj.isOpen()) {
                        pObj.close(connector.getContext());

                    }
                } catch (Exception ee) {
                    //ignored
                }

                // null here means the assignment lookup failed, which differs from an empty list
                // meaning no matching contexts.
                return null;
            } finally {
                // Runs on both paths. Close failures are dropped so that they never replace the
                // result or the original error.
                try {
                    if (pObj.isOpen()) {
                        pObj.close(connector.getContext());
                    }
                } catch (Exception e) {
                    //ignored
                }
            }

            //keep the security contexts of the person that also appear in its assignments
            String[] userIds = EnoviaAdapter.query(connector,
                    "Person", uName, "-", "*", (short) 1000, false);

            // More than one hit, or none, skips the lookup and leaves roleList empty.
            if (userIds != null && userIds.length == 1) {
                String cUserId = userIds[0];

                List<String> securityContextNames = new ArrayList<String>();

                // Any object type linked through Assigned Security Context is accepted, one level
                // from the person.
                ExpandResult expRet = EnoviaAdapter.expand(connector, cUserId, "*",
                        "Assigned Security Context");

                if (expRet != null && expRet.businessObjectIds != null && expRet.businessObjectIds.length > 0) {
                    for (final String cCntId : expRet.businessObjectIds) {
                        EnoviaObject tmpObj = EnoviaAdapter.getBusinessObject(connector, cCntId, new String[]{"name"});

                        // Read through the non-throwing reader. A failed read leaves "name" unset
                        // and the context is then skipped as having no assignment.
                        String cCnxName = tmpObj.getAttributes().get("name");


                        // Exact, case-sensitive comparison with the assignment names stripped of
                        // "ctx::".
                        if (userContexts.contains(cCnxName)) {
                            securityContextNames.add(cCnxName);
                        } else {
                            LOGGER.debug("Skip security context [" + cCnxName + "] for user " + uName + ", no assignment found");
                        }
                    }
                }

                if (!securityContextNames.isEmpty()) {
                    for (final String cCnxName : securityContextNames) {
                        //display names for role, organization and collaborative space from settings

                        Enovia.SecurityContextTranslation trans = Settings.get().getEnovia().getSecurityContextTranslation();

                        // default role translation if none is configured
                        if (trans == null) {
                            // The built-in table fills only the role list, so organizations and
                            // collaborative spaces keep their raw names unless Settings provides
                            // translations.
                            trans = new Enovia.SecurityContextTranslation();

                            Enovia.SecurityContextTranslation.Role r1 = new Enovia.SecurityContextTranslation.Role();
                            r1.setName("VPLMAdmin");
                            r1.setDisplay("Administrator");
                            trans.getRole().add(r1);

                            Enovia.SecurityContextTranslation.Role r2 = new Enovia.SecurityContextTranslation.Role();
                            r2.setName("VPLMCreator");
                            r2.setDisplay("Author");
                            trans.getRole().add(r2);

                            Enovia.SecurityContextTranslation.Role r3 = new Enovia.SecurityContextTranslation.Role();
                            r3.setName("VPLMExperimenter");
                            r3.setDisplay("Contributor");
                            trans.getRole().add(r3);

                            Enovia.SecurityContextTranslation.Role r4 = new Enovia.SecurityContextTranslation.Role();
                            r4.setName("VPLMProjectAdministrator");
                            r4.setDisplay("Owner");
                            trans.getRole().add(r4);

                            Enovia.SecurityContextTranslation.Role r5 = new Enovia.SecurityContextTranslation.Role();
                            r5.setName("VPLMProjectLeader");
                            r5.setDisplay("Leader");
                            trans.getRole().add(r5);

                            Enovia.SecurityContextTranslation.Role r6 = new Enovia.SecurityContextTranslation.Role();
                            r6.setName("VPLMViewer");
                            r6.setDisplay("Reader");
                            trans.getRole().add(r6);

                            Enovia.SecurityContextTranslation.Role r7 = new Enovia.SecurityContextTranslation.Role();
                            r7.setName("VPLMSecuredCrossAccess");
                            r7.setDisplay("Public Reader");
                            trans.getRole().add(r7);

                            Enovia.SecurityContextTranslation.Role r8 = new Enovia.SecurityContextTranslation.Role();
                            r8.setName("VPLMAdmin");
                            r8.setDisplay("Administrator");
                            trans.getRole().add(r8);
                        }

                        if (trans != null) {
                            //string is [role].[organization].[collaborative space]
                            String[] compSplt = cCnxName.split("\\.");

                            // For example, "VPLMCreator.OrgA.SpaceB" with the default table gives
                            // ["VPLMCreator.OrgA.SpaceB", "Author.OrgA.SpaceB"]. A name with more
                            // or fewer than two dots is paired with itself.
                            if (compSplt != null && compSplt.length == 3) {
                                String org = compSplt[1];
                                String space = compSplt[2];
                                String role = compSplt[0];

                                List<Enovia.SecurityContextTranslation.Organization> orgList = trans.getOrganization();
                                if (org != null && orgList != null) {
                                    for (Enovia.SecurityContextTranslation.Organization cOrg : orgList) {
                                        // The first entry whose name matches and whose display is
                                        // non-empty wins. Entries with an empty display are passed
                                        // over and the search goes on.
                                        if (cOrg != null && org.equals(cOrg.getName())) {
                                            String orgNewName = cOrg.getDisplay();

                                            if (!StringUtil.isNullOrEmpty(orgNewName)) {
                                                org = orgNewName;
                                                break;
                                            }
                                        }
                                    }
                                }

                                List<Enovia.SecurityContextTranslation.CollaborativeSpace> csList = trans.getCollaborativeSpace();
                                if (space != null && csList != null) {
                                    for (Enovia.SecurityContextTranslation.CollaborativeSpace cCS : csList) {
                                        if (cCS != null && space.equals(cCS.getName())) {
                                            String spaceNewName = cCS.getDisplay();

                                            if (!StringUtil.isNullOrEmpty(spaceNewName)) {
                                                space = spaceNewName;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Role translation runs last, but the parts are joined in role,
                                // organization, space order.
                                List<Enovia.SecurityContextTranslation.Role> rList = trans.getRole();
                                if (role != null && rList != null) {
                                    for (Enovia.SecurityContextTranslation.Role cRole : rList) {
                                        if (cRole != null && role.equals(cRole.getName())) {
                                            String roleNewName = cRole.getDisplay();

                                            if (!StringUtil.isNullOrEmpty(roleNewName)) {
                                                role = roleNewName;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // The raw name is kept next to the display form, so callers can
                                // display one and still use the other.
                                roleList.add(new String[]{cCnxName, role + "." + org + "." + space});
                            } else {
                                //unexpected format, display as is
                                roleList.add(new String[]{cCnxName, cCnxName});
                            }

                        } else {
                            // Adds the pair unchanged, the same as an unexpected format.
                            roleList.add(new String[]{cCnxName, cCnxName});
                        }
                    }

                }
            }

            // Empty when the person is not unique, when no linked context has a matching
            // assignment, or when no contexts are linked.
            return roleList;

        } catch (Exception e) {

            final String errorMessage = "Failed to get role info for user: " + e.getMessage();
            LOGGER.error(errorMessage, e);
            throw new EnoviaException(errorMessage, e);

        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Runs an MQL print for the person's preference_DefaultSecurityContext property value. Returns
     * the text after "=", trimmed, or null when the output is empty. Any failure, including output
     * without "=", is raised as an EnoviaException.
     */
    public static String getPreferredCredentials(EnoviaConnector connector, String userName) throws EnoviaException {
        final String methodName = "EnoviaAdapter.getPreferredCredentials";
        Tasklogger.startFunction(methodName);
        try {
            // the user name is passed as a command argument, not spliced into the command
            String mqlOutput = MQLCommand.exec(connector.getContext(),
                    "print person $1 select property[preference_DefaultSecurityContext].value;",
                    new String[]{userName});

            LOGGER.debug("mqlOutput: " + mqlOutput);

            // Empty output returns null without any attempt to parse it.
            if (StringUtil.isNullOrEmpty(mqlOutput)) {
                return null;
            }

            // For example, "property[preference_DefaultSecurityContext].value =
            // VPLMCreator.OrgA.SpaceB" gives "VPLMCreator.OrgA.SpaceB". Output with no "=" throws
            // an index error, and a value that itself contains "=" is cut at that sign.
            String preferredCredentials = mqlOutput.split("=")[1].trim();

            LOGGER.info("preferredCredentials " + preferredCredentials);

            return preferredCredentials;

        } catch (Exception e) {
            // The user name goes into the message so that failures for different users can be told
            // apart in the log.
            String errorMessage = "Failed to get preferred credentials for user [" + userName + "]: " + e.getMessage();
            LOGGER.error(errorMessage, e);
            throw new EnoviaException(errorMessage, e);
        } finally {
            Tasklogger.endFunction(methodName);
        }
    }


}
