package com.caltelix.xci.aras.client;

import com.caltelix.xci.aras.exceptions.ArasException;
import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Aras;
import com.caltelix.xci.settings.general.StructureLinkElement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import javax.xml.namespace.NamespaceContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ArasSession implements IPdmLogoutSession, AutoCloseable {
    private static final Logger LOG = LogManager.getLogger(ArasSession.class);

    // members
    private String name = null;
    private Date startDate = null;

    // constants
    private static final NamespaceContext nsCtx = new SimpleNamespaceContext("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");

    // additional properties to load, keyed by item type
    private Map<String,String> propertyLoadMap = new HashMap<>();

    private String transformationMatrixAttributeName = "pwb_transformation_matrix";
    private String cadInstanceNameAttributeName = "pwb_cad_instance_name";
    private String cadInstanceInstanceNameAttributeName = "name";
    private String cadInstanceTransformationMatrixAttributeName = "transformation_matrix";

    /**
     * Retrieve structure relation record for a BOM/CAD Structure and an item/instance
     * @param parent the parent (e.g. Part BOM)
     * @param child the child (e.g. part item)
     * @return XML Node List with the structure relation records
     * @throws Exception if some error occurs
     */
    private NodeList getStructureRelation(ArasItem parent, ArasItem child) throws Exception
    {
        // The structure type follows the child's type: CAD or CAD Instance give CAD Structure, and
        // any other type gives Part BOM.
        String aras_structure_type = getStructureTypeFromItemOrInstance(child.getType());
        StringBuilder sb = new StringBuilder();
        String inElements = ",keyed_name,modified_on"+ getAdditionalProps(aras_structure_type);

        String outElements = ",keyed_name,generation,config_id,item_number,major_rev,name," +
                "description,created_on,modified_on,state"+ getAdditionalProps(child.getType());

        sb.append("<AML>");
        sb.append("<Item type='"+parent.getType()+"' id='"+parent.getUid()+"' action='get' select='id'>");
        sb.append("<Relationships>");
        // related_id is expanded with a nested select, so each result carries the child's
        // revision, state and number fields along with the structure fields.
        sb.append("<Item type='"+aras_structure_type+"' action='get' select='id,sort_order,quantity,related_id"+inElements+"(id"+outElements+")'>");
        // Only CAD structures are filtered by classification. Part BOMs have no such filter.
        if (aras_structure_type.equals("CAD Structure")) {
            sb.append("<classification>"+getStructureClassification()+"</classification>");
        }
        sb.append("<related_id>");
        sb.append("<Item type='"+child.getType()+"' id='"+child.getUid()+"' action='get'>");
        sb.append("</Item>");
        sb.append("</related_id>");
        sb.append("</Item>");
        sb.append("</Relationships>");
        sb.append("</Item>");
        sb.append("</AML>");

        Document docResult = callAML(sb.toString());
        checkResult(docResult, "get " + aras_structure_type + " info for " + parent + " and " + child);
        // The result can hold several structure records if the same child is related more than
        // once. Callers use the first one.
        NodeList res = XmlUtil.getNodeList(docResult, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
        return res;
    }

    /**
     * retrieve the CAD structure classification for a structure link to be found. Default is
     * Structure, but with other classification changing the default CAD structure (classification) setting,
     * the different classification will be returned
     * @return name of Classification to be used for CAD Structure selection
     */
    private String getStructureClassification()
    {
        // "Structure" is used when there are no settings or the setting is null or empty.
        String defaultClassification = "Structure";
        com.caltelix.xci.settings.general.Aras arasSettings = Settings.general().getAras();
        if (arasSettings != null)
        {
            String helper = arasSettings.getCADStructureClassification();
            if (!StringUtil.isNullOrEmpty(helper)) {
                defaultClassification = helper;
            }
        }
        return defaultClassification;
    }

    /**
     * Create an instance under the structure relation defined by childStructure (parent) and a child item
     * @param childStructure structure relation record
     * @param instanceName name of the new instance item
     * @param objectTrafo a 16-value array with the new object transformation. Only valid for instance nodes
     * @return ArasItem just created instance
     * @throws PdmException if an error occurs
     */
    private ArasItem createInstance(ArasItem childStructure, String instanceName, double[] objectTrafo) throws PdmException
    {
        String functionName = "ArasSession.create Instance for "+ instanceName;
        Tasklogger.startFunction(functionName);
        LOG.debug(functionName+" start");
        try {
            String aras_struture_type = childStructure.getType();
            String aras_instance_type = getInstanceTypeFromStructureOrItem(aras_struture_type);

            String instanceNameAttribute = getNameAttributeNameForInstance(aras_instance_type);
            String trafoMatrixAttribute = getTrafoAttributeNameForInstance(aras_instance_type);

            StringBuilder sb = new StringBuilder();
            // create new instance under existing
            sb.append("<AML>");
            sb.append("<Item type='"+aras_struture_type+"' id='"+childStructure.getUid()+"' action='edit'>");
            // The structure is edited with hard_fixed behavior, so the relationship stays on this
            // exact structure record.
            sb.append("<behavior>hard_fixed</behavior>");
            sb.append("<Relationships>");
            sb.append("<Item type='"+aras_instance_type+"' action='add'>");
            sb.append("<"+instanceNameAttribute+">");
            // Null is appended as the text "null". Any other name is escaped, so markup characters
            // cannot break the AML.
            sb.append(instanceName != null ? XmlUtil.escape(instanceName) : instanceName);
            sb.append("</"+instanceNameAttribute+">");
            sb.append("<external_owner>T-Systems.Mechanical.3DEXPERIENCE</external_owner>");
            // The matrix is written only when it has exactly 16 values, a row of a 4x4 matrix. For
            // example {1,0,0,0, 0,1,0,0, 0,0,1,0, 10,0,0,1} becomes "1.0 0.0 ... 10.0 0.0 0.0
            // 1.0", space separated with no trailing blank. Any other length leaves the attribute
            // out. A null array throws before the call.
            if (objectTrafo.length == 16) {
                sb.append("<"+trafoMatrixAttribute+">");
                StringBuilder helper = new StringBuilder();
                for (double value : objectTrafo) {
                    helper.append(value).append(" ");
                }
                sb.append(helper.toString().trim());
                sb.append("</"+trafoMatrixAttribute+">");
            }
            sb.append("</Item>");
            sb.append("</Relationships>");
            sb.append("</Item>");
            sb.append("</AML>");

            String xml = sb.toString();
            Document result = callAML(xml);
            checkResult(result,"create " + aras_instance_type);

            // retrieve the newly created item
            sb = new StringBuilder();
            String itemAttr = ",keyed_name,"+instanceNameAttribute+",modified_on,sort_order,"+trafoMatrixAttribute;
            if ( propertyLoadMap.containsKey( aras_instance_type ) ) {
                itemAttr += propertyLoadMap.get(aras_instance_type);
            }
            sb.append("<AML>");
            sb.append("<Item type='"+childStructure.getType()+"' id='"+childStructure.getUid()+"' action='get'>");
            sb.append("<Relationships>");
            // The created instance is read back by its name, because the edit result is not parsed
            // for the new id. Instance names under one structure therefore need to be unique.
            sb.append("<Item type='"+aras_instance_type+"' action='get' select='id" + itemAttr + "'>");
            sb.append("<"+instanceNameAttribute+">");
            sb.append(instanceName != null ? XmlUtil.escape(instanceName) : instanceName);
            sb.append("</"+instanceNameAttribute+">");
            sb.append("</Item>");
            sb.append("</Relationships>");
            sb.append("</Item>");
            sb.append("</AML>");
            Document docResult = callAML(sb.toString());
            checkResult(docResult,"get " + aras_instance_type);

            NodeList res = XmlUtil.getNodeList(docResult, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
            // Exactly one instance with this name must come back. With zero or several matches the
            // new instance cannot be told apart, and the method throws.
            if ( res != null && res.getLength() > 0 && res.getLength() == 1) {
                return createArasNonVersionable(res.item(0));
            } else {
                throw new ArasException("failed to create " + aras_instance_type + " relation under " + childStructure);
            }
        } catch (PdmException e) {
            LOG.warn(functionName+": "+e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.warn(functionName+": "+e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug(functionName+" end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Update the quantity of a structure relation between a BOM/CAD_Structure and a Part/CAD item/Instance
     * @param childStructure Structure relation between a parent BOM/CAD_Structure and a Part/CAD child children
     * @throws PdmException if an error occurs
     */
    private void updateQuantity(ArasItem childStructure) throws PdmException
    {
        String functionName = "ArasSession.updateQuantity";
        Tasklogger.startFunction(functionName);
        try {
            int existingQty = 0;
            String qtyString = getAttributeValue(childStructure, "quantity");
            if (!StringUtil.isNullOrEmpty(qtyString)) {
                try {
                    // A quantity that cannot be parsed counts as 0. The count is then written back
                    // unless it is 0 too.
                    existingQty = Integer.parseInt(qtyString);
                } catch (Exception e2) {
                    LOG.warn("Failed to parse quantity: " + e2.getMessage());
                }
            }

            // The stored quantity is synced to the real number of instances under the structure,
            // and it is written only when they differ.
            int countChildrenInStructure = getNumberOfInstances(childStructure);
            if (countChildrenInStructure != existingQty) {
                setAttributeValues(childStructure, new String[]{"quantity"}, new String[]{Integer.valueOf(countChildrenInStructure).toString()});
            }
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * count the number of children below an structure relation record
     * @param childStructure structure relation record
     * @return number of children below the structure relation record
     * @throws PdmException if some error occurs during call
     */
    private int getNumberOfInstances(ArasItem childStructure) throws PdmException
    {
        String functionName = "ArasSession.getNumberOfInstances";
        Tasklogger.startFunction(functionName);
        LOG.debug(functionName+"start");
        try {
            String aras_structure_type = childStructure.getType();
            String aras_instance_type = getInstanceTypeFromStructureOrItem(aras_structure_type);

            StringBuilder sb = new StringBuilder();
            sb.append("<AML>");
            sb.append("<Item type='"+aras_structure_type+"' id='"+childStructure.getUid()+"' action='get'>");
            sb.append("<Relationships>");
            sb.append("<Item type='"+aras_instance_type+"' action='get' select='id'>");
            sb.append("</Item>");
            sb.append("</Relationships>");
            sb.append("</Item>");
            sb.append("</AML>");
            Document result = callAML(sb.toString());
            checkResult(result,"count " + aras_instance_type);
            NodeList res = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
            // A missing or empty result counts as zero instances, not as an error.
            if ( res != null && res.getLength() > 0) {
                return res.getLength();
            }
            return 0;
        } catch (PdmException e) {
            LOG.warn("getNumberOfInstances: " + e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.warn("getNumberOfInstances: " + e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug(functionName+"end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * convert the item (Part/Part CAD item) or relationship type of child into the corresponding Instance(CAD Instance)
     * for CAD item type
     * @param relationType relationship type
     * @return corresponding Instance(CAD Instance)
     */
    private String getInstanceTypeFromStructureOrItem(String relationType)
    {
        // Only CAD Structure and CAD map to CAD Instance. Every other type, including unknown
        // ones, falls back to BOM Instance.
        if (relationType.equals("CAD Structure") || relationType.equals("CAD")) {
            return "CAD Instance";
        }
        return "BOM Instance";
    }

    /**
     * convert the item or relation ship type of the parent (can also be an instance) into the corresponding Structure
     * item (BOM/CAD Structure)
     * @param relationType item type of the parent (can also be an instance)
     * @return the corresponding Structure item (BOM/CAD Structure)
     */
    private String getStructureTypeFromItemOrInstance(String relationType)
    {
        // Any type other than CAD or CAD Instance falls back to Part BOM.
        if (relationType.equals("CAD") || relationType.equals("CAD Instance")) {
            return "CAD Structure";
        }
        return "Part BOM";
    }

    private String getItemTypeFromStructureOrInstance(String relationType)
    {
        // CAD-related types map to CAD, and everything else to Part.
        if (relationType.equals("CAD Structure") || relationType.equals("CAD Instance") || relationType.equals("CAD")) {
            return "CAD";
        }
        return "Part";
    }

    /**
     * Update name and transformation matrix of existing node
     * @param existingInstance the ArasNode to be updated
     * @param instanceName the new name
     * @param objectTrafo the new 16-value transformation matrix
     * @throws PdmException if some error occurs
     */
    private void updateInstance(ArasItem existingInstance, String instanceName, double[] objectTrafo) throws PdmException {
        String aras_instance_type = existingInstance.getType();
        String functionName = "ArasSession.update "+ aras_instance_type;
        Tasklogger.startFunction(functionName);
        LOG.debug(functionName+" start");
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("<AML>");
            sb.append("<Item type='"+aras_instance_type+"' id='"+existingInstance.getUid()+"' action='edit'>");

            String nameAttribute = getNameAttributeNameForInstance(aras_instance_type);
            String trafoAttribute = getTrafoAttributeNameForInstance(aras_instance_type);

            sb.append("<"+nameAttribute+">");
            // The name is escaped unconditionally here, so the caller must pass a non-null name.
            sb.append(XmlUtil.escape(instanceName));
            sb.append("</"+nameAttribute+">");
            // Same 16-value rule as on create: any other length keeps the stored matrix unchanged.
            if (objectTrafo.length == 16) {
                sb.append("<"+trafoAttribute+">");
                StringBuilder helper = new StringBuilder();
                for (double value : objectTrafo) {
                    helper.append(value).append(" ");
                }
                sb.append(helper.toString().trim());
                sb.append("</"+trafoAttribute+">");
            }
            sb.append("</Item>");
            sb.append("</AML>");

            String xml = sb.toString();
            Document result = callAML(xml);
            checkResult(result,"update " + aras_instance_type);
        } catch (PdmException e) {
            LOG.warn(functionName+": "+e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.warn(functionName+": "+e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug(functionName+" end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Reconciles the structure relation of an instance that already exists under the parent with
     * the incoming child. It returns the structure that holds the instance afterwards.
     * usedRevisions holds the revisions used by other children of this parent, and multiChildUIDs
     * holds the child UIDs attached more than once.
     */
    private ArasItem updateStructureForExistingInstance(ArasItem existingChild, ArasItem parent, ArasItem incomingChild, Set<String> usedRevisions, Set<String> multiChildUIDs) throws PdmException
    {
        String functionName = "ArasSession.updateStructureForExistingInstance";
        Tasklogger.startFunction(functionName);
        try {
            // get possible structure for existing instance
            ArasItem struct = this.getStructureRelationForInstance(parent, existingChild);
            // retrieve child by getStructureRelationForInstance
            ArasItem serverChild = (ArasItem) this.getChildren(struct).get(existingChild);
            // The server-side child comes from the structure the instance currently hangs under,
            // so its revision is what the instance points to now.
            String serverRev = serverChild.getPropertyValue("major_rev");
            if (serverRev.equals(incomingChild.getPropertyValue("major_rev"))) {
                // main case: UID and revision match, nothing is to be changed
                return struct;
            } else if (usedRevisions.size() > 1 || multiChildUIDs.contains(serverChild.getUid())) {

                // Another child in this parent uses the server revision, or several children share
                // the UID. The old structure stays, because other instances still rely on it.
                if (usedRevisions.contains(serverRev) || multiChildUIDs.contains(serverChild.getUid())) {
                    // revision match with some other child in this parent, or more than one children attached
                    // to the structure with same UID
                    NodeList tmp = this.getStructureRelation(parent, incomingChild);
                    // The first existing structure to the incoming child is reused, so no
                    // duplicate structure relation is created for the same parent and child.
                    if (tmp != null && tmp.getLength() > 0) {
                        // existing structure found, used this as final structure
                        ArasNonVersionable finalStruct = this.createArasNonVersionable(tmp.item(0));
                        this.moveInstanceToNewStructure(finalStruct, existingChild);
                        return finalStruct;
                    }
                    // create a new structure with instance under incoming child
                    ArasItem finalStruct = this.createStructureWithInstance(parent, incomingChild, existingChild);
                    this.moveInstanceToNewStructure(finalStruct, existingChild);
                    return finalStruct;
                } else {
                    // revision does not match, not used within this parent. Check if there is an existingStruct with a child
                    // with the right revision.
                    NodeList tmp = this.getStructureRelation(parent, incomingChild);
                    if (tmp != null && tmp.getLength() > 0) {
                        // existing structure found, used this as final structure
                        ArasNonVersionable finalStruct = this.createArasNonVersionable(tmp.item(0));
                        this.moveInstanceToNewStructure(finalStruct, existingChild);
                        // remove now empty structure
                        this.deleteItem(struct);
                        return finalStruct;
                    }
                    // No structure to the incoming revision exists yet, so the current structure
                    // is repointed instead of creating a new one.
                    this.rerouteStructureToNewChild(struct, incomingChild);
                    return struct;
                }
            } else {
                // as only one child and revision does not fit, reroute the existing structure to the new child (object)
                this.rerouteStructureToNewChild(struct, incomingChild);
                return struct;
            }
        } catch (PdmException e) {
            LOG.warn("failed to update Structure for existing instance {} and incoming child {}: ", existingChild, incomingChild);
            throw e;
        } catch (Exception e) {
            LOG.warn("failed to update Structure for existing instance {} and incoming child {}: ", existingChild, incomingChild);
            throw new ArasException(e);
        } finally {
            Tasklogger.endFunction(functionName);
        }

    }

    private void rerouteStructureToNewChild(ArasItem struct, ArasItem child) throws PdmException {
        String functionName = "ArasSession.rerouteStructureToNewChild";
        Tasklogger.startFunction(functionName);
        LOG.debug("rerouteStructureToNewChild start");
        try {
            String aras_structure_type = struct.getType();
            // pointing existing single instance to a new object (revision)
            String xml = "<AML><Item type='"+aras_structure_type+"' id='"+struct.getUid()+"' action='edit'><related_id><Item type='"+child.getType()+"' id='"+child.getUid()+"' action='get'/></related_id></Item></AML>";
            Document result = callAML(xml);
            checkResult(result, "reroute " + aras_structure_type + " " + struct + " to " + child);
            LOG.debug("rerouted {} {} to {}", aras_structure_type, struct, child);
        } catch (PdmException e) {
            LOG.warn("reroute {} to {} failed: {}", struct, child, e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.warn("reroute {} to {} failed: {}", struct, child, e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("rerouteStructureToNewChild end");
            Tasklogger.endFunction(functionName);
        }
    }

    private void moveInstanceToNewStructure(ArasItem structForExisting, ArasItem existingChild) throws PdmException
    {
        String functionName = "ArasSession.moveInstanceToNewStructure";
        Tasklogger.startFunction(functionName);
        LOG.debug("moveInstanceToNewStructure start");
        try {
            // change an instance under old structure to the new structure
            String aras_structure_type = structForExisting.getType();
            String aras_instance_type = existingChild.getType();
            // The delete query selects by structure type only, with no structure id, and filters
            // the instances by the instance id. This removes the instance from whichever structure
            // currently holds it. It must run before the add below, so the instance ends up under
            // exactly one structure.
            String xml = "<AML><Item type='"+aras_structure_type+"' action='get' select='id'><Relationships><Item type='"+aras_instance_type+"' action='delete' where=\"id='"+existingChild.getUid()+"'\"/></Relationships></Item></AML>";
            Document result = callAML(xml);
            checkResult(result, "remove " + aras_instance_type + " from old " + aras_structure_type);

            // now move the instance to the new structure
            xml = "<AML><Item type='"+aras_structure_type+"' id='"+structForExisting.getUid()+"' action='edit'><Relationships><Item type='"+aras_instance_type+"' id='"+existingChild.getUid()+"' action='add'/></Relationships></Item></AML>";
            result = callAML(xml);
            checkResult(result, "add " + aras_instance_type + " to new " + aras_structure_type);
            LOG.debug("Moved {} {} to new {} {}", aras_instance_type, existingChild, aras_structure_type, structForExisting);
        } catch (PdmException e) {
            LOG.warn("Move {} to new structure {} failed: {}", existingChild, structForExisting, e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.warn("Move {} to new structure {} failed: {}", existingChild, structForExisting, e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("moveInstanceToNewStructure end");
            Tasklogger.endFunction(functionName);
        }
    }

    private ArasItem createStructureWithInstance(ArasItem parent, ArasItem newChild, ArasItem existingChild) throws PdmException
    {
        String functionName = "ArasSession.createStructureWithInstance";
        Tasklogger.startFunction(functionName);
        LOG.debug("createStructureWithInstance start");
        try {
            // The structure type is derived from the existing instance's type, and that same type
            // is used for the relationship added below the new structure.
            String aras_item_type = existingChild.getType();
            String aras_struct_type = this.getStructureTypeFromItemOrInstance(aras_item_type);

            StringBuilder sb = new StringBuilder();
            sb.append("<AML>");
            sb.append("<Item type='"+parent.getType()+"' id='"+parent.getUid()+"' action='edit'>");
            sb.append("<Relationships>");
            sb.append("<Item type='"+aras_struct_type+"' action='add'>");
            sb.append("<related_id>");
            sb.append("<Item type='"+newChild.getType()+"' id='"+newChild.getUid()+"'/>");
            sb.append("</related_id>");
            sb.append("<Relationships>");
            sb.append("<Item type='"+aras_item_type+"' id='"+existingChild.getUid()+"' action='add'/>");
            sb.append("</Relationships>");
            sb.append("</Item>");
            sb.append("</Relationships>");
            sb.append("</Item>");
            sb.append("</AML>");
            Document docResult = callAML(sb.toString());
            checkResult(docResult, "create "+ aras_struct_type + " with " + aras_item_type);

            // The first relationship item of the result is taken as the new structure.
            NodeList res = XmlUtil.getNodeList(docResult, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
            if ( res != null && res.getLength() > 0) {
                ArasNonVersionable finalStruct = this.createArasNonVersionable(res.item(0));
                LOG.debug("Created new {} {} with {} {} for parent {}", aras_struct_type, finalStruct, aras_item_type, existingChild, parent);
                return finalStruct;
            } else {
                throw new ArasException("Failed to create " + aras_struct_type + " with " + aras_item_type+" for parent " + parent);
            }
        } catch (PdmException e) {
            LOG.warn("Create structure with instance failed: {}", e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.warn("Create structure with instance failed: {}", e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("createStructureWithInstance end");
            Tasklogger.endFunction(functionName);
        }
    }

    private ArasItem getStructureRelationForInstance(ArasItem parent, ArasItem existingChild) throws Exception
    {
        String functionName = "ArasSession.getStructureForInstance";
        Tasklogger.startFunction(functionName);
        LOG.debug("getStructureForInstance start");
        try {
            StringBuilder sb = new StringBuilder();
            String aras_instance_type = existingChild.getType();
            String aras_struct_type = getStructureTypeFromItemOrInstance(aras_instance_type);
            String structAllAttributes = ",keyed_name,modified_on"+ getAdditionalProps(aras_struct_type);
            sb.append("<AML>");
            sb.append("<Item type='"+parent.getType()+"' id='"+parent.getUid()+"' action='get' select='id'>");
            sb.append("<Relationships>");
            sb.append("<Item type='"+aras_struct_type+"' action='get' select='id,sort_order,quantity,related_id" + structAllAttributes+"'>");
            sb.append("<Relationships>");
            sb.append("<Item type='"+aras_instance_type+"' action='get'>");
            // The structure is found through the instance it contains, by matching the instance
            // id.
            sb.append("<id condition='eq'>"+existingChild.getUid()+"</id>");
            sb.append("</Item>");
            sb.append("</Relationships>");
            sb.append("</Item>");
            sb.append("</Relationships>");
            sb.append("</Item>");
            sb.append("</AML>");
            Document result = callAML(sb.toString());
            checkResult(result, "get " + aras_struct_type + " info for existing " +existingChild.getType());
            NodeList res = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
            // If several structures match, the first is used. If none match, it is an error, not
            // an empty result.
            if (res != null && res.getLength() > 0) {
                // create a new ArasNode with the full information
                return createArasNonVersionable(res.item(0));
            } else {
                throw new ArasException("failed to find " + aras_struct_type + " for existing " + existingChild.getType() +" "+existingChild+" under " + parent);
            }
        } finally {
            LOG.debug("getStructureForInstance end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * determine the instance name attribute
     * @param instanceType type of the instance
     * @return the instance name attribute
     */
    private String getNameAttributeNameForInstance(final String instanceType)
    {
        // CAD Instance uses its own attribute names. Every other type, including null, uses the
        // pwb_ names.
        if (instanceType != null && instanceType.equals("CAD Instance")) {
            return cadInstanceInstanceNameAttributeName;
        } else {
            return cadInstanceNameAttributeName;
        }
    }

    /**
     * returns the name of the transformation matrix attribute depending on the instanceType
     * @param instanceType the instance type
     * @return the transformation matrix attribute name
     */
    private String getTrafoAttributeNameForInstance(final String instanceType)
    {
        if (instanceType != null && instanceType.equals("CAD Instance")) {
            return cadInstanceTransformationMatrixAttributeName;
        } else {
            return transformationMatrixAttributeName;
        }
    }

    @Override
    public String toString()
    {
        // The format is name--start instant, with placeholders when either is unset.
        return (name!=null?name:"no-name")+"--"+ (startDate!=null?startDate.toInstant().toString():"no-date");
    }

    /**
     * Checks if the given CAD is matching the type and classification that is
     * configured in the settings.
     * @param cad CAD from Document or Structure link
     * @param arasSettings structure link settings
     * @return true if CAD matches type and classification from settings
     */
    private boolean checkStructureLink(ArasItem cad, StructureLinkElement arasSettings) throws PdmException {
        if (cad != null) {
            // get type and classification from CAD Document or Structure
            String type = cad.getPropertyValue("type");
            String classification = cad.getPropertyValue("classification");

            // A missing type or classification is logged and treated as no match. A null cad also
            // returns false.
            if (type == null || classification == null) {
                LOG.error("ArasSession.checkStructureLink: Classification or Type could not be checked for: "
                        + cad.getUid());
            } else if (type.equals(arasSettings.getType()) && classification.equals(arasSettings.getClassification())) {
                // check if type & classification from CAD equals the type and classification from the settings
                return true;
            }
        } else {
            LOG.error("ArasSession.checkStructureLink: CAD is null. Please check Structure Link settings to get valid CAD.");
        }
        return false;
    }

    /**
     * Gets additional attributes for a specific item type from the propertyLoadMap
     * @param type item type to look for in the propertyLoadMap map
     * @param defaultOutput the default return value if nothing found
     * @return the found attribute names as comma separated strings
     */
    private String getAdditionalProps(String type, String defaultOutput)
    {
        // The default applies only when the key maps to null. Absent keys always yield an empty
        // string, so the default is never returned for them.
        if (propertyLoadMap.containsKey(type)) {
            return propertyLoadMap.getOrDefault(type, defaultOutput);
        }
        return "";
    }

    /**
     * Gets additional attributes for a specific item type from the propertyLoadMap
     * @param type item type to look for in the propertyLoadMap map
     * @return the found attribute names as comma separated strings
     */
    private String getAdditionalProps(String type)
    {
        // Values are appended directly after other attribute lists, so map entries must start with
        // a comma, e.g. ",owner,team".
        return getAdditionalProps(type, "");
    }
}
