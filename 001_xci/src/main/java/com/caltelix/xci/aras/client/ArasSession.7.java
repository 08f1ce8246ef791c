package com.caltelix.xci.aras.client;

import com.caltelix.xci.aras.exceptions.ArasException;
import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Aras.ActionExtraAttributes.TypeAndAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.xml.namespace.NamespaceContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Implementation of the Aras-PDM logout session
 */
public class ArasSession implements IPdmLogoutSession, AutoCloseable {

	private static final Logger LOG = LogManager.getLogger(ArasSession.class);

    /**
     * Maps the id of a checked-out item to the id of the version created for it. The values
     * identify working copies.
     */
    final java.util.HashMap<String, String> newVersionMap = new java.util.HashMap<String, String>(); // old Id -> new Id

    private Map<String, Boolean> manualVersioningMap = new HashMap<String, Boolean>();
    private List<String> versionableTypes = new ArrayList<>();
    private Map<String, String> propertyLoadMap = new HashMap<String, String>();

	private static final NamespaceContext nsCtx =
		new SimpleNamespaceContext("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");

    /**
     * do an action based on the current changes (attributes might have been
     * changed before). If actionName.equals("version") a aml of the form
     * "<AML><Item type='Part' action='version'>...</item></aml" is generated.
     * Additional properties are added into AML. So this is only useful for
     * specific actions like "version".
     * 
     * @param item
     * @param actionName
     * @param propsAndValues
     * @return the resulting item or null
     * @throws PdmException
     */
    private ArasItem doSimpleActionWithAttributes(ArasItem item,
            String actionName, Map<String, String> propsAndValues)
            throws PdmException {
        String MC = "ArasSession.doSimpleActionWithAttributes";
        Tasklogger.startFunction(MC);
        LOG.debug("doSimpleActionWithAttributes start");

        try {
            String s = actionName; // version, lock
            String t = item.getType();

            // Each fragment starts with a comma because it is appended after "id" in the select
            // attribute, for example "id,keyed_name,...,state". Values in propertyLoadMap must
            // follow the same leading-comma form.
            String prop = ",keyed_name,description,created_on,modified_on,state";
            // versionableTypes have additional properties
            if (versionableTypes.contains(t))
                prop += ",generation,config_id,item_number,major_rev,name";

            // add type specific default properties
            if (propertyLoadMap.containsKey(t))
                prop += propertyLoadMap.get(t);

            // add files for CAD
            if (t.equals("CAD"))
                prop += ",native_file,viewable_file,view_file,thumbnail";

            // add thumbnails for Document
            if (t.equals("Document"))
                prop += ",thumbnail";

            StringBuilder aml = new StringBuilder();
            // The type, uid and action are put into the attributes without escaping, and the keys
            // of propsAndValues become element names as they stand. Only the values are escaped.
            aml.append("<AML><Item type='" + t + "' id='" + item.getUid()
                    + "' action='" + s + "' select='id" + prop + "'>");
            for (String key : propsAndValues.keySet())
                aml.append("<" + key + ">"
                        + XmlUtil.escape(propsAndValues.get(key)) + "</" + key
                        + ">");
            aml.append("</Item></AML>");

            Document doc = callAML(aml.toString());
            checkResult(doc, s + " extra");

            NodeList nl = XmlUtil.getNodeList(doc,
                    "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);

            if ((nl != null) && (nl.getLength() > 0)) {
                // Which wrapper is built depends only on these three type names, not on
                // versionableTypes.
                if ("Part".equals(item.getType()) || "CAD".equals(item.getType())
                        || "Document".equals(item.getType())) {
                    ArasVersionable currentItem = createArasVersionable(nl
                            .item(0));
                    return currentItem;
                } else {
                    ArasNonVersionable currentItem = createArasNonVersionable(nl
                            .item(0));
                    return currentItem;
                }
            }
            return null;
        } catch (PdmException pe) {
            throw pe;
        } catch (Exception e) {
            throw new ArasException(e);
        } finally {
            LOG.debug("doSimpleActionWithAttributes end");
            Tasklogger.endFunction(MC);
        }
    }

	/**
	 * cancel checkout the passed object. If the item is a new version created
	 * by a checkout, this version is purged; otherwise the item is unlocked.
	 * 
	 * @param item
	 * @return the resulting item
	 */
    public ArasItem cancelCheckoutItem(ArasItem item) throws PdmException {
        String MC = "ArasSession.cancelCheckoutItem";
        Tasklogger.startFunction(MC);
        LOG.debug("cancelCheckoutItem start");

        try {
            ArasItem currentItem=null;

            // newVersionMap holds the ids of versions created by checkoutItem as its values. An
            // item found there is a working copy, so cancelling means purging it. Any other item
            // was only locked and just gets unlocked.
            if (newVersionMap.containsValue(item.getUid())){
                // purge the new version created by the checkout
                currentItem = doSimpleAction(item, "purge");

                LOG.debug("cancelCheckout: removing id from checkedOutList ["+item.getUid()+"]");
                // remove working copy from checked out map
                Collection<String> c = newVersionMap.values();
                Iterator<String> itr = c.iterator();
                while(itr.hasNext()) {
                    String v =  itr.next();
                    if (v != null && v.equals(item.getUid())) {
                        // Removing through the values() view deletes the whole old-id to new-id
                        // entry from newVersionMap, so the old id is no longer mapped once the
                        // working copy is purged. Only the first matching entry goes, and the loop
                        // breaks straight away so the iterator is never advanced after the map has
                        // changed.
                        c.remove(v);
                        break;
                    }
                }
            } else {
            	currentItem = doSimpleAction(item, "unlock");
            }
            return currentItem;
        } catch (PdmException pe) {
            LOG.warn("cancelCheckoutItem: " + pe.getMessage());
            throw pe;
        } catch (Exception e) {
            LOG.warn("cancelCheckoutItem: " + e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("cancelCheckoutItem end");
            Tasklogger.endFunction(MC);
        }
    }

	/**
	 * cancel checkout of multiple items. Entries for failed items are null.
	 * 
	 * @param items
	 * @return the resulting items
	 */
	public ArasItem[] cancelCheckout(ArasItem[] items) {
        String MC = "ArasSession.cancelCheckout";
        Tasklogger.startFunction(MC);
        LOG.debug("cancelCheckout start");

        try {
            ArasItem[] retVal;
            // A null or empty input gives an empty result. Otherwise the result has the same
            // length as the input, and null entries stay null.
            if (items == null || items.length == 0) {
                retVal = new ArasItem[0];
            } else {
                retVal = new ArasItem[items.length];
                // Items are processed one at a time in array order, so results line up with the
                // input by index.
                for (int i = 0; i < items.length; i++) {
                    ArasItem item_i = items[i];
                    if (item_i != null) {
                        try {
                        	ArasItem cancel=cancelCheckoutItem(item_i);
                            retVal[i] = cancel;
                        } catch (PdmException e) {
                            // ignore
                            retVal[i] = null;
                        }
                    }
                }
            }

            return retVal;
        } finally {
            LOG.debug("cancelCheckout end");
            Tasklogger.endFunction(MC);
        }
	}

	/**
	 * single checkin
	 * 
	 * @param item
	 * @return - ArasItem the checked in item
	 */
	public ArasItem checkinItem(ArasItem item) throws PdmException {
        String MC = "ArasSession.checkinItem";
        Tasklogger.startFunction(MC);
        LOG.debug("checkinItem start");

        try {

            ArasItem answer = doSimpleAction(item, "unlock");
            LOG.debug("checkin: removing id from checkedOutList [" + item.getUid() + "]");
            if (newVersionMap.containsValue(item.getUid())) {
                Collection<String> c = newVersionMap.values();
                Iterator<String> itr = c.iterator();
                while (itr.hasNext()) {
                    String v = itr.next();
                    if (v != null && v.equals(item.getUid())) {
                        // Removing through the values() view drops the entire mapping whose value
                        // is this item's id. After check-in the item no longer counts as a working
                        // copy, so a later cancelCheckoutItem on it unlocks instead of purging.
                        c.remove(v);
                        break;
                    }
                }
            }

            return answer;
        } catch (PdmException pe) {
            LOG.warn("checkinItem: " + pe.getMessage());
            throw pe;
        } catch (Exception e) {
            LOG.warn("checkinItem: " + e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("checkinItem end");
            Tasklogger.endFunction(MC);
        }
    }

	/**
	 * multiple checkin. Entries for failed items are null.
	 * 
	 * @param items
	 */
	public ArasItem[] checkin(ArasItem[] items) {
        String MC = "ArasSession.checkin";
        Tasklogger.startFunction(MC);
        LOG.debug("checkin start");

        try {
            ArasItem[] retVal;
            if (items == null || items.length == 0) {
                retVal = new ArasItem[0];
            } else {
                retVal = new ArasItem[items.length];
                // The result is positional like the input. Null or failed entries stay null.
                for (int i = 0; i < items.length; i++) {
                    ArasItem item_i = items[i];
                    if (item_i != null) {
                        try {
                        	ArasItem result=checkinItem(item_i);
                            retVal[i] = result;
                        } catch (PdmException e) {
                            // ignore
                            retVal[i] = null;
                        }
                    }
                }
            }
            return retVal;
        } finally {
            LOG.debug("checkin end");
            Tasklogger.endFunction(MC);
        }
	}

	/**
	 * checks out the passed item: either locks it or creates a new version,
	 * depending on the manual versioning setting of its type.
	 * 
	 * @param item
	 * @return the locked item or the new version
	 * @throws PdmException
	 */
	public ArasItem checkoutItem(ArasItem item) throws PdmException {
        String MC = "ArasSession.checkoutItem";
        Tasklogger.startFunction(MC);
        LOG.debug("checkoutItem start");

        try {
            ArasItem currentItem = null;

            // if no setting for type then use default: lock item
            boolean doLock = true;
            // A type with no entry in manualVersioningMap falls back to locking. A true entry also
            // locks. Only an explicit false creates a new version.
            if(manualVersioningMap.containsKey(item.getType()))
                doLock=manualVersioningMap.get(item.getType());

            if (doLock) {
                currentItem = doSimpleAction(item, "lock");
                LOG.debug("checkout: locked ["+currentItem.getUid()+"]");
            } else {
                Map<String, String> versionParams=getExtraAttributesForAction(item, "version");
                if(!versionParams.isEmpty())
                    currentItem = doSimpleActionWithAttributes(item, "version", versionParams);
                else
                    currentItem = doSimpleAction(item, "version");
                if (currentItem == null) {
                    throw new ArasException("Failed to version " + item);
                }
                LOG.debug("checkout: versioned, adding id to checkedOutList ["+currentItem.getUid()+"]");
                // This records old id -> new id, so check-in and cancel can later tell that the
                // new version is a working copy. The lock branch adds nothing here.
                newVersionMap.put(item.getUid(), currentItem.getUid());
            }

            // This check covers both branches. A lock or version result built as
            // ArasNonVersionable is rejected with a "Failed to version" error, even when only a
            // lock was done.
            if (!(currentItem instanceof ArasVersionable)) {
                throw new ArasException("Failed to version " + item);
            }
            return currentItem;
        } catch (PdmException pe) {
            LOG.warn("checkoutItem: " + pe.getMessage());
            throw pe;
        } catch (Exception e) {
            LOG.warn("checkoutItem: " + e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("checkoutItem end");
            Tasklogger.endFunction(MC);
        }
    }

    /**
     * Returns the extra property values configured for this type and action, or an empty map when
     * the feature is disabled or no rule matches. It never returns null.
     */
    private Map<String, String> getExtraAttributesForAction(ArasItem item,
            String actionName) throws Exception {

        Map<String, String> answer = new HashMap<String, String>();

        com.caltelix.xci.settings.general.Aras settings = Settings.general().getAras();
        if (settings != null
                && settings.getActionExtraAttributes() != null
                && settings.getActionExtraAttributes().isEnabled()) {

            String type = item.getType();
            List<TypeAndAction> ta = settings.getActionExtraAttributes()
                    .getTypeAndAction();

            if (ta != null && ta.size() > 0) {
                // Every rule matching both type and action is applied, in list order. Later rules
                // overwrite keys set by earlier ones.
                for (TypeAndAction e : ta) {
                    if (type != null && type.equals(e.getType())
                            && actionName != null
                            && actionName.equals(e.getAction())) { // matches

                        if (e.isGetall()) {
                            StringBuilder aml = new StringBuilder();
                            aml.append("<AML><Item type='" + item.getType()
                                    + "' id='" + item.getUid()
                                    + "' action='get'></Item></AML>");
                            Document doc = callAML(aml.toString());
                            checkResult(doc, "getAll");
                            NodeList nl = XmlUtil.getNodeList(doc,
                                    "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item",
                                    nsCtx);
                            // The full attribute set is used only when the get returns exactly one
                            // item. Otherwise the map stays empty, or keeps values from an earlier
                            // matching rule.
                            if (nl != null && nl.getLength() == 1) {
                                Map<String,String> attrs = XmlUtil.getTextChildren(nl.item(0));
                                // This replaces the whole answer map, so entries collected from
                                // earlier matching rules are discarded.
                                answer = attrs;
                            }
                        } else { // get specified extra attributes
                            List<String> l = e.getActionExtraAttribute();
                            if (l != null && l.size() > 0) {
                                // first handle local properties---they are already fetched
                                List<String> realQueries = new ArrayList<String>();
                                for (String s : l) {
                                    // Properties already held by the item are taken from it
                                    // directly. Only the missing ones go to the server, in a
                                    // single getAttributeValues call.
                                    if (item.hasProperty(s))
                                        answer.put(s,
                                                item.getPropertyValue(s));
                                    else
                                        realQueries.add(s);
                                }
                                if (realQueries.size() > 0) {
                                    String[] s1 = realQueries
                                            .toArray(new String[realQueries
                                                    .size()]);
                                    String[] s2 = getAttributeValues(item, s1);
                                    // Names and values are paired by position. If fewer values
                                    // come back than were asked for, the trailing names are left
                                    // out.
                                    for (int i = 0; i < s1.length
                                            && i < s2.length; i++)
                                        answer.put(s1[i], s2[i]);
                                }
                            }
                        }
                    }
                }
            }
        }

        return answer;
    }

	/**
	 * Check out multiple objects. Entries for failed items are null.
	 * 
	 * @param items
	 */
	public ArasItem[] checkout(ArasItem[] items) {
        String MC = "ArasSession.checkout";
        Tasklogger.startFunction(MC);
        LOG.debug("checkout start");

        try {
            ArasItem[] retVal;
            if (items == null || items.length == 0) {
                retVal = new ArasItem[0];
            } else {
                retVal = new ArasItem[items.length];
                // The result is positional like the input. Null or failed entries stay null. Each
                // item goes through checkoutItem, so with manual versioning the returned entry is
                // a new version.
                for (int i = 0; i < items.length; i++) {
                    ArasItem item_i = items[i];
                    if (item_i != null) {
                        try {
                            ArasItem result = checkoutItem(item_i);
                            retVal[i] = result;
                        } catch (PdmException e) {
                            // ignore
                            retVal[i] = null;
                        }
                    }
                }
            }
            return retVal;
        } finally {
            LOG.debug("checkout end");
            Tasklogger.endFunction(MC);
        }
	}

	/**
	 * checks whether the current user has the permission "can_&lt;actionName&gt;"
	 * for the passed item.
	 * 
	 * @param actionName
	 *        the action name
	 * @return true if the permission is granted
	 */
	public boolean hasPermissionForAction(ArasItem item, String actionName) throws PdmException {
        String MC = "ArasSession.hasPermissionForAction";
        Tasklogger.startFunction(MC);
        LOG.debug("hasPermissionForAction start");

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("<AML><Item type='" + item.getType() + "' id='" + item.getUid() + "' action='getPermissions' access_type='can_" + actionName
                    + "'></Item></AML>");

            Document doc;
            // This request goes through ApplyItem, so the result is read from ApplyItemResponse
            // rather than from the plain Result path.
            doc = callAML(sb.toString(), "ApplyItem");
            checkResult(doc, "getPermissions");
            String result = XmlUtil.getString(doc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/ApplyItemResponse/Result", nsCtx);
            // Permission is granted only when the result text is exactly "1". A missing result or
            // any other value counts as denied.
            return (result != null && result.equals("1"));
        } catch (PdmException pe) {
            LOG.warn("hasPermissionForAction: " + pe.getMessage());
            throw pe;
        } catch (Exception e) {
            LOG.warn("hasPermissionForAction: " + e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("hasPermissionForAction end");
            Tasklogger.endFunction(MC);
        }

	}

	/**
	 * returns the user who locked the passed item, otherwise the user who
	 * last modified it, otherwise the user who created it.
	 * 
	 * @param item
	 * @return User or null
	 */
    public ArasItem getOwningUser(ArasItem item) throws PdmException {
        String MC = "ArasSession.getOwningUser";
        Tasklogger.startFunction(MC);
        LOG.debug("getOwningUser start");

        try {
            StringBuilder aml = new StringBuilder();
            aml.append("<AML>");
            aml.append("<Item type='" + item.getType() + "' action='get' select='locked_by_id,modified_by_id,created_by_id'>");
            aml.append("<id>" + item.getUid() + "</id>");
            aml.append("<created_by_id><Item type='User' action='get'></Item></created_by_id>");
            aml.append("<locked_by_id><Item type='User' action='get'></Item></locked_by_id>");
            aml.append("<modified_by_id><Item type='User' action='get'></Item></modified_by_id>");
            aml.append("</Item>");
            aml.append("</AML>");
            Document doc = callAML(aml.toString());
            checkResult(doc, "get");

            String xpath = "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/locked_by_id/Item";
            NodeList nl = XmlUtil.getNodeList(doc, xpath, nsCtx);
            // The priority is locker first, then last modifier, then creator. The first user item
            // found is returned.
            if (nl != null && nl.getLength() > 0) {
                return getModelObjectProxy(nl.item(0));
            }

            xpath = "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/modified_by_id/Item";
            nl = XmlUtil.getNodeList(doc, xpath, nsCtx);
            if (nl != null && nl.getLength() > 0) {
                return getModelObjectProxy(nl.item(0));
            }

            xpath = "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/created_by_id/Item";
            nl = XmlUtil.getNodeList(doc, xpath, nsCtx);
            if (nl != null && nl.getLength() > 0) {
                return getModelObjectProxy(nl.item(0));
            }

            return null;
        } catch (Exception e) {
            throw new ArasException(e);
        } finally {
            LOG.debug("getOwningUser end");
            Tasklogger.endFunction(MC);
        }

    }

	/**
	 * creates a relation of the given type between the parent and the child.
	 * If the parent is not checked out, it is checked out before and checked
	 * in afterwards.
	 * 
	 * @param relationType
	 *        the relation type
	 * @param parentItem
	 *        the parent object
	 * @param childItem
	 *        the object to attach to the former one
	 */
    public ArasItem createRelation(String relationType, ArasItem parentItem,
            ArasItem childItem) throws PdmException {
        String MC = "ArasSession.createRelation";
        Tasklogger.startFunction(MC);
        LOG.debug("createRelation start");

        boolean revertToOriginal = false;

        try {
            // A parent that is not checked out gets checked out first. With manual versioning,
            // parentItem is then the new version, so the relation is attached to that version
            // rather than to the item that was passed in.
            if (!isCheckedOut(parentItem)) {
                parentItem = checkoutItem(parentItem);
                revertToOriginal = true;
            }

            String prop = ",keyed_name,modified_on";

            if (propertyLoadMap.containsKey(relationType))
                prop += propertyLoadMap.get(relationType);

            StringBuilder sb = new StringBuilder();
            sb.append("<AML>");
            sb.append("<Item type='" + relationType + "' action='add' select='id,related_id" + prop + "'>");
            // For "Part CAD" the behavior is sent on add and then set again by a separate edit of
            // the new relation. Afterwards doc holds the edit's response, so the item returned
            // below is parsed from that response.
            if ("Part CAD".equals(relationType))
                sb.append("<behavior>hard_fixed</behavior>");
            sb.append("<source_id>" + parentItem.getUid() + "</source_id>");
            sb.append("<related_id>" + childItem.getUid() + "</related_id>");
            sb.append("<external_owner>T-Systems.Mechanical.3DEXPERIENCE</external_owner>");
            sb.append("</Item>");
            sb.append("</AML>");

            Document doc = callAML(sb.toString());
            checkResult(doc, "create relation");

            if ("Part CAD".equals(relationType)) {
                String relId = XmlUtil.getString(doc,"/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/id", nsCtx);
                sb = new StringBuilder();
                sb.append("<AML>");
                sb.append("<Item type='" + relationType + "' action='edit' id='" + relId + "'>");
                sb.append("<behavior>hard_fixed</behavior>");
                sb.append("</Item>");
                sb.append("</AML>");
                doc = callAML(sb.toString());
                checkResult(doc, "set hard_fixed at relation");
            }

            NodeList nl = XmlUtil.getNodeList(doc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
            if (nl != null && nl.getLength() > 0) {
                // The last Result/Item is used. After the "Part CAD" edit that is the edited
                // relation.
                ArasNonVersionable newItem = createArasNonVersionable(nl.item(nl.getLength() - 1));
                return newItem;
            } else
                return null;
        } catch (PdmException pe) {
            LOG.warn("createRelation: " + pe.getMessage());
            throw pe;
        } catch (Exception e) {
            LOG.warn("createRelation: " + e.getMessage());
            throw new ArasException(e);
        } finally {
            // The check-in runs in finally, so a parent checked out here is released even when the
            // relation could not be added. If that check-in throws, its exception replaces the one
            // from the try block.
            if (revertToOriginal)
                checkinItem(parentItem);
            LOG.debug("createRelation end");
            Tasklogger.endFunction(MC);
        }
    }

    /**
     * Delete children from a PdmItem. For every child its source_id object is
     * fetched and the instance is deleted; errors are logged and ignored.
     * 
     * @param item - The parent
     * @param childArray - Array with childs to delete
     */
    public void deleteChildren(ArasItem item, ArasItem[] childArray) throws PdmException {
        String MC = "ArasSession.deleteChildren";
        Tasklogger.startFunction(MC);
        LOG.debug("deleteChildren start");

        try {

            if (childArray != null && childArray.length > 0) {
                for (ArasItem child : childArray) {
                    try {
                        // The child's source_id object is taken as the structure relation that
                        // holds it. A child without one is logged and skipped, and the other
                        // children are still processed.
                        ArasItem structRel = getObjectForAttribute(child, "source_id");
                        if (structRel != null)
                            deleteInstance(item, structRel, child);
                        else
                            LOG.error("failed to retrieve Structure Relation for " + child);
                    } catch (Exception e) {                    
                        LOG.error("ignoring error: " + e.getMessage());
                    }
                }
            }
        } finally {
            LOG.debug("deleteChildren end");
            Tasklogger.endFunction(MC);
        }
    }

    /**
     * Purges the child below the structure relation within an update of the
     * parent. If the structure relation has no remaining children afterwards,
     * the structure relation itself is purged as well.
     * 
     * @param parentItem
     * @param structureRel
     *            - The structure relation
     * @param childItem
     *            - Purge this child of the relation
     */
    private void deleteInstance(ArasItem parentItem, ArasItem structureRel, ArasItem childItem) throws PdmException {
        String MC = "ArasSession.deleteInstance";
        Tasklogger.startFunction(MC);
        LOG.debug("deleteInstance start");

        try {
            String structureRelType = structureRel.getType();
            String childItemType    = childItem.getType();
            String parentItemType   = parentItem.getType();

            StringBuilder aml = new StringBuilder();
            aml.append("<AML>");
            aml.append("<Item type='" + parentItemType + "' id='" + parentItem.getUid() + "' action='update'>");
            // The parent's configured extra attributes for "update" are sent with each update.
            // Empty keys are skipped because they would produce invalid element names.
            Map<String,String> extraAttributes = getExtraAttributesForAction(parentItem, "update");
            if (extraAttributes != null && !extraAttributes.isEmpty()) {
                for (String key : extraAttributes.keySet()) {
                    if (!StringUtil.isNullOrEmpty(key)) {
                        aml.append("<" + key + ">" + XmlUtil.escape(extraAttributes.get(key)) + "</" + key + ">");
                    }
                }
            }
            aml.append("<Relationships>");
            aml.append("<Item type='" + structureRelType + "' id='" + structureRel.getUid() + "' action='edit'>");
            aml.append("<behavior>hard_fixed</behavior>");
            aml.append("<Relationships>");
            aml.append("<Item type='" + childItemType + "' id='" + childItem.getUid() + "' action='purge'></Item>");
            aml.append("</Relationships>");
            aml.append("</Item>");
            aml.append("</Relationships>");
            aml.append("</Item>");
            aml.append("</AML>");
            Document doc = callAML(aml.toString());
            checkResult(doc, "delete " + childItemType);

            // The Part BOM quantity is updated after the child purge and before checking whether
            // any children remain.
            if (structureRelType.equals("Part BOM"))
                updateQuantity(structureRel);

            // check for remaining children and delete the structure relation if there are none
            aml = new StringBuilder();
            aml.append("<AML>");
            aml.append("<Item type='" + structureRelType + "' id='" + structureRel.getUid() + "' action='get' select='id'>");
            aml.append("<Relationships>");
            aml.append("<Item type='" + childItemType + "' select='id'></Item>");
            aml.append("</Relationships>");
            aml.append("</Item>");
            aml.append("</AML>");
            doc = callAML(aml.toString());
            checkResult(doc, "expand " + structureRelType);

            NodeList relations = XmlUtil.getNodeList(doc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
            // The relation itself is purged only when the follow-up get finds no children of this
            // child type left below it.
            if (relations == null || relations.getLength() == 0) {
                aml = new StringBuilder();
                aml.append("<AML>");
                aml.append("<Item type='" + parentItemType + "' id='" + parentItem.getUid() + "' action='update'>");
                // The extra attributes are fetched again rather than reused, so a "getall" rule
                // costs one more server call here.
                extraAttributes = getExtraAttributesForAction(parentItem, "update");
                if (extraAttributes != null && !extraAttributes.isEmpty()) {
                    for (String key : extraAttributes.keySet()) {
                        if (!StringUtil.isNullOrEmpty(key)) {
                            aml.append("<" + key + ">" + XmlUtil.escape(extraAttributes.get(key)) + "</" + key + ">");
                        }
                    }
                }
                aml.append("<Relationships>");
                aml.append("<Item type='" + structureRelType + "' id='" + structureRel.getUid() + "' action='purge'></Item>"); // relation
                aml.append("</Relationships>");
                aml.append("</Item>");
                aml.append("</AML>");
                doc = callAML(aml.toString());
                checkResult(doc, "delete " + structureRelType);
            }
        } catch (PdmException pe) {
            LOG.warn("deleteInstance: " + pe.getMessage());
            throw pe;
        } catch (Exception e) {
            LOG.warn("deleteInstance: " + e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("deleteChildren end");
            Tasklogger.endFunction(MC);
        }
    }
 
	/**
     * delete all passed objects. For passed parts, the Part BOM relations
     * whose source_id is one of the passed items are deleted first.
     * 
     * @param items
     */
    public IPdmModelObject[] deleteObjects(ArasItem[] items) throws PdmException {
        String MC = "ArasSession.deleteObjects";
        Tasklogger.startFunction(MC);
        LOG.debug("deleteObjects start");
        try {

            // A null or empty input returns an empty array without calling the server.
            if (items == null || items.length <= 0)
                return new IPdmModelObject[0];

            try {
				// First delete all structure relations (= Part BOMs) whose source_id is
				// included in the list.

				for (ArasItem item : items) {
					if ("Part".equals(item.getType())) {
						// Part BOM relations are deleted before the items themselves, and only
						// those whose source_id is one of the passed items.
						ArasItem[] structRels = this.getReferenced(item, "Part BOM");

						if (structRels != null && structRels.length > 0) {
							for (ArasItem baseitem : structRels) {
								String xmlAnswer = getAttributeValue(baseitem, "source_id");

								if (!StringUtil.isNullOrEmpty(xmlAnswer)) {
									for (ArasItem item2 : items) {
										// A relation is deleted once, on the first matching id.
										if (xmlAnswer.equals(item2.getUid())) {
                                            deleteItem(baseitem);
											break;
										}
									}
								}
							}
						}
					}
				}

				// Delete passed items.
				deleteItems(items);
				// On success the passed array itself is returned.
				return items;

			} catch (Exception e) {
				LOG.error("ignoring error: " + e.getMessage());
			}
            return new IPdmModelObject[0];

        } finally {
            LOG.debug("deleteObjects end");
            Tasklogger.endFunction(MC);
        }
    }

}
