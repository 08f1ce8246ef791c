package com.caltelix.xci.aras.client;

import com.caltelix.xci.aras.exceptions.ArasException;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceInput;
import com.caltelix.xci.settings.Settings;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import javax.xml.namespace.NamespaceContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represent a connected Aras session.
 */
public class ArasSession implements IPdmLogoutSession, AutoCloseable
{
    private static final Logger LOG = LogManager.getLogger(ArasSession.class);

    /**
     * This namespace context binds the SOAP-ENV prefix used in every response XPath in this class.
     */
    private static final NamespaceContext nsCtx =
        new SimpleNamespaceContext("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");

    /**
     * Caches items by id for the lifetime of the session. Access goes through a synchronized
     * wrapper, so iterating its views requires holding the map's lock or working on a copy.
     */
    private final Map<String, ArasItem> idItemMap = Collections.synchronizedMap(new HashMap<>());

    private String corporateTimeZone = null;
    private String corporateJavaTimeZoneId = null;

    private String cadInstanceInstanceNameAttributeName = "name";


    private Set<String> validStructureClassifications = new HashSet<>();

    /**
     * Send an item with the given action and properties to Aras.
     * 
     * @param itemType
     *            Aras ItemType of operation
     * @param osAction
     *            action of the item
     * @param systemProperties
     *            Props for systemCall service.
     * @throws ArasException
     *             error calling Aras
     * @return the response as XML string, or null if the response has no result
     */
    public String systemCall(String itemType, String osAction,
        Map<String, String> systemProperties) throws ArasException
    {
        final String functionName = "ArasSession.systemCall";
        Tasklogger.startFunction(functionName);
        LOG.debug("systemCall start");
        try
        {
            // call Aras to create the systemCall
            final StringBuilder amlCmd = new StringBuilder();
            amlCmd.append("<AML>");
            amlCmd.append("<Item type='" + itemType + "' action='" + osAction + "'>");
            for (final String key : systemProperties.keySet())
            {
                // Property names become element names without escaping, so each key must be a
                // valid XML name. Only the values are escaped.
                amlCmd.append(
                    "<" + key + ">" + XmlUtil.escape(systemProperties.get(key)) + "</" + key + ">");
            }
            amlCmd.append("</Item>");
            amlCmd.append("</AML>");

            final Document responseDoc = callAML(amlCmd.toString());
            checkResult(responseDoc, osAction + " systemCall");
            final NodeList systemCallResultNodeList =
                XmlUtil.getNodeList(responseDoc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result", nsCtx);

            String systemCall = null;
            // The whole response document is returned as text, not just the Result node. The
            // method returns null only when the response has no Result element.
            if ((systemCallResultNodeList != null) && (systemCallResultNodeList.getLength() > 0))
            {
                systemCall = XmlUtil.writeXmlToString(responseDoc);
            }
            return systemCall;
        }
        catch (final ArasException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new ArasException(e);
        }
        finally
        {
            LOG.debug("systemCall end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Get the first revision of the item type's revision sequence not yet used by the document.
     * 
     * @param documentNumber
     *            Aras document number
     * @param docNoStructId
     *            Aras item type name
     * @param classification
     *            classification of structure
     * @throws PdmException
     *             no free revision found or error calling Aras
     * @return next document revision
     */
    public String generateDocumentRevisionId(String documentNumber, String docNoStructId,
        String classification) throws PdmException
    {
        final String functionName = "ArasSession.generateDocumentRevisionId";
        Tasklogger.startFunction(functionName);
        LOG.debug("generateDocumentRevisionId start");
        try
        {
            // call Aras to query the revision sequence of the item type
            final StringBuilder amlCmd = new StringBuilder();
            amlCmd.append("<AML>");
            amlCmd.append(
                "<Item type='ItemType' action='get' select='revisions(revision)' >");
            amlCmd.append("<name>" + docNoStructId + "</name>");
            amlCmd.append("</Item>");
            amlCmd.append("</AML>");

            final Document responseDoc = callAML(amlCmd.toString());
            checkResult(responseDoc, "get revision");
            final String[] revisionsArray = XmlUtil
                .getString(responseDoc,
                    "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/revisions/Item/revision", nsCtx)
                .split(" ");
            // return the first revision not yet used by the document
            for (int i = 0; i < revisionsArray.length; i++)
            {
                final List<String> keysList = new ArrayList<String>();
                final List<String> valuesList = new ArrayList<String>();
                keysList.add("item_number");
                valuesList.add(documentNumber);
                if (!StringUtil.isNullOrEmpty(classification))
                {
                    keysList.add("classification");
                    valuesList.add(classification);
                }
                keysList.add("major_rev");
                valuesList.add(revisionsArray[i]);
                // any generation
                keysList.add("generation");
                valuesList.add("*");
                final ArasVersionable[] docRevisions = queryVersionableItem(keysList, valuesList,
                    docNoStructId, new ArrayList<String>(), -1);
                // revision not yet used
                if ((docRevisions == null) || (docRevisions.length <= 0))
                {
                    return revisionsArray[i];
                }
                else if ((i + 1) >= revisionsArray.length)
                {
                    throw new ArasException(
                        "Failed to generateDocumentRevisionId: revision sequence exceeded.");
                }
            }
            throw new ArasException("Failed to generateDocumentRevisionId: revision not found.");
        }
        catch (final PdmException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new ArasException(e);
        }
        finally
        {
            LOG.debug("generateDocumentRevisionId end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Get ISO time-string in corporate time zone, or in local time zone if none is set.
     *
     * @param calendar
     *            the calendar object
     * @return the calendar Aras time
     */
    public String getArasTimeFromCalendar(Calendar calendar) throws PdmException
    {
        final String functionName = "ArasSession.getArasTimeFromCalendar";
        Tasklogger.startFunction(functionName);
        LOG.debug("getArasTimeFromCalendar start");
        try
        {
            final DateUtil dateUtil = new DateUtil();
            final String timeFormat = "yyyy-MM-dd'T'HH:mm:ss";
            // The format is built again on every call because SimpleDateFormat is not thread-safe
            // and is not shared. The fixed US locale keeps the digits and field text the same on
            // every host.
            final DateFormat arasDateFormat =
                new SimpleDateFormat(timeFormat, new Locale("en", "US"));
            String arasTime;
            // The corporate zone is used only when both the zone name and the Java zone id are
            // set. Otherwise the format keeps the JVM default time zone.
            if (!StringUtil.isNullOrEmpty(corporateTimeZone)
                && !StringUtil.isNullOrEmpty(corporateJavaTimeZoneId))
            // set time zone to corporate time zone
            {
                arasDateFormat.setTimeZone(TimeZone.getTimeZone(corporateJavaTimeZoneId));
                arasTime = dateUtil.getDateString(calendar, arasDateFormat);
                LOG.debug("arasTime: " + arasTime);
            }
            else
            {
                arasTime = dateUtil.getDateString(calendar, arasDateFormat);
                LOG.debug("localTimeString: " + arasTime);
            }
            return arasTime;
        }
        catch (final Exception e)
        {
            LOG.error("Faild to getArasTime from calendar " + e.getMessage());
            throw new PdmException("Faild to getArasTime from calendar " + e.getMessage(), e);
        }
        finally
        {
            LOG.debug("getArasTimeFromCalendar end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Get the keyed attributes of item.
     * 
     * @param itemTypeName
     *            item type name.
     * @throws PdmException
     *             error retrieving the keyed attributes
     * @return a list of keyed attributes
     */
    public List<String> getKeyedAttributes(String itemTypeName) throws PdmException
    {
        final String functionName = "ArasSession.getKeyedAttributes";
        Tasklogger.startFunction(functionName);
        LOG.debug("getKeyedAttributes start");
        final List<String> keyedAttributes = new ArrayList<String>();
        try
        {
            // quotes doubled so the name stays inside the where literal
            final String quotedItemTypeName =
                itemTypeName == null ? null : itemTypeName.replace("'", "''");
            final StringBuilder amlCmd = new StringBuilder();
            amlCmd.append("<AML>");
            amlCmd.append("<Item type=\"ItemType\" action=\"get\" select=\"name\" where=\"ItemType.name = '"
                + quotedItemTypeName + "'\">");
            amlCmd.append("<Relationships>");
            amlCmd.append(
                "<Item type=\"Property\" action=\"get\" select=\"name\" where=\"Property.is_keyed = '1'\"/>");
            amlCmd.append("</Relationships>");
            amlCmd.append("</Item>");
            amlCmd.append("</AML>");

            final Document responseDoc = callAML(amlCmd.toString());
            checkResult(responseDoc, "get keyed attributes");
            // names of the keyed properties
            final NodeList attrNodeList = XmlUtil.getNodeList(responseDoc,
                "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item/name", nsCtx);
            if ((attrNodeList != null) && (attrNodeList.getLength() > 0))
            {
                for (int i = 0; i < attrNodeList.getLength(); i++)
                {
                    // add property names into list
                    keyedAttributes.add(attrNodeList.item(i).getTextContent());
                }
            }
        }
        catch (Exception e)
        {
            LOG.error("Failed to get keyed attributes: " + e.getMessage(), e);
            throw new PdmException("Failed to get keyed attributes" + " for ["
                + itemTypeName + "]", e);
        }
        finally
        {
            LOG.debug("getKeyedAttributes end");
            Tasklogger.endFunction(functionName);
        }
        return keyedAttributes;
    }

    /**
     * Add or update an instance below the structure relation between two items.
     *
     * @param sourceArasItem assembly Aras item to add a child
     * @param relatedArasItem child Aras item which can be a CAD Structure or a CAD Instance
     *            or a BOM Instance
     * @param instanceName name of the instance
     * @throws PdmException
     *             failed to add or update the instance
     */
    public void addUpdateCadStructureChild(ArasItem sourceArasItem, ArasItem relatedArasItem,
        String instanceName) throws PdmException
    {
        final String functionName = "ArasSession.addUpdateCadStructureChild";
        Tasklogger.startFunction(functionName);
        LOG.debug("addUpdateCadStructureChild start");
        try
        {
            // Check if the CAD Structure exists
            final ArasItem cadStructureAI =
                getOrAddStructureRelation(sourceArasItem, relatedArasItem);
            if (cadStructureAI == null)
            {
                throw new PdmException("Failed to add Update CadStructure Child to [" + sourceArasItem
                    + "], cannot get CAD Structure");
            }
            // check if the CAD Instance already exists
            final Map<IPdmModelObject, IPdmModelObject> instanceItemMap =
                getChildren(cadStructureAI);
            if (instanceItemMap == null)
            {
                throw new PdmException("Failed to get CadStructure Children from ["
                    + sourceArasItem + "], cannot get children from CAD Structure");
            }
            boolean found_cadInstance = false;
            for (final IPdmModelObject iInstance : instanceItemMap.keySet())
            {
                final ArasItem arasInstance = (ArasItem) iInstance;
                final ArasItem arasItem = (ArasItem) instanceItemMap.get(arasInstance);
                final String instanceInstanceName =
                    getCadInstanceNameForCadInstance(arasInstance);
                // update or create the CAD Instance
                if (arasItem.equals(relatedArasItem) && (instanceInstanceName != null)
                    && instanceInstanceName.equals(instanceName))
                {
                    // if the CAD Instance does exist, update the instance.
                    updateInstance(arasInstance, instanceName,
                        new double[] { 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0,
                            0.0, 0.0, 0.0, 1.0 });
                    // update instance
                    found_cadInstance = true;
                    break;
                }
            }
            // if the CAD Instance does not exist, create instance
            if (!found_cadInstance)
            // instance creation
            {
                createInstance(cadStructureAI, instanceName, new double[] { 1.0, 0.0, 0.0, 0.0, 0.0,
                    1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0 });
            }
        }
        catch (Exception e)
        {
            LOG.error("Failed to add Update CadStructure Child: " + e.getMessage(), e);
            throw new PdmException("Failed to add Update CadStructure" + " Child to ["
                + sourceArasItem + "]", e);
        }
        finally
        {
            LOG.debug("addUpdateCadStructureChild end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Gets a map of all CAD-Structure children for a corresponding generic CAD-File.
     *
     * @param arasGenericCadFile the item to get the structure children for
     * @return a map from CAD-Structure to all related Child-CAD-Files
     * @throws PdmException
     *             failed to get the structures or their children
     */
    public Map<ArasItem, Map<ArasItem, ArasItem>> getCadChildrenForDocument(
        ArasItem arasGenericCadFile) throws PdmException
    {
        final String functionName = "ArasSession.getCadChildrenForDocument";
        Tasklogger.startFunction(functionName);
        LOG.debug("getCadChildrenForDocument start");
        try
        {
            final Map<ArasItem, Map<ArasItem, ArasItem>> structureChildMap =
                new HashMap<ArasItem, Map<ArasItem, ArasItem>>();
            // get all Structure related to the CAD
            final List<ArasItem> cadStructures = getAllStructures(arasGenericCadFile);
            if (cadStructures != null)
            {
                for (final ArasItem arasCADStructure : cadStructures)
                {
                    if (arasCADStructure == null)
                    {
                        continue;
                    }
                    // query the child linked to this Structure
                    final Map<ArasItem, ArasItem> cadAssemblyChildren =
                        new HashMap<ArasItem, ArasItem>();
                    // A structure is put into the map before its children are read, so a structure
                    // without children still appears with an empty map.
                    structureChildMap.put(arasCADStructure, cadAssemblyChildren);
                    // get children
                    final Map<IPdmModelObject, IPdmModelObject> cadAssemblyChildrenRaw =
                        getChildren(arasCADStructure);
                    if (cadAssemblyChildrenRaw != null)
                    {
                        for (final IPdmModelObject iChild : cadAssemblyChildrenRaw.keySet())
                        {
                            final ArasItem arasCadChild = (ArasItem) iChild;
                            final ArasItem childArasItem =
                                (ArasItem) cadAssemblyChildrenRaw.get(arasCadChild);
                            cadAssemblyChildren
                            .put(arasCadChild, childArasItem);
                        }
                    }
                }
            }
            return structureChildMap;
        }
        catch (Exception e)
        {
            LOG.error("Failed to getCadChildrenForDocument: " + e.getMessage(), e);
            throw new PdmException(
                "Failed to getCadChildrenForDocument [" + arasGenericCadFile + "]", e);
        }
        finally
        {
            LOG.debug("getCadChildrenForDocument end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Get all structure relations of the item.
     *
     * @param cadDocument
     *            Document object
     * @throws Exception
     *             Exception
     * @return the list of structure relations
     */
    private List<ArasItem> getAllStructures(ArasItem cadDocument) throws Exception
    {
        final String functionName = "ArasSession.getAllStructures";
        Tasklogger.startFunction(functionName);
        LOG.debug("getAllStructures start");

        try
        {
            // Call Aras to retrieve Document structure children
            final String parentType = cadDocument.getType();
            final String structureRelType = getStructureTypeFromItemOrInstance(parentType);
            final String relationshipSkipBaseProps =
                ",keyed_name,modified_on" + getAdditionalProps(structureRelType);
            // the properties selected from the related item
            final String classBaseProps = ",keyed_name,generation,config_id,item_number,major_rev,name,description,created_on,modified_on,state"
                + getAdditionalProps(parentType);

            final StringBuilder amlCmd = new StringBuilder();
            amlCmd.append("<AML>");
            amlCmd.append(
                "<Item type='" + parentType + "' id='" + cadDocument.getUid() + "' action='get' select='id'>");
            amlCmd.append("<Relationships>");
            // get Structure relationship
            amlCmd.append("<Item type='" + structureRelType + "' action='get' select='id,sort_order,quantity,related_id"
                + relationshipSkipBaseProps + "(id" + classBaseProps + ")'>");
            // additional condition for CAD, i.e. get only CAD-Structure with matching classification
            if (parentType.equals("CAD"))
            {
                String classification = "Structure";
                com.caltelix.xci.settings.general.Aras arasSettings =
                    Settings.general().getAras();
                if (arasSettings != null)
                {
                    final String cadStructureClassification =
                        arasSettings.getCADStructureClassification();
                    if (!StringUtil.isNullOrEmpty(cadStructureClassification))
                    {
                        classification = cadStructureClassification;
                    }
                }
                amlCmd.append(
                    "<classification>" + classification + "</classification>");
            }
            amlCmd.append("<related_id>");
            // related item of the same type
            amlCmd.append("<Item type='" + parentType + "' action='get'>");
            amlCmd.append("</Item>");
            amlCmd.append("</related_id>");
            amlCmd.append("</Item>");
            amlCmd.append("</Relationships>");
            amlCmd.append("</Item>");
            amlCmd.append("</AML>");
            final Document responseDoc = callAML(amlCmd.toString());
            checkResult(responseDoc, "get Structure info");
            final List<ArasItem> retList = new ArrayList<>();
            // structure relationships
            final NodeList relationshipNodeList = XmlUtil.getNodeList(responseDoc,
                "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
            if (relationshipNodeList != null)
            {
                for (int i = 0; i < relationshipNodeList.getLength(); i++)
                {
                    if (relationshipNodeList.item(i) == null)
                    {
                        continue;
                    }
                    final ArasItem arasStructure = createArasNonVersionable(relationshipNodeList.item(i));
                    retList.add(arasStructure);
                }
            }
            return retList;
        }
        catch (Exception e)
        {
            LOG.error("Failed to getAllStructures: " + e.getMessage(), e);
            throw new PdmException("Failed to getAllStructures [" + cadDocument + "]", e);
        }
        finally
        {
            LOG.debug("getAllStructures end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Get the instance name for a CAD Instance.
     * 
     * @param arasInstance
     *            instance Aras object
     * @return instance name
     */
    public String getCadInstanceNameForCadInstance(ArasItem arasInstance)
    {
        return arasInstance.getPropertyValue(cadInstanceInstanceNameAttributeName);
    }

    /**
     * Get the instance order for the specified BOM Instance.
     * 
     * @param bomInstanceAI
     *            the BOM Instance
     * @return the instance order
     */
    public String getInstanceOrderForInstance(ArasItem bomInstanceAI) throws Exception
    {
        final String bomInstanceType = bomInstanceAI.getType();
        // Retrieve BOM sort order from BOM Instance
        final StringBuilder amlCmd = new StringBuilder();
        amlCmd.append("<AML>");
        amlCmd.append("<Item type='" + bomInstanceAI.getType() + "' id='" + bomInstanceAI.getUid()
            + "' action='get' select='sort_order,source_id(sort_order)' />");
        amlCmd.append("</AML>");

        final Document responseDoc = callAML(amlCmd.toString());
        checkResult(responseDoc, "get instance order for " + bomInstanceType + " Instance");

        final String bomInstSortOrder = XmlUtil.getString(responseDoc,
            "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/sort_order", nsCtx);
        final String partBomSortOrder =
            XmlUtil
            .getString(responseDoc,
                "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/source_id/Item/sort_order", nsCtx);
        // the sort order is not valid
        if (StringUtil.isNullOrEmpty(bomInstSortOrder)
            || StringUtil.isNullOrEmpty(partBomSortOrder))
        {
            throw new ArasException(
                "Failed to retrieve Instance Order for BOMInstance [" + bomInstanceAI.getUid()
                + "]: Part BOM sort_order [" + partBomSortOrder
                + "] BOM Instance sort_order [" + bomInstSortOrder + "]");
        }
        // The instance order joins the Part BOM sort order and the instance's own sort order with
        // a dot. For example, "20" and "3" give "20.3", and both values must be present.
        final String cadInstSortOrder = partBomSortOrder + "." + bomInstSortOrder;
        return cadInstSortOrder;
    }

    /**
     * Get a CAD document related with each one component from a Part document.
     *
     * @param arasComponents
     *            Component documents with major revision and generation
     * @return CAD ArasItem depending on the CAD Assignment of Part
     * @throws PdmException
     *             no related CAD document found for a Part
     */
    private ArasItem[] getCADFromPart(ArasItem[] arasComponents) throws PdmException
    {
        final String functionName = "ArasSession.getCADFromPart";
        Tasklogger.startFunction(functionName);
        LOG.debug("getCADFromPart start");
        try
        {
            // result object
            final ArasItem[] cadAIs = new ArasItem[arasComponents.length];
            for (int i = 0; i < cadAIs.length; i++)
            {
                // get the related CAD document
                cadAIs[i] = getCADFromPart(arasComponents[i]);
                if (cadAIs[i] == null)
                {
                    throw new ArasException(
                        "Related CAD Document not found for Part: " + arasComponents[i].getUid());
                }
            }
            return cadAIs;
        }
        finally
        {
            LOG.debug("getCADFromPart end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Get a CAD document related with Part with exactly the same major revision and generation.
     * Only one CAD is returned.
     *
     * @param arasComponent
     *            Component document with major revision and generation
     * @return CAD ArasItem depending on the CAD Assignment of Part
     * @throws PdmException
     *             failed to expand the Part CAD relationship
     */
    private ArasItem getCADFromPart(ArasItem arasComponent) throws PdmException
    {
        final ArrayList<ArasItem> cadArasItemList = new ArrayList<ArasItem>();
        String[] cadUidList = getCADIdFromPartCAD(arasComponent);
        if (cadUidList.length > 0)
        {
            for (String cadUid : cadUidList)
            {
                // The cache is copied to a list before it is scanned. Iterating a synchronized
                // map's views without holding its lock is not protected against concurrent
                // changes.
                for (final ArasItem arasItem : idItemMap.values().stream().toList())
                {
                    if (cadUid.equals(arasItem.getUid()))
                    {
                        cadArasItemList.add(arasItem);
                    }
                }
            }
            // Cached candidates are checked first. Only when none qualifies is the "Part CAD"
            // relation expanded on the server.
            final ArasItem cadArasItem = checkArasItemCAD(cadArasItemList, arasComponent);
            if (cadArasItem != null)
            {
                return cadArasItem;
            }
        }

        // expand the Part CAD relationship to get the CAD details
        final String[] cadTypeList = { "CAD" };
        final ArasItem[] cads = expandRelation(arasComponent, "Part CAD",
            cadTypeList);

        // check the Aras Items
        final ArasItem cadArasItem =
            checkArasItemCAD(new ArrayList<ArasItem>(Arrays.asList(cads)), arasComponent);
        return cadArasItem;
    }

    /**
     * Picks at most one CAD document from the candidates for the given Part revision. Returns null
     * for a null or empty list, or when no candidate has a valid classification with a matching
     * revision and generation.
     */
    private ArasItem checkArasItemCAD(ArrayList<ArasItem> cadArasItemList, ArasItem prtComponentRev)
    {
        // check the Aras Items
        if ((cadArasItemList == null) || cadArasItemList.isEmpty())
        {
            return null;
        }
        final Set<String> nativeCADClss = validStructureClassifications;
        // CAD documents with valid classification and matching revision and generation
        final List<ArasItem> nativeCADArasItemList = new ArrayList<ArasItem>();
        for (ArasItem arasItem : cadArasItemList)
        {
            // A candidate must have a classification in validStructureClassifications and exactly
            // the Part's major_rev and generation. If the Part has no major_rev or generation, the
            // call on its value throws NullPointerException.
            if (nativeCADClss.contains(
                arasItem.getPropertyValue("classification"))
                && prtComponentRev.getPropertyValue("major_rev")
                .equals(arasItem.getPropertyValue("major_rev"))
                && prtComponentRev.getPropertyValue("generation")
                .equals(arasItem.getPropertyValue("generation")))
            {
                // When there is only one candidate, the first match is returned at once. With
                // several candidates, all matches are collected and the tie-break below is
                // applied.
                if (cadArasItemList.size() == 1)
                {
                    return arasItem;
                }
                nativeCADArasItemList.add(arasItem);
            }
        }
        if ((nativeCADArasItemList != null) && !nativeCADArasItemList.isEmpty())
        {
            if (nativeCADArasItemList.size() == 1)
            {
                return nativeCADArasItemList.get(0);
            }
            // check classification
            for (final ArasItem nativeCADArasItem : nativeCADArasItemList)
            {
                final String nativeDocClss = nativeCADArasItem
                    .getPropertyValue("classification");
                final String gnrDocClss = prtComponentRev
                    .getPropertyValue("classification");
                // The tie-break prefers the CAD classification that corresponds to the Part's
                // classification, "Mechanical/Part" for "Component" and "Mechanical/Assembly" for
                // "Assembly". If nothing corresponds, the first collected match wins.
                if (((nativeDocClss.equals("Mechanical/Part"))
                    && gnrDocClss.equals("Component"))
                    || ((nativeDocClss.equals("Mechanical/Assembly"))
                        && gnrDocClss.equals("Assembly")))
                {
                    return nativeCADArasItem;
                }
            }
            return nativeCADArasItemList.get(0);
        }
        return null;
    }

    /**
     * Get the ids of the CAD documents assigned to the Part by the cached Part CAD relations.
     *
     * @param arasComponent
     *            Component document
     * @return CAD Aras ids depending on the CAD Assignment of Part
     */
    private String[] getCADIdFromPartCAD(ArasItem arasComponent)
    {
        final ArrayList<String> cadArasItemList = new ArrayList<String>();
        final String[] validCADClss = {
            "Mechanical/Part",
            "Mechanical/Assembly",
            "CATIAV5R34Mechanical/Part",
            "CATIAV5R34Mechanical/Assembly",
        };
        for (ArasItem arasItem : idItemMap.values())
        {
            // Only cached "Part CAD" relations are searched here, so the result depends on which
            // items were put into idItemMap earlier. An empty result makes the caller fall back to
            // querying the server.
            if (arasItem.type.equals("Part CAD")
                && arasComponent.getUid().equals(arasItem.properties.get("source_id")))
            {
                final String cadId = arasItem.properties.get("related_id");
                for (final String validCADCls : validCADClss)
                {
                    // A related_id can match more than one prefix, and each match adds its own id.
                    // The "CATIAV5R34" entries do not start with "Mechanical/", so only one of
                    // them can match a given value.
                    if (cadId.startsWith(validCADCls))
                    {
                        // The related_id value is read as a class prefix from the list above
                        // followed by a 32-character id, so a value shorter than prefix plus 32
                        // characters throws StringIndexOutOfBoundsException. For example,
                        // "Mechanical/Part" (15 characters) is read from index 15 to index 47.
                        String cadUid = cadId.substring(validCADCls.length(), validCADCls.length() + 32);
                        cadArasItemList.add(cadUid);
                    }
                }
            }
        }

        return cadArasItemList.toArray(new String[cadArasItemList.size()]);
    }

    /**
     * Build the instance inputs for the CAD documents assigned to the Parts of the given inputs.
     *
     * @param nativeCadInstanceInputList
     *            native cad instance input list
     * @throws PdmException
     *             no related CAD document found for a Part
     * @return list of updated native cad instance input list
     */
    private List<PdmCreateInstanceInput> getCADInstancesToCreate(
        List<PdmCreateInstanceInput> nativeCadInstanceInputList) throws PdmException
    {
        final String functionName = "ArasSession.getCADInstancesToCreate";
        Tasklogger.startFunction(functionName);
        LOG.debug(functionName + "start");
        try
        {
            // get the CAD document
            ArasItem[] arasPartRevs = nativeCadInstanceInputList.stream()
                .map(m -> m.childObject)
                .map(ArasItem.class::cast).toArray(ArasItem[]::new);
            ArasItem[] arasCADRevs = getCADFromPart(arasPartRevs);
            // no Assembly Structure to create
            if (nativeCadInstanceInputList.size() != arasCADRevs.length)
            {
                return null;
            }
            final List<PdmCreateInstanceInput> cadPdmCreateInstanceInputList =
                new ArrayList<>();
            for (int i = 0; i < arasCADRevs.length; i++)
            {
                PdmCreateInstanceInput oldInstCrInput =
                    nativeCadInstanceInputList.get(i);
                // Every field of the input is kept, and only the child object is replaced by the
                // CAD revision found for that Part. The order of the inputs is preserved.
                cadPdmCreateInstanceInputList.add(
                    new PdmCreateInstanceInput(arasCADRevs[i], oldInstCrInput.instId,
                        oldInstCrInput.renameInstIds, oldInstCrInput.trafo,
                        oldInstCrInput.isInstanceIdFromStableId, oldInstCrInput.createType,
                        oldInstCrInput.customAttributes));
            }
            return cadPdmCreateInstanceInputList;
        }
        finally
        {
            LOG.debug(functionName + "end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Get the structure relation between two items and create it in case it does not exist.
     *
     * @param parentArasItem
     *            Document object
     * @param childArasItem
     *            Document revision
     * @throws PdmException
     *             failed to get or create the structure relation
     * @return the structure relation
     */
    private ArasItem getOrAddStructureRelation(ArasItem parentArasItem,
        ArasItem childArasItem) throws PdmException
    {
        final String functionName = "ArasSession.getOrAddStructureRelation";
        Tasklogger.startFunction(functionName);
        LOG.debug(functionName + "start");
        try
        {
            final String structureRelType =
                    getStructureTypeFromItemOrInstance(childArasItem.getType());
            final boolean cadStructure =
                    structureRelType.equals("CAD Structure");
            // query if the relation exists
            NodeList existingRelations = getStructureRelation(parentArasItem, childArasItem);
            // relation exist, candidate (hopefully just 1)
            // nothing to do, return candidate, delete any additional relations
            if ((existingRelations != null) && (existingRelations.getLength() > 0))
            {
                final int numberExistingRelations = existingRelations.getLength();
                // The search starts at 1, so the first relation found is kept and every further
                // relation between the same pair is deleted. This keeps at most one structure
                // relation per parent and child.
                for (int i = 1; i < numberExistingRelations; i++)
                {
                    deleteItem(createArasNonVersionable(
                        existingRelations.item(i)));
                }
                return createArasNonVersionable(existingRelations.item(0));
            }
            // Add relation
            final String relationshipSkipBaseProps =
                ",keyed_name,modified_on" + getAdditionalProps(structureRelType);
            final StringBuilder amlCmd = new StringBuilder();
            amlCmd.append("<AML>");
            amlCmd.append("<Item type='" + structureRelType + "' action='add'");
            // select properties for structures other than CAD Structure
            if (!cadStructure)
            {
                amlCmd.append(" select='id,sort_order,quantity,related_id"
                    + relationshipSkipBaseProps + "'");
            }
            amlCmd.append(">");
            amlCmd.append("<behavior>hard_fixed</behavior>");
            amlCmd.append("<external_owner>T-Systems.Mechanical.3DEXPERIENCE</external_owner>");
            // Update the classification for CAD Structure.
            if (cadStructure)
            {
                amlCmd.append("<classification>" + getStructureClassification()
                    + "</classification>");
            }
            amlCmd.append("<source_id>" + parentArasItem.getUid() + "</source_id>");
            amlCmd.append("<related_id>" + childArasItem.getUid() + "</related_id>");
            amlCmd.append("</Item>");
            amlCmd.append("</AML>");
            final Document docStructureCreateResponse = callAML(amlCmd.toString());
            checkResult(docStructureCreateResponse, "create " + structureRelType.toLowerCase());

            // set the generated Document Structure behavior to hard_fixed
            final String structureId =
                XmlUtil.getString(docStructureCreateResponse,
                    "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/id", nsCtx);
            final StringBuilder amlCmdSync = new StringBuilder();
            amlCmdSync.append("<AML>");
            amlCmdSync.append("<Item type='" + structureRelType + "' action='edit' id='"
                + structureId + "'>");
            amlCmdSync.append("<behavior>hard_fixed</behavior>");
            amlCmdSync.append("</Item>");
            amlCmdSync.append("</AML>");
            final Document docStructureSyncResponse = callAML(amlCmdSync.toString());
            checkResult(docStructureSyncResponse,
                "set hard_fixed at " + structureRelType.toLowerCase());
            // check if exactly one Structure is created
            NodeList relItemNodeList =
                XmlUtil.getNodeList(docStructureSyncResponse,
                    "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
            // The edit must return exactly one Item. Zero or several Items mean the relation could
            // not be identified, and an exception is thrown.
            if ((relItemNodeList == null) || (relItemNodeList.getLength() != 1))
            {
                throw new ArasException("failed to create exact one " + structureRelType
                    + " relation " + parentArasItem + "->" + childArasItem);
            }

            final Node structNode = relItemNodeList.item(0);
            return createArasNonVersionable(structNode);
        }
        catch (PdmException e)
        {
            LOG.warn("getOrAddStructureRelation: " + e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            LOG.warn("getOrAddStructureRelation: " + e.getMessage());
            throw new ArasException(e);
        }
        finally
        {
            LOG.debug(functionName + "end");
            Tasklogger.endFunction(functionName);
        }
    }

}
