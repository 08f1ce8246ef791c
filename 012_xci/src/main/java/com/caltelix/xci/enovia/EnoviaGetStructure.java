/*
 * Builds a product-structure tree for an Enovia object id through an I3DXConnector. getStructure
 * registers the root and calls expandRecursive, which walks design children depth first up to
 * maxLevel (-1 means no limit) and does not expand below objects whose usage attribute is 3DPart.
 * When asked, it also attaches representations, sorting each into a drawing or a 3D representation
 * and, unless non-CATIA expansion is enabled, filtering out 3DShapes that are not 3DParts.
 * Business objects read through the connector are kept in a per-instance cache that the checks and
 * the result filling share. The cache is never cleared, so repeated calls on one instance reuse
 * objects already read.
 */
package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.connector.ExpandResult;
import com.caltelix.xci.connector.GetStructureResult;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.settings.Settings;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaGetStructure
{
    private static final Logger logger = LogManager.getLogger(EnoviaGetStructure.class);
    private final I3DXConnector connector;
    private final boolean enableNonCatiaExpand;
    /**
     * Only non-null lookups are cached, so an id the connector cannot resolve is requested again
     * each time it is needed.
     */
    private final Map<String, IEnoviaObject> businessObjectCache = new HashMap<String, IEnoviaObject>();

    public EnoviaGetStructure(I3DXConnector connector)
    {
        this.connector = connector;
        // The setting is read once at construction; later changes to Settings do not affect an
        // existing instance.
        this.enableNonCatiaExpand = Settings.get().getEnovia().isEnableNonCatiaExpand();
    }
    
    /**
     * Example: maxLevel 1 expands the root (level 0) to its direct children, and those children
     * are not expanded further. maxLevel 0 expands no design at all, and with
     * includeRepresentation true only the root's representations are added.
     */
    public GetStructureResult getStructure(String oid, int maxLevel, boolean includeRepresentation) throws EnoviaException
    {
        final String funcName = "EnoviaGetStructure.getStructure";
        Tasklogger.startFunction(funcName);
        try
        {
            GetStructureResult result = new GetStructureResult(oid);
            // The root is added before expansion, so its object is in the result even when it has
            // no children.
            addObjectToResult(oid, result);
            
            expandRecursive(result.getRootObject(), result, 0, maxLevel, includeRepresentation);
            
            return result;
        }
        finally
        {
            Tasklogger.endFunction(funcName);
        }
    }

    private void expandRecursive(final GetStructureResult.GSObject parent, final GetStructureResult result, int level, int maxLevel, boolean includeRepresentation) throws EnoviaException
    {
        final String funcName = "EnoviaGetStructure.expandRecursive";
        Tasklogger.startFunction(funcName);
        try
        {
            if (maxLevel == -1 || level < maxLevel)
            {
                // A 3DPart ends the design expansion but still gets its representations attached
                // below.
                if (!is3DPart(parent.getId()))
                {
                    ExpandResult design = connector.expandDesign(parent.getId());
                    // The two arrays are paired by index, and the loop stops at the shorter one,
                    // so extra ids in the longer array are ignored.
                    for (int i=0; i<design.businessObjectIds.length && i<design.relationShipIds.length; i++)
                    {
                        GetStructureResult.GSObject connection = parent.addChild(design.businessObjectIds[i], design.relationShipIds[i]);
                        addObjectToResult(connection.getId(), result);
                        addRelationshipToResult(connection.getInstId(), result);
                        expandRecursive(connection, result, level+1, maxLevel, includeRepresentation);
                    }
                }
                else
                {
                    logger.debug("Skipped expand of 3DPart [" + parent.getId() + "]");
                }
            }
            
            // This runs at every visited node, including nodes at the depth limit, so leaf nodes
            // still get their representations.
            if (includeRepresentation)
            {
                ExpandResult representation = connector.expandRepresentation(parent.getId());
                for (int i=0; i<representation.businessObjectIds.length && i<representation.relationShipIds.length; i++)
                {
                    if (isCatiaRelevant(representation.businessObjectIds[i],representation.relationShipIds[i]))
                    {
                        // A representation that cannot be read or classified falls through to
                        // add3DRep, because isDrawing returns false for it.
                        GetStructureResult.GSObject connection = isDrawing(representation.businessObjectIds[i])
                                ? parent.addDrawingRep(representation.businessObjectIds[i], representation.relationShipIds[i])
                                : parent.add3DRep(representation.businessObjectIds[i], representation.relationShipIds[i]);
                        addObjectToResult(connection.getId(), result);
                        addRelationshipToResult(connection.getInstId(), result);
                    }
                    else
                    {
                        logger.debug("Filtered out non relevant object [" + representation.businessObjectIds[i] +"]");
                    }
                }                
            }
        }
        finally
        {
            Tasklogger.endFunction(funcName);
        }
    }

    /**
     * Returns true only when the object can be read and its V_usage attribute is exactly "3DPart".
     * A missing object, an empty attribute or any exception gives false, so the caller goes on
     * expanding.
     */
    private boolean is3DPart(String id)
    {
        final String funcName = "EnoviaGetStructure.expandRecursive";
        Tasklogger.startFunction(funcName);
        try
        {
            try
            {
            IEnoviaObject object = getBusinessObject(id);
            if (object == null)
                return false;
            String catiav5partTypeOf = object.getValue("attribute[PLMEntity.V_usage]");
            if (StringUtil.isNullOrEmpty(catiav5partTypeOf) || !catiav5partTypeOf.equals("3DPart"))
                return false;
            }
            catch (Exception e)
            {
                logger.error("is3DPart failed", e);
                return false;
            }
            return true;
        }
        finally
        {
            Tasklogger.endFunction(funcName);
        }
    }


    private IEnoviaObject getBusinessObject(String oid)
    {
        final String funcName = "EnoviaGetStructure.getBusinessObject";
        Tasklogger.startFunction(funcName);
        try
        {
            // containsKey is used instead of a null check because the map stores only non-null
            // objects, so a hit is always usable.
            if (this.businessObjectCache.containsKey(oid))
                return this.businessObjectCache.get(oid); // Key in Cache

            IEnoviaObject object = connector.getBusinessObject(oid);
            if (object != null)
                this.businessObjectCache.put(oid, object);
            return object;
        }
        finally
        {
            Tasklogger.endFunction(funcName);
        }
    }


    /**
     * With enableNonCatiaExpand every object passes. Otherwise only subtypes of 3DShape whose
     * usage is not "3DPart" are dropped. For example, a 3DShape with usage "3DPart" is kept, and
     * one with an empty usage is dropped. Unreadable objects and errors keep the object rather
     * than lose it.
     */
    private boolean isCatiaRelevant(String oid, String state)
    {
        final String funcName = "EnoviaGetStructure.isCatiaRelevant";
        Tasklogger.startFunction(funcName);
        try
        {
            try
            {
            if (this.enableNonCatiaExpand)
                return true; // No filter
            IEnoviaObject object = getBusinessObject(oid);
            if (object == null)
                return true;
            if (connector.isSubType(object.getValue("type"), "3DShape"))
            {
                String usage = object.getValue("attribute[PLMEntity.V_usage]");
                if (!StringUtil.isNullOrEmpty(usage) && usage.equals("3DPart"))
                    return true;
                return false; // Filter 3DShapes
            }
            }
            catch (Exception e)
            {
                logger.error("isCatiaRelevant failed", e);
                return true;
            }
            return true;
        }
        finally
        {
            Tasklogger.endFunction(funcName);
        }
    }
    
    /**
     * A representation of a Drawing subtype is a drawing, any other one a 3D representation;
     * objects that cannot be read count as 3D representations.
     */
    private boolean isDrawing(String oid)
    {
        try
        {
            IEnoviaObject object = getBusinessObject(oid);
            return object != null && connector.isSubType(object.getValue("type"), "Drawing");
        }
        catch (Exception e)
        {
            logger.error("isDrawing failed", e);
            return false;
        }
    }

    private void addObjectToResult(String id, GetStructureResult result)
    {
        // A null or empty id is skipped quietly, so a connector result with blank ids adds no
        // entry.
        if (this.connector == null|| result == null || id == null || id.length() <= 0)
            return;
        // When an id is reached by several paths, the first entry stays and the connector is not
        // asked again.
        if (!result.getEoList().containsKey(id))
            result.getEoList().put(id, getBusinessObject(id));
    }

    /**
     * Relationships go into the same id-keyed map as the business objects, but they are fetched
     * straight from the connector without using the business-object cache.
     */
    private void addRelationshipToResult(String id, GetStructureResult result)
    {
        if (this.connector == null || result == null || id == null || id.length() <= 0)
            return;
        if (!result.getEoList().containsKey(id))
            result.getEoList().put(id, connector.getRelationship(id));
    }

}
