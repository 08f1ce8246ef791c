/*
 * Wraps another ProductInstance and buffers writes in memory: stored relations go into a map keyed
 * by xid and removals into a set, and neither reaches the wrapped table until write() replays
 * them, persisting every buffered row first and then issuing each recorded removal. A few reads
 * merge the buffer with the wrapped table so callers see pending rows, and a buffered row wins
 * over a stored row with the same xid. The remaining queries and all direct writes throw
 * UnsupportedOperationException. clear() drops both buffers without touching the wrapped table,
 * and each method that reads or changes the buffer brackets its work with Tasklogger start and end
 * calls in try/finally.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductInstanceCachedImpl
    implements ProductInstance, CachedTable
{
    private static final Logger LOG = LogManager.getLogger(ProductInstanceCachedImpl.class);
    
    /**
     * Receives all delegated reads and, in write(), the buffered persists and removals.
     */
    private final ProductInstance wrappedProductInstance;
    /**
     * Only its owned-xid list is read, to decide which buffered children count as created.
     */
    private final ExistCachedImpl existTable;
    
    /**
     * Pending rows keyed by xid. LinkedHashMap keeps first-insertion order, so write() persists
     * rows in the order they were first stored, and re-storing an xid replaces its row in place.
     */
    private final Map<String, ProductInstanceData> cachedProductInstanceDataMap = new LinkedHashMap<>();
    /**
     * Pending removals; because the element is a record, two requests with the same three strings
     * are equal and collapse into one entry.
     */
    private final Set<InstanceMarkedFroRemoval> instancesToRemove = new HashSet<>();
    
    public ProductInstanceCachedImpl(ProductInstance wrappedProductInstance, ExistCachedImpl existTable)
    {
        this.wrappedProductInstance = wrappedProductInstance;
        this.existTable = existTable;
    }
    
    @Override
    public ProductInstanceData[] get(String... xids)
        throws DBException
    {
        // The same name goes to startFunction and endFunction, which keeps the two calls paired
        // even when the body throws.
        String functionName = ProductInstanceCachedImpl.class.getSimpleName() + ".get";
        Tasklogger.startFunction(functionName);
        
        try
        {
            // The wrapped table is always queried, even when every xid is buffered, so a DB
            // failure surfaces here regardless of the cache.
            ProductInstanceData[] productInstanceDatas = wrappedProductInstance.get(xids);
            
            // With an empty buffer the database result is returned unchanged.
            if (!cachedProductInstanceDataMap.isEmpty()) {
                
                // Same length and index as xids, with null wherever an xid is not buffered.
                ProductInstanceData[] cachedProductInstanceDatas = new ProductInstanceData[xids.length];
                for (int i = 0; i < xids.length; i++) {
                    if (cachedProductInstanceDataMap.containsKey(xids[i])) {
                        cachedProductInstanceDatas[i] = cachedProductInstanceDataMap.get(xids[i]);
                    }
                }
                
                // Holds whenever at least one xid was passed, whether or not any of them is
                // buffered.
                if (cachedProductInstanceDatas.length > 0) {
                    
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(
                                "got product instance data for xids [{}]:\n\tfrom cache: {}\n\tfrom DB: {}",
                                String.join(", ", (CharSequence[]) xids),
                                Arrays.stream(cachedProductInstanceDatas).map(data -> "(" + data + ")").collect(Collectors.joining(", ")),
                                Arrays.stream(productInstanceDatas).map(data -> "(" + data + ")").collect(Collectors.joining(", ")));
                    }
                    
                    // cached entries override the ones read from the database
                    for (int i = 0; i < cachedProductInstanceDatas.length; i++) {
                        if( cachedProductInstanceDatas[i]!= null) {
                            // Works by position, so it relies on the wrapped result being indexed
                            // like xids. For example, with xids [a, b], DB rows [A, B] and only b
                            // buffered as B', the result is [A, B'].
                            productInstanceDatas[i] = cachedProductInstanceDatas[i];
                        }
                    }
                }
            }
            
            return productInstanceDatas;
        }
        finally
        {
            Tasklogger.endFunction(functionName);
        }
    }

    @Override
	public String getChangedInstName(String parentPartID, String parentRevisionID, String instName,String orderId) throws DBException {
    	String functionName = ProductInstanceCachedImpl.class.getSimpleName() + ".getChangedInstName";
        Tasklogger.startFunction(functionName);
        try {
        	// Both values are compared with equals below, so a null one would match nothing;
        	// returning null here also skips the wrapped lookup.
        	if (instName == null || orderId == null) {
        		LOG.trace("getChangedInstName skipped, because null v6 instance id ["+instName+"] v6 rel order ["+orderId+"]");
        		return null;
        }
        	if (!cachedProductInstanceDataMap.isEmpty()) {
        		// Scans in insertion order and returns the relation id of the first buffered row
        		// that matches parent part, parent revision, external id and order id, so a
        		// pending rename is seen before it is written.
        		for (ProductInstanceData instance : cachedProductInstanceDataMap.values()) {
                		if (instance.pdmParentPartID.equals(parentPartID) && instance.pdmParentRevisionID.equals(parentRevisionID)
                				&& instance.v6ExternalID.equals(instName) && instance.v6OrderId.equals(orderId)) {
                			LOG.debug("pdm changed instance name [{}] found from cached product instance table for pdm parent [{}] revision [{}] "
                					+ "v6 instance name [{}] child order [{}]", instance.pdmRelationID, parentPartID, parentRevisionID, instName, orderId);
                			return instance.pdmRelationID;
            		}
            }
        }
        	 // Reached when nothing is buffered or no buffered row matches.
        	 return wrappedProductInstance.getChangedInstName(parentPartID, parentRevisionID, instName, orderId);
        } finally {
        	Tasklogger.endFunction(functionName);
        }
    }
    
    @Override
    public ProductInstanceData[] getCreatedV6ChildrenByParent(String pdmParentPartID, String pdmParentRevisionID) {
        String functionName = ProductInstanceCachedImpl.class.getSimpleName() + ".getCreatedV6ChildrenByParent";
        Tasklogger.startFunction(functionName);
        try {
            ProductInstanceData[] childrenFromDB = wrappedProductInstance.getCreatedV6ChildrenByParent(pdmParentPartID, pdmParentRevisionID);
            
            if (!cachedProductInstanceDataMap.isEmpty()) {
                // Only buffered rows whose xid the exist table lists as V6-owned are merged; other
                // pending rows for this parent stay hidden from this query.
                Set<String> existingInstKeys = new HashSet<>(existTable.getV6OwnedXids());
                List<ProductInstanceData> childrenFromCacheTemp = new ArrayList<>();
                for (ProductInstanceData product : cachedProductInstanceDataMap.values()) {
                    if (product.pdmParentPartID.equals(pdmParentPartID) && product.pdmParentRevisionID.equals(pdmParentRevisionID)
                                    && existingInstKeys.contains(product.v6XID)) {
                        childrenFromCacheTemp.add(product);
                }
            }
                
                if (!childrenFromCacheTemp.isEmpty()) {
                    
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(
        			"got product instance data for parent part id [{}] parent revision [{}]:\n\tfrom cache: {}\n\tfrom DB: {}",
                                pdmParentPartID,
                                pdmParentRevisionID,
                                childrenFromCacheTemp.stream().map(data -> "(" + data + ")").collect(Collectors.joining(", ")),
                                Arrays.stream(childrenFromDB).map(data -> "(" + data + ")").collect(Collectors.joining(", ")));
                    }
                    
                    // Merging through a map keyed by xid means a buffered row replaces the DB row
                    // with the same xid at that row's position, and buffered-only rows follow the
                    // DB rows. For example, DB [A, B] and buffer [B', C] give [A, B', C].
                    Map<String, ProductInstanceData> tempMap = new LinkedHashMap<>();
                    for (ProductInstanceData instData : childrenFromDB) {
                        tempMap.put(instData.v6XID, instData);
    }
                    // overwrite with data from cache, if entry already from DB
                    for (ProductInstanceData instData : childrenFromCacheTemp) {
                        tempMap.put(instData.v6XID, instData);
                    }
                    // Only rebuilt when at least one buffered child qualified; otherwise the DB
                    // array is returned as it came.
                    childrenFromDB = tempMap.values().toArray(new ProductInstanceData[0]);
                }
            }
            
            return childrenFromDB;
        }
        finally {
            Tasklogger.endFunction(functionName);
        }
    }

    @Override
	public boolean isInstanceNameEqualToPDMStableRelationName(String xid,String currentInstName, String familyID) {
        String functionName = ProductInstanceCachedImpl.class.getSimpleName() + ".isInstanceNameEqualToPDMStableRelationName";
        Tasklogger.startFunction(functionName);
        try {
            if (cachedProductInstanceDataMap.containsKey(xid)) {
                ProductInstance.ProductInstanceData data = cachedProductInstanceDataMap.get(xid);
                // A buffered row with a stable relation id answers the question directly: true
                // only if that id equals the current name, and false is returned without asking
                // the wrapped table.
                if (data.pdmRelationStableOBID != null) {
	                LOG.debug("found instance in cache for xid [{}], instance name is [{}] stable relation id is [{}]", xid,currentInstName,data.pdmRelationStableOBID);
	                return data.pdmRelationStableOBID.equals(currentInstName);
                } else {
                    // Without a stable id on the buffered row, the code looks for any buffered row
                    // in the same parent family whose external id and non-empty stable id both
                    // equal the current name, which also covers a row with a different xid.
                    for (ProductInstance.ProductInstanceData data2 : cachedProductInstanceDataMap.values()) {
                    	if (data2.v6ParentFamilyID.equals(familyID) && data2.v6ExternalID.equals(currentInstName) && !StringUtil.isNullOrEmpty(data2.pdmRelationStableOBID )
                    			&&data2.pdmRelationStableOBID.equals(currentInstName)) {
                    		 LOG.debug("found previous instance for this instance [{}] but with different parent [{}] family [{}] revision [{}]", currentInstName, 
                    				 data2.v6ExternalID, data2.v6ParentFamilyID, data2.v6ParentFamilyIndex);
                            return true;
                        }  
                     }
                }
    }
    
            // Reached when the xid is not buffered, or when it is buffered without a stable id and
            // the family scan found nothing.
            return wrappedProductInstance.isInstanceNameEqualToPDMStableRelationName(xid, currentInstName, familyID);

        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    @Override
    public void removeInstance(String parentPartID, String parentRevisionID, String instName)
        throws DBException
    {
        String functionName = ProductInstanceCachedImpl.class.getSimpleName() + ".removeInstance";
        Tasklogger.startFunction(functionName);
        try {
            // The removal is only recorded here; the wrapped table sees it in write(), after all
            // buffered rows have been persisted.
            instancesToRemove.add(new InstanceMarkedFroRemoval(parentPartID, parentRevisionID, instName));
            LOG.debug("cache product instance for removal from database for parent [{}][{}] instance [{}]",
                    parentPartID,
                    parentRevisionID,
                    instName);

            // Uses the iterator's remove so entries can be dropped while the map is being walked.
            // Buffered rows are matched on pdmRelationID, and every matching row is discarded, not
            // just the first one.
            Iterator<ProductInstanceData> iterator = cachedProductInstanceDataMap.values().iterator();
            while (iterator.hasNext()) {
                ProductInstanceData instance = iterator.next();
                if (instance.pdmParentPartID.equals(parentPartID) && instance.pdmParentRevisionID.equals(parentRevisionID)
                    && instance.pdmRelationID.equals(instName)) {
                    iterator.remove();
                    LOG.debug("remove product instance from product instance table cache (marked for removal from database) parent [{}][{}] instance [{}]",
                            parentPartID,
                            parentRevisionID,
                            instName);
                }
            }

       }
        finally {
            Tasklogger.endFunction(functionName);
        }
    }
    
    @Override
    public void storeRelationInfoFromV6(String pdmParentPartID, String pdmParentRevisionID, String pdmParentRevisionOBID,
            String pdmChildPartID, String pdmChildRevisionID, String pdmChildRevisionOBID, String pdmRelationID, String pdmRelationStableOBID,
            String v6XID, String v6jobLastReplicatedTimeDB, String v6ParentFamilyID, int v6ParentFamilyIndex, String v6Type, String v6ExternalID, String v6ChildFamilyID, int v6ChildFamilyIndex, String v6OrderId)  throws DBException
    {
        String functionName = ProductInstanceCachedImpl.class.getSimpleName() + ".storeRelationInfoFromV6";
        Tasklogger.startFunction(functionName);
        try {
            // v6ID and v6EffeXmlHash are not set and stay null in the buffered row.
            ProductInstanceData data = new ProductInstanceData(v6XID);
            data.pdmParentPartID = pdmParentPartID;
            data.pdmParentRevisionID = pdmParentRevisionID;
            data.pdmParentRevisionOBID = pdmParentRevisionOBID;
            data.pdmChildPartID = pdmChildPartID;
            data.pdmChildRevisionID = pdmChildRevisionID;
            data.pdmChildRevisionOBID = pdmChildRevisionOBID;
            data.pdmRelationID = pdmRelationID;
            data.pdmRelationStableOBID = pdmRelationStableOBID;
            // A fresh DateUtil is created for each call to parse the replication time string.
            data.v6LastModDate = new DateUtil().parseDate( v6jobLastReplicatedTimeDB);
            data.v6ParentFamilyID = v6ParentFamilyID;
            // Narrowing cast: values outside the short range wrap around, for example 40000
            // becomes -25536; the child index below is narrowed the same way.
            data.v6ParentFamilyIndex = (short) v6ParentFamilyIndex;
            data.v6Type = v6Type;
            data.v6ExternalID = v6ExternalID;
            data.v6ChildFamilyID = v6ChildFamilyID;
            data.v6ChildFamilyIndex = (short) v6ChildFamilyIndex;
            data.v6OrderId = v6OrderId;
            
            // A second store for the same xid replaces the earlier pending row entirely, including
            // fields the new call leaves null.
            cachedProductInstanceDataMap.put(v6XID, data);
            LOG.debug("cached product instance table entry: {}", data);
    }
        finally {
            Tasklogger.endFunction(functionName);
    }
    }
    
    @Override
    public void write()
    {
        String functionName = ProductInstanceCachedImpl.class.getSimpleName() + ".write";
        Tasklogger.startFunction(functionName);
        try {
        	LOG.debug("{} cached product instances to write", cachedProductInstanceDataMap.size());
            // Rows are persisted one at a time in buffer order. If a persist throws, the clear
            // below is not reached, so the buffer and the pending removals are kept.
            for (ProductInstanceData data : cachedProductInstanceDataMap.values()) {
            wrappedProductInstance.persist(data);
                LOG.debug("stored cached product instance table entry: {}", data);
            }
            // Cleared only after every row was persisted, then removals run, so a removal recorded
            // before a later store is still applied after that store's row is written.
            cachedProductInstanceDataMap.clear();
            LOG.debug("cleared cached product instance table");
            
            LOG.debug("{} cached product instances to remove", instancesToRemove.size());
            for (InstanceMarkedFroRemoval removal : instancesToRemove) {
                // Each recorded removal is passed on with its three values unchanged.
                wrappedProductInstance.removeInstance(removal.pdmParentPartId, removal.pdmParentRevisionId, removal.instanceName);
                LOG.debug("remove cached product instance [{}][{}][{}]",
                        removal.pdmParentPartId,
                        removal.pdmParentRevisionId,
                        removal.instanceName);
            }
            // Reached only if every removal call returned normally.
            instancesToRemove.clear();
            LOG.debug("removed all cached product instances marked for removal");
    }
    finally {
            Tasklogger.endFunction(functionName);
        }
    }
    
    @Override
    public void clear()
    {
        String functionName = ProductInstanceCachedImpl.class.getSimpleName() + ".clear";
        Tasklogger.startFunction(functionName);
        try {
            // Discards pending rows and removals without writing anything to the wrapped table.
            cachedProductInstanceDataMap.clear();
            instancesToRemove.clear();
            LOG.debug("cleared product instance table cache");
        }
        finally {
            Tasklogger.endFunction(functionName);
        }
    }
    
    @Override
    public String getTableName()
    {
        // The metadata and result-set mappers below delegate unchanged, since they do not depend
        // on buffered state.
        return wrappedProductInstance.getTableName();
    }
    
    @Override
    public String[] getColumnNames()
    {
        return wrappedProductInstance.getColumnNames();
    }
    
    @Override
    public ProductInstanceData getDataObject(ResultSet result)
        throws SQLException
    {
        return wrappedProductInstance.getDataObject(result);
    }
    
    @Override
    public ProductInstanceData[] getDataObjects(ResultSet result)
        throws SQLException
    {
        return wrappedProductInstance.getDataObjects(result);
    }
    
    @Override
    public void persist(ProductInstanceData... data)
        throws DBException
    {
        // Direct writes are refused; rows must be buffered through storeRelationInfoFromV6 and
        // flushed by write().
        throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }

    @Override
    public ProductInstanceData[] getByParentInfo(String v6ParentFamilyID, Short v6ParentFamilyIndex, String pdmParentPartID,
        String pdmParentRevisionID, String pdmParentRevisionOBID)
    {
        // Parent and child queries are refused rather than answered from the database alone,
        // because they could not include buffered rows.
        throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }

    @Override
    public ProductInstanceData[] getByChildInfo(String v6ChildFamilyID, Short v6ChildFamilyIndex, String pdmChildPartID,
        String pdmChildRevisionID, String pdmChildRevisionOBID)
    {
        throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    @Override
    public void storeRelationInfoFromTc(String pdmParentPartID, String pdmParentRevisionID, String pdmParentRevisionOBID,
            String pdmChildPartID, String pdmChildRevisionID, String pdmChildRevisionOBID, String pdmRelationID, String pdmRelationStableOBID,
            String v6XID, String v6jobLastReplicatedTimeDB, int v6ParentFamilyIndex, String v6Type, String v6ExternalID, 
            int v6ChildFamilyIndex)
    		throws DBException
    {
        
		// Only the V6 store is buffered; this variant is refused rather than passed through.
		throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    @Override
    public List<String> getV6ProductInstanceIds(String pdmParentPartID, String pdmParentRevisionID,
            String pdmChildPartID, String pdmChildRevisionID)
        throws DBException
    {
        // Every query from here to the end throws instead of delegating, so callers of this
        // wrapper must use only the methods above.
        throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    @Override
    public String getV6ProductInstanceId(String pdmParentPartID, String pdmParentRevisionID, String pdmChildPartID,
            String pdmChildRevisionID, String pdmRelationID)
        throws DBException
    {
        throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    @Override
    public String getV6ProductInstanceId(String pdmParentPartID, String pdmParentRevisionID, String v6ExternalID)
        throws DBException
    {
        throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    @Override
    public String[] getV6ProductInstanceIds(String pdmParentPartID, String pdmParentRevisionID, String v6ExternalID)
        throws DBException
    {
        throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    @Override
    public String[] getV6ProductInstanceIdsForChildPartnumber(String pdmChildPartID)
        throws DBException
    {
        throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    @Override
    public String getExistingV6ExternalIDForFamilyInstInfoNoChildOrder(String pdmParentPartID,
            String pdmParentRevisionID, String v6ParentFamilyID)
    {
        
		throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    @Override
    public String getExistingV6ExternalIDForFamilyInstInfoChildOrder(String pdmParentPartID, String pdmParentRevisionID,
            String v6ParentFamilyID)
    {
        
		throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    @Override
    public String getExistingV6ExternalIDForFamilyInstInfoNoChildOrder(String pdmParentPartID,
            String pdmParentRevisionID, String v6ParentFamilyID, String pdmChildPartID, String pdmChildRevisionID)
    {
        
		throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    @Override
    public String getExistingV6ExternalIDForFamilyInstInfoChildOrder(String pdmParentPartID,
            String pdmParentRevisionID, String v6ParentFamilyID, String pdmChildPartID, String pdmChildRevisionID)
    {
        
		throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    @Override
    public Date getV6LastModDateForXid(String xid)
    {
        
		// Even a read by xid is refused here, although get(String...) above accepts xids.
		throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    @Override
    public void updateV6ExternalID(String xid, String v6ExternalID )
    {
        
		// Updates are refused along with the other writes; they are neither buffered nor passed
		// through.
		throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    @Override
    public String getV6EffeXmlHashForXid(String v6XID)
    {
        
                throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    @Override
    public void updateV6EffeXmlHash(String v6EffeXmlHash, String v6XID) throws DBException
    {
        
                // Like updateV6ExternalID, the hash update is refused and not buffered.
                throw new UnsupportedOperationException("Query not supported by cached ProductInstance table!");
    }
    
    // cache data structure
    private static record InstanceMarkedFroRemoval(String pdmParentPartId, String pdmParentRevisionId,
            String instanceName)
    {
    }
}
