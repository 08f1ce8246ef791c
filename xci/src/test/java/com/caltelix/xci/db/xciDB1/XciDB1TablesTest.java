/*
 * Checks table rules of the xciDB1 adapter on a new in-memory H2 database for each test, closing
 * its context afterwards. Most tests store rows through a table and read them back with get, whose
 * array has null in its first slot when the key is absent. Others cover CachedDBAdapter's write
 * and clear, begin, commit and rollback on the context, and single lookups on the operation,
 * product instance and document tables.
 */
package com.caltelix.xci.db.xciDB1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.db.CloseableTransactionContext;
import com.caltelix.xci.db.ConnectionManagerTransactionContext;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.Exist.Owner;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.OperationRelated;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Rules the xciDB1 tables rest on, on a fresh in-memory H2 database.
 */
public class XciDB1TablesTest {

	/**
	 * Static because JUnit creates a fresh instance per test method; the counter gives each
	 * database a distinct name, so no rows carry over between tests.
	 */
	private static int dbCount = 0;

	private CloseableTransactionContext ctx;
	private DBAdapter adapter;
	private String url;
	private Properties props;

	@Before
	public void createTables() throws Exception {
		props = new Properties();
		props.put("user", "XCI");
		props.put("password", "XCI");
		// The named mem URL lets a second connection open the same database, as
		// statementsAfterRollbackAreCommitted does.
		url = "jdbc:h2:mem:tables" + (dbCount++);
		ctx = new ConnectionManagerTransactionContext("org.h2.Driver", url, props);
		adapter = ctx.getAdapter();
		adapter.doCreateTables();
	}

	@After
	public void close() {
		ctx.close();
	}

	@Test
	public void cachedTableKeepsWritesUntilWrite() {
		// Stores through the cache stay out of the underlying adapter until write, but the cache's
		// own queries already see them.
		CachedDBAdapter cached = new CachedDBAdapter(adapter);
		cached.getExist().storeExistence("X1", true, true, Owner.TDX, Owner.TDX);
		assertNull(adapter.getExist().get("X1")[0]);
		assertTrue(cached.getExist().getV6OwnedXids().contains("X1"));

		cached.write();
		assertEquals(Owner.TDX, adapter.getExist().get("X1")[0].owner);

		cached.getExist().storeExistence("X2", true, true, Owner.PDM, Owner.PDM);
		// clear drops the cached X2 before write, so none of it reaches the database.
		cached.clear();
		cached.write();
		assertNull(adapter.getExist().get("X2")[0]);
	}

	@Test
	public void storingNullKeepsTheStoredValue() {
		Exist exist = adapter.getExist();
		// A null argument leaves the stored column as it was: the second call only sets v6Exist,
		// so pdmExist and owner keep the first call's values, and orig, null both times, reads
		// back as UNKNOWN.
		exist.storeExistence("X3", true, null, Owner.PDM, null);
		exist.storeExistence("X3", null, false, null, null);

		Exist.ExistData stored = exist.get("X3")[0];
		assertTrue(stored.pdmExist);
		assertFalse(stored.v6Exist);
		assertEquals(Owner.PDM, stored.owner);
		assertEquals(Owner.UNKNOWN, stored.orig);
	}

	@Test
	public void rolledBackTransactionLeavesNothing() throws Exception {
		Job.JobData job = new Job.JobData("J1");
		job.type = 1;
		job.status = 2;
		// Inside begin, the persisted row is visible to the same context before commit, and
		// rollback removes it again.
		ctx.begin();
		adapter.getJob().persist(job);
		assertEquals(Integer.valueOf(2), adapter.getJob().get("J1")[0].status);
		ctx.rollback();
		assertNull(adapter.getJob().get("J1")[0]);

		ctx.begin();
		adapter.getJob().persist(job);
		ctx.commit();
		// After commit the job is found again by its status 2.
		assertEquals(1, adapter.getJob().getJobIdByStatus(-1, 2).length);
	}

	@Test
	public void persistStoresAMissingOperationPairOnce() {
		// The same object is passed as both arguments of persist; the row is stored once and found
		// by its xid with id 7.
		OperationRelated.OperationRelatedData pair = new OperationRelated.OperationRelatedData(7L, "X2");
		adapter.getOperationRelated().persist(pair, pair);
		OperationRelated.OperationRelatedData[] stored = adapter.getOperationRelated().getOperationRelatedByXID("X2");
		assertEquals(1, stored.length);
		assertEquals(Long.valueOf(7L), stored[0].id);
	}

	@Test
	public void cachedStoreWithNullKeepsTheEarlierCachedValue() {
		CachedDBAdapter cached = new CachedDBAdapter(adapter);
		cached.getExist().storeExistence("X4", true, true, Owner.TDX, Owner.TDX);
		// The cache merges like the table: the nulls of the second store keep pdmExist and owner
		// from the first.
		cached.getExist().storeExistence("X4", null, false, null, null);
		cached.write();

		Exist.ExistData stored = adapter.getExist().get("X4")[0];
		assertTrue(stored.pdmExist);
		assertFalse(stored.v6Exist);
		assertEquals(Owner.TDX, stored.owner);
	}

	@Test
	public void storingOnlyNullsStoresTheRow() {
		Exist exist = adapter.getExist();
		// Even with every value null a row for the key is written.
		exist.storeExistence("X5", null, null, null, null);
		assertNotNull(exist.get("X5")[0]);
	}

	@Test
	public void relatedEntryPointsOfUnrelatedXidsAreEmpty() {
		// X6 has no related operations, so an empty array comes back rather than null.
		assertEquals(0, adapter.getOperation().getEntryPointsForStartAndEndTimeRelatedOnly(null, null, new String[] {"X6"}, 0).length);
	}

	@Test
	public void statementsAfterRollbackAreCommitted() throws Exception {
		// After rollback the later persist must not stay in an open transaction: a separate
		// connection to the same URL has to see the row.
		ctx.begin();
		ctx.rollback();
		Job.JobData job = new Job.JobData("J2");
		job.type = 1;
		job.status = 3;
		adapter.getJob().persist(job);

		try (CloseableTransactionContext other = new ConnectionManagerTransactionContext("org.h2.Driver", url, props)) {
			assertNotNull(other.getAdapter().getJob().get("J2")[0]);
		}
	}

	@Test
	public void instanceIdsOfAChildHoldEveryInstance() {
		// Two instances share child part C1, and the lookup must return both.
		for (String xid : new String[] {"I1", "I2"}) {
			ProductInstance.ProductInstanceData instance = new ProductInstance.ProductInstanceData(xid);
			instance.pdmChildPartID = "C1";
			adapter.getProductInstance().persist(instance);
		}
		assertEquals(2, adapter.getProductInstance().getV6ProductInstanceIdsForChildPartnumber("C1").length);
	}

	@Test
	public void instanceNameIsFoundBehindARowWithoutStableId() {
		// Both rows share family F1 and external id Inst1, but only I4 carries Inst1 as its stable
		// relation id; the check for I5 must still find it although I3's stable id is null.
		for (String xid : new String[] {"I3", "I4"}) {
			ProductInstance.ProductInstanceData instance = new ProductInstance.ProductInstanceData(xid);
			instance.v6ParentFamilyID = "F1";
			instance.v6ExternalID = "Inst1";
			instance.pdmRelationStableOBID = "I4".equals(xid) ? "Inst1" : null;
			adapter.getProductInstance().persist(instance);
		}
		assertTrue(adapter.getProductInstance().isInstanceNameEqualToPDMStableRelationName("I5", "Inst1", "F1"));
	}

	@Test
	public void copiedDocumentKeepsAnUnknownSize() {
		// storeV6IdSet sets no size, and after updateV6ExternalID the row read under D2 must still
		// have a null size.
		adapter.getDocument().storeV6IdSet("D1", "Type", "Ext", "A", "1");
		adapter.getDocument().updateV6ExternalID("D1", "D2");

		Document.DocumentData copy = adapter.getDocument().get("D2")[0];
		assertNull(copy.size);
	}

	@Test
	public void documentFamilyIsFoundByDatasetName() {
		// The family F1 is found by the same second, fifth, sixth and seventh values that were
		// given to storeDocument.
		adapter.getDocument().storeDocument("D3", "P1", "R1", "O1", "Name1", "Type", "Sub", null, "F1", (short) 1, null, null, false, null, null, null, null, null, null);
		assertEquals("F1", adapter.getDocument().getDocumentFamilyXID("P1", "Name1", "Type", "Sub"));
	}
}
