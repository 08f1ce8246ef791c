/*
 * Buffers product table rows in memory in front of another Product implementation and answers part
 * of the Product lookups from that buffer before, or together with, the wrapped table.
 * storeFamilyInfosFromV6 adds rows keyed by v6 xid, and updateXpdmChildHash either edits a
 * buffered row or queues the change; neither touches the wrapped table until write persists each
 * buffered row and then replays the queued hash updates, after which both buffers are emptied.
 * clear drops both buffers without writing anything. Single-key lookups check the buffer first and
 * fall back to the wrapped table, while batch lookups query the wrapped table and overlay buffered
 * values position by position. The remaining queries throw UnsupportedOperationException.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductCachedImpl implements Product, CachedTable {

	private static final Logger LOG = LogManager.getLogger(ProductCachedImpl.class);

	/**
	 * Underlying table that serves every lookup the buffer cannot answer and receives the rows and
	 * hash updates when write runs.
	 */
	private final Product wrappedProduct;
	/**
	 * Buffered rows keyed by v6 xid; the LinkedHashMap keeps insertion order, so write persists
	 * rows in the order they were stored, and a scan that matches several rows returns the
	 * earliest one.
	 */
	private final Map<String, ProductData> cachedProductData = new LinkedHashMap<>();
	/**
	 * Child hash changes for xids that had no buffered row when updateXpdmChildHash was called;
	 * write replays them on the wrapped table in call order.
	 */
	private final List<XpdmChildHashesMarkedForUpdate> xpdmChildHashesToUpdate = new ArrayList<>();

	/**
	 * The wrapped table is kept as given and is used for each delegated query and for the flush in
	 * write.
	 */
	public ProductCachedImpl(Product wrappedProduct) {
        this.wrappedProduct = wrappedProduct;
    }

	@Override
	public ProductData[] getByItemRevOBID(String... itemRevOBIDs) {
		String fn = "ProductCachedImpl.getByItemRevOBID";
		// Every method pairs startFunction with endFunction in a finally block, so the task log is
		// closed on returns and on exceptions alike.
		Tasklogger.startFunction(fn);
		try {
			// The database is always queried, even when every id could be answered from the
			// buffer, because the returned array provides the positions that buffered rows then
			// overwrite.
			ProductData[] productsFromDb = wrappedProduct.getByItemRevOBID(itemRevOBIDs);
			if (!cachedProductData.isEmpty()) {
				Set<String> searchedPdmRevOBIDs = new HashSet<>();
				Collections.addAll(searchedPdmRevOBIDs, itemRevOBIDs);
				Map<String, ProductData> productsFromCache = new HashMap<>();
				// Indexes the buffer by PDM revision OBID for the requested ids only; if two
				// buffered rows share an OBID, put keeps the later one in insertion order.
				for (ProductData cachedProductData : cachedProductData.values()) {
					if (searchedPdmRevOBIDs.contains(cachedProductData.pdmRevisionOBID)) {
						productsFromCache.put(cachedProductData.pdmRevisionOBID, cachedProductData);
					}
				}
				// The guard avoids building the joined strings when debug logging is off.
				if (LOG.isDebugEnabled() && !productsFromCache.isEmpty()) {
					LOG.debug("product data from product table cache for revision obids [{}]:\n\tcache: {}\n\tdatabase: {}",
							String.join(", ", itemRevOBIDs),
							productsFromCache.values().stream()
								.map(pdmRev -> "(" + pdmRev.toString() + ")")
								.collect(Collectors.joining(", ")),
							Arrays.stream(productsFromDb)
								.map(pdmRev -> "(" + String.valueOf(pdmRev) + ")")
								.collect(Collectors.joining(", "))
					);
				}
				// Relies on position i of the database result belonging to itemRevOBIDs[i]; for
				// ids [A, B] with only B buffered, slot 1 is replaced by the buffered row and slot
				// 0 keeps the database value.
				for (int i = 0; i < itemRevOBIDs.length; i++) {
					if (productsFromCache.containsKey(itemRevOBIDs[i])) {
						productsFromDb[i] = productsFromCache.get(itemRevOBIDs[i]);
					}
				}
			}
			return productsFromDb;
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	@Override
	public String getExistingV6FamilyId(String pdmRevOBID) throws DBException {
		String fn = "ProductCachedImpl.getExistingV6FamilyId";
		Tasklogger.startFunction(fn);
		try {
			if (!cachedProductData.isEmpty()) {
				// Linear scan over the buffer by PDM revision OBID; the first match in insertion
				// order is returned and the wrapped table is not asked at all.
				for (ProductData productData : cachedProductData.values()) {
					if (productData.pdmRevisionOBID.equals(pdmRevOBID)) {
						LOG.debug("family xid {} returned from product table cache for revision obid: {}",
								productData.v6FamilyXID, pdmRevOBID);
						return productData.v6FamilyXID;
					}
				}
			}
			// Reached when the buffer is empty or no buffered row has this OBID.
			return wrappedProduct.getExistingV6FamilyId(pdmRevOBID);
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	@Override
	public List<Integer> getExistingV6RevisionIndex(String v6FamilyXID) throws DBException {
		String fn = "ProductCachedImpl.getExistingV6RevisionIndex";
		Tasklogger.startFunction(fn);
		try {
			// Database indices come first so they keep their order, and buffered indices are
			// appended after them.
			List<Integer> familyDbIndices = wrappedProduct.getExistingV6RevisionIndex(v6FamilyXID);
			if (!cachedProductData.isEmpty()) {
				// The LinkedHashSet drops indices present in both sources: database [1, 2] plus
				// buffered 2 and 3 gives [1, 2, 3].
				Set<Integer> familyIndices = new LinkedHashSet<>(familyDbIndices);
				Set<Integer> familyCachedIndices = new LinkedHashSet<>();
				for (ProductData productData : cachedProductData.values()) {
					if (productData.v6FamilyXID.equals(v6FamilyXID)) {
						familyIndices.add(productData.v6FamilyIndex.intValue());
						familyCachedIndices.add(productData.v6FamilyIndex.intValue());
					}
				}
				// Replaces the result with an unmodifiable list; when the buffer is empty, the
				// wrapped table's list is returned as is.
				familyDbIndices = familyIndices.stream().toList();
				if (LOG.isDebugEnabled() && !familyCachedIndices.isEmpty()) {
					List<Integer> familyIndicesFromCache = new ArrayList<>();
					List<Integer> familyIndicesFromDatabase = new ArrayList<>();
					// Splits the merged set for logging; with the example above, cache shows 2, 3
					// and database shows 1, since 2 counts as cached once a buffered row has it.
					for (Integer index : familyIndices) {
						if (familyCachedIndices.contains(index)) {
							familyIndicesFromCache.add(index);
						} else {
							familyIndicesFromDatabase.add(index);
						}
					}
					LOG.debug("revision indicies from product table cache for revision family xid {}:\n\tcache: {}\n\tdatabase: {}",
							v6FamilyXID,
							familyIndicesFromCache.stream()
								.map(i -> String.valueOf(i))
								.collect(Collectors.joining(", ")),
							familyIndicesFromDatabase.stream()
								.map(i -> String.valueOf(i))
								.collect(Collectors.joining(", ")));
				}
			}
			return familyDbIndices;
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	@Override
	public String getExistingV6RevisionName(String pdmRevOBID) throws DBException {
		String fn = "ProductCachedImpl.getExistingV6RevisionName";
		Tasklogger.startFunction(fn);
		try {
			if (!cachedProductData.isEmpty()) {
				// Same first-match scan by OBID as getExistingV6FamilyId, returning the stored
				// revision name instead.
				for (ProductData productData : cachedProductData.values()) {
					if (productData.pdmRevisionOBID.equals(pdmRevOBID)) {
						LOG.debug("v6 revision name [{}] returned from product table cache for revision obid: {}",
								productData.v6RevisionName, pdmRevOBID);
						return productData.v6RevisionName;
					}
				}
			}
			return wrappedProduct.getExistingV6RevisionName(pdmRevOBID);
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	@Override
	public String getExistingV6Xid(String pdmRevOBID) throws DBException {
		String fn = "ProductCachedImpl.getExistingV6Xid";
		Tasklogger.startFunction(fn);
		try {
			if (!cachedProductData.isEmpty()) {
				// Scan by PDM revision OBID; the matching row's own key value, its v6 xid, is the
				// answer.
				for (ProductData productData : cachedProductData.values()) {
					if (productData.pdmRevisionOBID.equals(pdmRevOBID)) {
						LOG.debug("v6 xid {} returned from product table cache for revision obid: {}",
								productData.v6XID, pdmRevOBID);
						return productData.v6XID;
					}
				}
			}
			return wrappedProduct.getExistingV6Xid(pdmRevOBID);
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	@Override
	public String getPdmIdForXid(String v6XID) {
		String fn = "ProductCachedImpl.getPdmIdForXid";
		Tasklogger.startFunction(fn);
		try {
			// The buffer is keyed by v6 xid, so this is a direct map lookup, not a scan.
			if (cachedProductData.containsKey(v6XID)) {
				LOG.debug("PDM part id [{}] returned from product table cache for revision obid: {}",
						cachedProductData.get(v6XID).pdmPartID, v6XID);
				return cachedProductData.get(v6XID).pdmPartID;
			}
			return wrappedProduct.getPdmIdForXid(v6XID);
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	@Override
	public String[] getPdmObidsForV6Xids(String... v6Xids) throws DBException {
		String fn = "ProductCachedImpl.getPdmObidsForV6Xids";
		Tasklogger.startFunction(fn);
		try {
			// As in getByItemRevOBID, the database array supplies the slots and buffered values
			// overwrite those whose xid is buffered.
			String[] pdmObidsFromDb = wrappedProduct.getPdmObidsForV6Xids(v6Xids);
			if (!cachedProductData.isEmpty()) {
				// Remembers which positions were overwritten, purely so the debug output can tell
				// cached values from database values.
				Set<Integer> indicesCachedObid = new HashSet<>();
				for (int i = 0; i < v6Xids.length; i++) {
					if (cachedProductData.containsKey(v6Xids[i])) {
						// For xids [X, Y] with only Y buffered, slot 1 becomes Y's buffered PDM
						// revision OBID and slot 0 keeps the database answer.
						pdmObidsFromDb[i] = cachedProductData.get(v6Xids[i]).pdmRevisionOBID;
						indicesCachedObid.add(i);
					}
				}
				if (LOG.isDebugEnabled() && !indicesCachedObid.isEmpty()) {
					List<String> pdmObidsFromCache = new ArrayList<>();
					List<String> pdmObidsFromDatabase = new ArrayList<>();
					for (int i = 0; i < pdmObidsFromDb.length; i++) {
						if (indicesCachedObid.contains(i)) {
							pdmObidsFromCache.add(pdmObidsFromDb[i]);
						} else {
							pdmObidsFromDatabase.add(pdmObidsFromDb[i]);
						}
					}
					LOG.debug("pdm revision obids from product table cache for v6 xids [{}]:\n\tcache: {}\n\tdatabase: {}",
							String.join(", ", v6Xids),
							String.join(", ", pdmObidsFromCache),
							String.join(", ", pdmObidsFromDatabase));
				}
			}
			return pdmObidsFromDb;
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	@Override
	public String getRevisionId(String v6XID, String familyXid) throws DBException {
		String fn = "ProductCachedImpl.getRevisionId";
		Tasklogger.startFunction(fn);
		try {
			// A buffered row counts only if its family also matches; an xid buffered under another
			// family falls through to the wrapped table rather than failing.
			if (!cachedProductData.isEmpty() &&
					cachedProductData.containsKey(v6XID) &&
					cachedProductData.get(v6XID).v6FamilyXID.equals(familyXid)) {
				LOG.debug("PDM revision id [{}] returned from product table cache for v6 xid [{}] family xid [{}]",
						cachedProductData.get(v6XID).pdmRevisionID, v6XID, familyXid);
				return cachedProductData.get(v6XID).pdmRevisionID;
			}
			return wrappedProduct.getRevisionId(v6XID, familyXid);
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	@Override
	public int getV6RevisionIndex(String pdmRevId, String v6FamilyXID) throws DBException {
		String fn = "ProductCachedImpl.getV6RevisionIndex";
		Tasklogger.startFunction(fn);
		try {
			if (!cachedProductData.isEmpty()) {
				for (ProductData productData : cachedProductData.values()) {
					// Both the family xid and the PDM revision id must match; the first such row
					// in insertion order wins.
					if (productData.v6FamilyXID.equals(v6FamilyXID) && productData.pdmRevisionID.equals(pdmRevId)) {
						LOG.debug("v6 revision index [{}] returned from product table cache for v6 family xid [{}] pdm revision name [{}]",
								productData.v6FamilyIndex, v6FamilyXID, pdmRevId);
						// The stored index is read as a short and widened to the int return type.
						return productData.v6FamilyIndex.shortValue();
					}
				}
			}
			return wrappedProduct.getV6RevisionIndex(pdmRevId, v6FamilyXID);
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	@Override
	public String getXpdmChildHashForXid(String xid) {
		String fn = "ProductCachedImpl.getXpdmChildHashForXid";
		Tasklogger.startFunction(fn);
		try {
			// Direct lookup by xid; a hash queued in xpdmChildHashesToUpdate is not a buffered
			// row, so for such an xid this goes to the wrapped table.
			if (cachedProductData.containsKey(xid)) {
				LOG.debug("XPDM child hash [{}] returned from product table cache for v6 xid: {}",
						cachedProductData.get(xid).xpdmChildHash, xid);
				return cachedProductData.get(xid).xpdmChildHash;
			}
			return wrappedProduct.getXpdmChildHashForXid(xid);
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	@Override
	public void updateXpdmChildHash(String xid, String childHash) throws DBException {
		String fn = "ProductCachedImpl.updateXpdmChildHash";
		Tasklogger.startFunction(fn);
		try {
			// A buffered row is edited in place so the new hash is written with the row itself
			// when write persists it.
			if (cachedProductData.containsKey(xid)) {
				cachedProductData.get(xid).xpdmChildHash = childHash;
			} else {
				// Without a buffered row the change is queued and only applied to the wrapped
				// table during write.
				xpdmChildHashesToUpdate.add(new XpdmChildHashesMarkedForUpdate(xid, childHash));
			}
			LOG.debug("cache xpdm child hash [{}] for v6 xid [{}] for update", childHash, xid);
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	/**
	 * Cache product table insert from v6 object.
	 *
	 * @param v6Xid
	 *            v6 object xid
	 * @param v6ExternalID
	 *            v6 id
	 * @param v6Type
	 *            v6 type name
	 * @param v6MinorRevision
	 *            v6 minor revision name
	 * @param v6RevisionName
	 *            v6 revision name
	 * @param v6FamilyXID
	 *            v6 family xid
	 * @param v6FamilyIndex
	 *            v6 family index
	 * @param v6LastModDate
	 *            v6 modification timestamp
	 * @param pdmType
	 *            PDM type name
	 * @param pdmPartID
	 *            PDM id
	 * @param pdmRevisionID
	 *            PDM revision id
	 * @param pdmRevisionOBID
	 *            PDM revision OBID
	 * @param pdmLastModDate
	 *            PDM revision last update timestamp
	 * @param hasSECIRInPDM
	 *            PDM status flag of this part
	 */
	@Override
	public void storeFamilyInfosFromV6(String v6Xid, String v6ExternalID, String v6Type, String v6MinorRevision,
			String v6RevisionName, String v6FamilyXID, int v6FamilyIndex, Date v6LastModDate, String pdmType,
			String pdmPartID, String pdmRevisionID, String pdmRevisionOBID, Date pdmLastModDate,
			Boolean hasSECIRInPDM) throws DBException {
		String fn = "ProductCachedImpl.storeFamilyInfosFromV6";
		Tasklogger.startFunction(fn);
		try {
			// Builds a fresh row instead of merging, so storing the same xid again replaces every
			// field, including any child hash set earlier through updateXpdmChildHash.
			ProductData productData = new ProductData(v6Xid);
			productData.v6ExternalID = v6ExternalID;
			productData.v6Type = v6Type;
			productData.v6MinorRevision = v6MinorRevision;
			productData.v6RevisionName = v6RevisionName;
			productData.v6FamilyXID = v6FamilyXID;
			// The index is narrowed to short, so values outside -32768..32767 wrap: 40000 is
			// stored as -25536.
			productData.v6FamilyIndex = (short) v6FamilyIndex;
			productData.v6LastModDate = v6LastModDate;
			productData.pdmType = pdmType;
			productData.pdmPartID = pdmPartID;
			productData.pdmRevisionID = pdmRevisionID;
			productData.pdmRevisionOBID = pdmRevisionOBID;
			productData.pdmLastModDate = pdmLastModDate;
			productData.pdmHasStatus = hasSECIRInPDM;
			// Overwriting an existing key keeps that key's original position in the LinkedHashMap,
			// so a re-stored row is still written in its first position.
			cachedProductData.put(v6Xid, productData);
			LOG.debug("cached product table entry: {}", productData);
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	@Override
	public void write() {
		String fn = "ProductCachedImpl.write";
		Tasklogger.startFunction(fn);
		try {
			LOG.debug("{} cached product to write", cachedProductData.size());
			// Rows are persisted one call at a time in insertion order.
			for (ProductData productData : cachedProductData.values()) {
				wrappedProduct.persist(productData);
				LOG.debug("stored cached product table entry: {}", productData);
			}
			// Cleared only after every persist call returned; an exception from persist leaves
			// both the buffer and the queue in place.
			cachedProductData.clear();
			LOG.debug("cleared cached product table");
			LOG.debug("{} xpdmChildHashes to update", xpdmChildHashesToUpdate.size());
			// Queued hash updates run after the rows are persisted, so a hash queued for an xid
			// whose row is persisted in this same write is applied once that row has been stored.
			for (XpdmChildHashesMarkedForUpdate xpdmChildHashToUpdate : xpdmChildHashesToUpdate) {
				wrappedProduct.updateXpdmChildHash(xpdmChildHashToUpdate.v6Xid, xpdmChildHashToUpdate.xpdmChildHash);
				LOG.debug("updated xpdm child hash from cache [{}][{}]", xpdmChildHashToUpdate.v6Xid, xpdmChildHashToUpdate.xpdmChildHash);
			}
			xpdmChildHashesToUpdate.clear();
			LOG.debug("updated all xpdm child hashes from cache");
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	@Override
	public void clear() {
		String fn = "ProductCachedImpl.clear";
		Tasklogger.startFunction(fn);
		try {
			// Discards buffered rows and queued hash updates without writing any of them to the
			// wrapped table.
			cachedProductData.clear();
			xpdmChildHashesToUpdate.clear();
			LOG.debug("cleared product table cache");
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	@Override
	public String getTableName() {
		// Table metadata and ResultSet mapping are delegated unchanged; the buffer plays no part
		// in them.
		return wrappedProduct.getTableName();
	}

	@Override
	public String[] getColumnNames() {
		return wrappedProduct.getColumnNames();
	}

	@Override
	public ProductData getDataObject(ResultSet rs) throws SQLException {
		return wrappedProduct.getDataObject(rs);
	}

	@Override
	public ProductData[] getDataObjects(ResultSet rs) throws SQLException {
		return wrappedProduct.getDataObjects(rs);
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public void persist(ProductData... productData) throws DBException {
		// Rows reach the wrapped table only through write, which calls persist on the wrapped
		// table rather than on this buffer.
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public ProductData[] get(String... xids) throws DBException {
		// Lookups by a list of xids are not served here, neither from the buffer nor from the
		// wrapped table.
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public boolean isTcItemIdExisting(String pdmId) throws DBException {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public boolean isV6ExternalIdExisting(String external_id) throws DBException {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public String getXidForV6RevisionName(String external_id, String revisionName) throws DBException {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public void storeFamilyInfosFromTc(String xid, String externalId, String typeName, String minorRevName,
			String revName, String familyXid, int familyIndex, String pdmType, String pdmPartID, String pdmRevID,
			String pdmRevOBID, Date pdmLastModDate, Boolean hasStatus) throws DBException {
		// Only storeFamilyInfosFromV6 adds buffered rows; this variant is rejected outright.
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public void updateV6IdSet(String xid, String v6ExternalID, String v6Type, String v6MinorRevision,
			String v6RevisionName) throws DBException {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public void updateV6MajorVersion(String v6XID, String v6MajorVersion) throws DBException {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public String getExistingV6XidForV6Info(String external_id, String typeName) throws DBException {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public String getExistingV6XidForV6NameAndRevisionIndex(String v6RevName, String v6FamilyXid) throws DBException {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public String getExistingV6XidForFamilyInfo(String v6FamilyXid, String v6RevisionIndex) throws DBException {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public String getPdmObidForXid(String v6XID) {
		// Unlike getPdmIdForXid, this xid-keyed lookup is not answered from the buffer.
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public boolean familyIdExists(String familyId) {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public String[] getXidsForIdSearch(String id) {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public Date getXpdmLastModDateForXid(String v6XID) {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public void updateXpdmLastModDate(String v6XID, Date xpdmLastModDate) throws DBException {
		// Of the xpdm fields, only the child hash can be buffered or queued; last-modified dates
		// are not handled here.
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public String getV6ExternalIdFor(String v6XID) {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public ProductData[] getByV6FamilyXid(String v6FamilyXid) {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public ProductData[] getByPdmPartIdRevision(String pdmPartID, String pdmRevisionID) {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public ProductData[] getByV6TypeNameRevision(String v6Type, String v6ID, String v6RevisionName) {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public ProductData[] getByItemRevObidV6TypeNameRevision(String pdmRevisionOBID, String v6Type, String v6ID, String v6RevisionName) {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public ProductData[] getByPdmPartIdRevisionV6TypeNameRevision(String pdmPartID, String pdmRevisionID, String v6Type, String v6ID, String v6RevisionName) {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public void updateV6ExternalID(String xid, String externalId) {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public void updateEffeLastModDate(String xid, Date effeLastModDate) throws DBException {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public String[] getPdmIdForFamilyId(String familyId) {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public String[] getPdmIdForV6PartId(String v6PartID) {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public Object[] findProductString(String prodkey) {
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Unsupported query by this implementation class.
	 */
	@Override
	public void remove(String revisionXID) {
		// Buffered rows can only be dropped all together through clear.
		throw new UnsupportedOperationException("Query not supported by cached Product table!");
	}

	/**
	 * Queue entry holding one pending child hash update; write passes both components to
	 * updateXpdmChildHash on the wrapped table.
	 */
	private record XpdmChildHashesMarkedForUpdate(String v6Xid, String xpdmChildHash) {};

}
