/*
 * Works out which assemblies must be migrated again after a set of PDM objects, given by UID, has
 * changed. doGetCADObjectForDeltaMigration calls doInSession, which reads two flags from the
 * conversion settings and keeps only the input revisions that pass the checks in
 * filterForRelevantCADObjects. getCADObjects then runs one where-used query on those revisions and
 * builds one pruned TreeItem tree per object. getRelevantMigrateObjects picks one leaf per tree
 * and prefers leaves shared by several trees. The chosen UIDs are stored on the ServiceStatus both
 * as the migration candidates and as the result.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configuration.Conversion;
import com.caltelix.xci.configuration.Pdm;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.WhereUsedOutput;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.UniqueIDGenerationUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetCADObjectForDeltaMigration implements XciService<String[]> {

	private final static Logger LOG = LogManager.getLogger(GetCADObjectForDeltaMigration.class);
	private final ServiceParameters params;
	private final ServiceStatus state;
	/**
	 * Set from the conversion settings at the start of each doInSession run. When true, the
	 * release-status check is skipped and every object counts as status OK. It must be set before
	 * filterForRelevantCADObjects and getCADObjects read it.
	 */
	private boolean bWithoutReleaseStatusCheck;
	/**
	 * When true, where-used expands one level only. getRelevantMigrateObjects then also drops any
	 * result that is the root of a tree which chose a different object.
	 */
	private boolean bOneLevelExpand;

	/**
	 * The status is created with a null input info. A non-null logout session replaces the
	 * context's session; otherwise the context keeps the session it already has.
	 */
	public GetCADObjectForDeltaMigration(IPdmLogoutSession pdmlogoutsess, ServiceParameters objectIn){
		this.params = objectIn;
		this.state = new ServiceStatus(Activity.GET_CAD_OBJECT, null, params.parentOperationCtx, objectIn.report);
		if (pdmlogoutsess != null) this.state.getContext().setPdmSession(pdmlogoutsess);
	}

	@Override
	public ServiceStatus getStatus() {
		return state;
	}

	/**
	 * Entry point. Every failure, the input check included, is caught as Throwable and recorded as
	 * FAILED on the returned status instead of being thrown. On success the result is the
	 * candidate UID array, which may be empty. The try-with-resources closes the operation context
	 * in both cases.
	 */
	public ServiceStatus doGetCADObjectForDeltaMigration() {
		try(OperationContext opCtx = state.getContext()) {
			// Only a caller that sets modifiedObjects to null reaches this throw. The default
			// ServiceParameters holds an empty array, which runs through and yields an empty
			// result.
			if (params.modifiedObjects==null) throw new GetCADObjectForDeltaMigrationException("input data not valid");

			state.setStatus(Status.RUNNING);
			doInSession(opCtx.getPdmSession());
			state.setResult(state.getMigrationCandidates());
			state.setStatus(Status.SUCCESS);
		}
		catch (Throwable t) {
			ExceptionFormater.logException(LOG,"doGetCADObjectForDeltaMigration failed - " + t.getMessage(), t);
			state.setStatus(Status.FAILED, t);
		}
		return state;
	}

	private void doInSession(IPdmSession session) throws GetCADObjectForDeltaMigrationException {
		if(session == null) {
			LOG.warn("no session to get CAD objects");
			throw new GetCADObjectForDeltaMigrationException("no session");
		}
		if (params.modifiedObjects==null) throw new GetCADObjectForDeltaMigrationException("no data specified");

		// A missing conversion section leaves both flags false, so release status is checked and
		// where-used expands fully.
		final Conversion.GetCADObjectForDeltaMigration cfg = state.getContext().getSettings().getConversion().getGetCADObjectForDeltaMigration();
		this.bWithoutReleaseStatusCheck = cfg!=null && cfg.isEnableWithoutReleaseStatus();
		this.bOneLevelExpand = cfg!=null && cfg.isEnableOneLevelExpand();

		// The flags must be set before this call, because filtering reads
		// bWithoutReleaseStatusCheck.
		IPdmModelObject[] relevantCADObjects = filterForRelevantCADObjects(session,params.modifiedObjects);

		String[] migrateObjectObids = null;
		try {
			// The same flag sets the where-used depth in getCADObjects and turns on direct-parent
			// filtering in getRelevantMigrateObjects. Only PdmException is rewrapped here; other
			// exceptions reach the catch in doGetCADObjectForDeltaMigration.
			migrateObjectObids = getRelevantMigrateObjects(session,getCADObjects(session,relevantCADObjects,params.rule_uid,bOneLevelExpand),bOneLevelExpand);
			if (LOG.isDebugEnabled()) LOG.debug("migrateObjectObids: "+ArrayUtil.toString(migrateObjectObids));
		} catch (PdmException e1) {
			LOG.error(e1.getMessage());
			throw new GetCADObjectForDeltaMigrationException("Failed to getCADObjects: "+e1.getMessage(),e1);
		}

		state.setMigrationCandidates(migrateObjectObids);
	}

	/**
	 * Returns true only when the PDM reports at least one release status; a null or empty list
	 * means not OK. A PdmException goes to the caller.
	 */
	private boolean isReleaseStatusCheckOk(IPdmSession session, IPdmModelObject mop) throws PdmException {
		String[] status = PdmSystem.getInstance().getReleaseStatusList(session, mop);
		if (status!=null && status.length!=0)
		{
			return true;
		}
		else
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("ReleaseStatusCheck not OK "+mop+" has no status");
			}
			return false;
		}
	}

	/**
	 * Keeps an input object only when all of these hold: it is a revision type, it passes the
	 * release-status check unless that check is disabled, its item id exists in the product table,
	 * and its stored V6 xid is not a generated one. An error on a single object is logged and that
	 * object is skipped. An error outside the loop, such as failing to get the product, aborts the
	 * service. A null proxy array yields an empty result.
	 */
	private IPdmModelObject[] filterForRelevantCADObjects(IPdmSession session, String[] input) throws GetCADObjectForDeltaMigrationException {
		Tasklogger.startFunction("filterForRelevantCADObjects");
		List<IPdmModelObject> relevantCADObjects = new ArrayList<IPdmModelObject>();

		IPdmModelObject[] allCADObjects = session.getModelObjectProxies(input);

		if (allCADObjects!=null)
		{
			try{
				Product product = state.getContext().getTransactionContext().getAdapter().getProduct();

				for (IPdmModelObject mop : allCADObjects)
				{
					try {
						if (PdmSystem.getInstance().isRevisionType(session, mop))
						{
							String itemId = PdmSystem.getInstance().getPartIdValue(session, mop);

							// Short-circuit: with the check disabled, the PDM status query is not
							// made at all.
							boolean bReleaseStatusCheckOk = bWithoutReleaseStatusCheck || isReleaseStatusCheckOk(session,mop);

							if (bReleaseStatusCheckOk)
							{
								if (product.isTcItemIdExisting(itemId))
								{
									String itemRevId = PdmSystem.getInstance().getRevisionIdValue(session, mop);

									String frexid = product.getExistingV6Xid(mop.getUid());
									// Objects whose recorded xid was generated are skipped, as the
									// debug message below states.
									if (UniqueIDGenerationUtil.isGeneratedXID(frexid))
									{
										if (LOG.isDebugEnabled()) LOG.debug(mop+" not handled, object is controled by 3DEXPERIENCE");
									}
									else
									{
										if (LOG.isDebugEnabled()) LOG.debug(mop+" is relevant");
										relevantCADObjects.add(mop);
									}
								}
								else
								{
									if (LOG.isDebugEnabled()) LOG.debug(mop+" not handled, object was not sent by XCI");
								}
							}
						}
					} catch (Exception e) {
						LOG.error(e.getMessage(),e);
					}
				}
			} catch (Exception e) {
				LOG.error(e.getMessage(),e);
				throw new GetCADObjectForDeltaMigrationException("filterForRelevantCADObjects failed: "+e.getMessage(),e);
			}
		}
		Tasklogger.endFunction("filterForRelevantCADObjects");
		return relevantCADObjects.toArray(new IPdmModelObject[relevantCADObjects.size()]);
	}

	/**
	 * Picks one migration object per tree and consumes treeItems: the list passed in is empty
	 * afterwards unless the counter stops the loop. Result UIDs keep the order in which they were
	 * first found, with no duplicates.
	 */
	private String[] getRelevantMigrateObjects(IPdmSession session, List<TreeItem> treeItems, boolean bGetDirectParents) throws PdmException{
		Tasklogger.startFunction("getRelevantMigrateObjects");
		Map<String,String> relevantMop_directParent_map = new HashMap<String,String>();
		List<String> returnList = new ArrayList<String>();

		if (treeItems!=null && !treeItems.isEmpty())
		{
			// Counts how often each object appears as a leaf across all trees. An object reached
			// by two branches of one tree counts twice.
			Map<IPdmModelObject,Integer> leafNodeMops = new HashMap<IPdmModelObject, Integer>();
			for (TreeItem treeItem : treeItems)
			{
				for(IPdmModelObject leafNodeMop : treeItem.getLeafNodeMops(false))
				{
					if (leafNodeMops.containsKey(leafNodeMop))
					{
						leafNodeMops.put(leafNodeMop, (leafNodeMops.get(leafNodeMop)+1));
					}
					else
					{
						leafNodeMops.put(leafNodeMop, 1);
					}
				}
			}
			IPdmModelObject[] leafKeys = leafNodeMops.keySet().toArray(new IPdmModelObject[leafNodeMops.keySet().size()]);
			// Only leaves seen at least twice stay. For example, leaf P in trees A and B (count 2)
			// stays, while leaf Q found only in A (count 1) is dropped. Iterating a copy of the
			// keys avoids changing the map while walking its key set.
			for (IPdmModelObject leafKey : leafKeys)
			{
				if (leafNodeMops.get(leafKey)<=1)
				{
					leafNodeMops.remove(leafKey);
				}
			}


			int iCount = 0;
			int maxCount = treeItems.size();
			while (!treeItems.isEmpty())
			{
				// The first tree returns its shared leaf with the highest count, or null when none
				// of its leaves is shared.
				IPdmModelObject mopfound = treeItems.get(0).getHighestLeafCountObject(leafNodeMops);
				if (LOG.isDebugEnabled()) LOG.debug("mopUID: ["+treeItems.get(0).mop.getUid()+"] found "+mopfound);
				if (mopfound!=null)
				{
					if (!returnList.contains(mopfound.getUid())) returnList.add(mopfound.getUid());
					// Iterates a copy so trees can be removed from treeItems inside the loop. The
					// found object comes from the first tree's own leaves, so that tree is always
					// removed here and the loop makes progress. Every other tree that has the same
					// leaf is removed too.
					for (TreeItem treeItem : treeItems.toArray(new TreeItem[treeItems.size()]))
					{
						if (treeItem.isLeafOfTree(mopfound))
						{
							// Records root UID -> chosen UID, except when the root is its own
							// leaf.
							if (bGetDirectParents)
							{
								String key = treeItem.mop.getUid();
								String parentUID = mopfound.getUid();

								if (!key.equals(parentUID))
								{
									relevantMop_directParent_map.put(key, mopfound.getUid());
								}
							}


							if (LOG.isDebugEnabled()) LOG.debug("removing treeItem from list: ["+treeItem+"] found ");
							int idx = treeItems.indexOf(treeItem);
							if (idx>=0) treeItems.remove(idx);
						}
					}
				}
				else
				{
					// No shared leaf: fall back to the tree's single leaf, or to its most recently
					// modified leaf.
					IPdmModelObject mop_relevantItemRev = treeItems.get(0).getRelevantItemRev(session);
					if (LOG.isDebugEnabled()) LOG.debug("no high count: ["+treeItems.get(0).mop.getUid()+"] found "+mop_relevantItemRev);
					if (mop_relevantItemRev!=null)
					{
						if (bGetDirectParents)
						{
							String key = treeItems.get(0).mop.getUid();
							String parentUID = mop_relevantItemRev.getUid();

							if (!key.equals(parentUID))
							{
								relevantMop_directParent_map.put(key, mop_relevantItemRev.getUid());
							}
						}

						if (!returnList.contains(mop_relevantItemRev.getUid()))
							returnList.add(mop_relevantItemRev.getUid());
					}
					else
					{
						LOG.warn("could not find a relevant object for "+treeItems.get(0));
					}
					// Only the first tree is removed in this branch.
					treeItems.remove(0);
				}
				// Each pass removes at least one tree, so this counter only stops the loop if it
				// would run longer than the original tree count.
				iCount++;
				if(iCount>maxCount)
				{
					LOG.error("(iCount>maxCount)");
					break;
				}
			}
		}
		else
		{
			LOG.debug("no tree items found for filtering");
		}

		List<String> filteredReturnList = new ArrayList<String>();

		// With direct parents on, a result that is the root of some tree which chose a different
		// object is dropped. Example: tree X chose Y (X -> Y) and tree Z chose X; X is removed and
		// only Y stays.
		if(bGetDirectParents)
		{
			Set<String> keys = relevantMop_directParent_map.keySet();
			for (String key : keys)
			{
				LOG.debug("relevantMop_directParent_map ["+key+"] ["+relevantMop_directParent_map.get(key)+"]");
			}
			for (String result : returnList)
			{
				LOG.debug("returnList ["+result+"]");
				if (!keys.contains(result))
				{
					filteredReturnList.add(result);
				}
				else
				{
					LOG.debug("relevant mig object is child, removing ["+result+"] from list");
				}
			}
		}
		else
		{
			filteredReturnList = returnList;
		}
		Tasklogger.endFunction("getRelevantMigrateObjects");
		return filteredReturnList.toArray(new String[filteredReturnList.size()]);
	}

	/**
	 * Runs one where-used query over all filtered objects and builds one TreeItem tree per
	 * returned input object. The root is the input object and the other nodes are its parent
	 * revisions. Each node gets the flags that removeUnwantedChildren checks, and each tree is
	 * pruned before it is returned. With no input or no where-used output the result is an empty
	 * list.
	 */
	private List<TreeItem> getCADObjects(IPdmSession pdmSession,
			IPdmModelObject[] relevantCADObjects, String rule_uid, boolean bOneLevel) throws PdmException {
		Tasklogger.startFunction("getCADObjects");
		if(relevantCADObjects!=null && relevantCADObjects.length>0){
			// UIDs used to set bIsInModObjects on each node; null entries are skipped.
			List<String> modObjUids = new ArrayList<String>(relevantCADObjects.length);
			for (int mCount=0;mCount<relevantCADObjects.length;mCount++) {
				if(relevantCADObjects[mCount]!=null) {
					modObjUids.add(relevantCADObjects[mCount].getUid());
				}
			}

			LOG.info("processing "+relevantCADObjects.length+" objects");
			IPdmModelObject rule=null;
			// A null or empty rule UID passes a null rule to the where-used query.
			if(!StringUtil.isNullOrEmpty(rule_uid))
				rule=pdmSession.getModelObjectProxy(rule_uid);

			List<String> topLevelTypeList = Collections.emptyList();
			final Conversion.GetCADObjectForDeltaMigration cfg =
					state.getContext().getSettings().getConversion().getGetCADObjectForDeltaMigration();
			if (cfg!=null) {
				topLevelTypeList = cfg.getCADTopLevelType();
				if (LOG.isDebugEnabled()) {
					LOG.debug("topLevelTypeList:");
					for(String str : topLevelTypeList)
						LOG.debug("topLevelType: "+str);
				}
			}

			final Pdm.DocumentRelations docRelsCfg = state.getContext().getSettings().getPdm().getDocumentRelations();
			// Without document relation settings the list is empty, so checkForCATProduct returns
			// false for every node.
			final List<String> relations = docRelsCfg==null ? new ArrayList<>(1) : docRelsCfg.getRelation();
			String doctype = null;
			List<Conversion.PdmV6FileType.V6Representation> v6Reprs =
					state.getContext().getSettings().getConversion().getPdmV6FileType().getV6Representation();

			// Takes the doctype of the first V6 representation whose file extension is CATProduct.
			// If none matches, doctype stays null and no node gets a CATProduct.
			for (Conversion.PdmV6FileType.V6Representation v6Repr : v6Reprs)
			{
				if (v6Repr.getFileextension().equals("CATProduct"))
				{
					doctype = v6Repr.getDoctype();
					break;
				}
			}

			Product product = state.getContext().getTransactionContext().getAdapter().getProduct();
			// -1 requests a full where-used expansion, 1 only the direct parents.
			int expandLevel = -1;
			if (bOneLevel) expandLevel = 1;
			WhereUsedOutput[] relevantCADObjectDetails = PdmSystem.getInstance().getUsedObjects(pdmSession, relevantCADObjects,expandLevel, true, rule);

			if (relevantCADObjectDetails!=null && relevantCADObjectDetails.length>0) {
				List<TreeItem> treeItems = new ArrayList<TreeItem>();
				for (WhereUsedOutput whereusedOut : relevantCADObjectDetails) {

					LOG.info("handling "+whereusedOut.inputObject);
					int objectRank = 0;

					TreeItem currentItem;
					TreeItem rootItem = new TreeItem(whereusedOut.inputObject);
					rootItem.itemId = PdmSystem.getInstance().getPartIdValue(pdmSession, rootItem.mop);
					rootItem.bIsInDB = product.isTcItemIdExisting(rootItem.itemId);
					rootItem.itemRevId = PdmSystem.getInstance().getRevisionIdValue(pdmSession, rootItem.mop);
					rootItem.type = rootItem.mop.getType();
					rootItem.bIsTopLevelType = topLevelTypeList.contains(rootItem.type);
					rootItem.bHasCATProduct = checkForCATProduct(pdmSession,rootItem.mop, doctype, relations);
					rootItem.bIsInModObjects = modObjUids.contains(rootItem.mop.getUid());
					rootItem.bStatusOk = bWithoutReleaseStatusCheck || isReleaseStatusCheckOk(pdmSession,rootItem.mop);

					String frexid = product.getExistingV6Xid(rootItem.mop.getUid());
					rootItem.bHasGeneratedId = UniqueIDGenerationUtil.isGeneratedXID(frexid);

					rootItem.bIsActiveSeq = PdmSystem.getInstance().isActiveSequence(pdmSession,rootItem.mop);

					currentItem = rootItem;
					// info lists the parents with their where-used level in the order returned.
					// objectRank holds the level of the previous entry and currentItem that entry,
					// starting with the root at level 0.
					for (WhereUsedOutput.WhereUsedParentInfo info : whereusedOut.info) {
						TreeItem item = new TreeItem(info.parentItemRev);
						item.treeItemLevel =info.level;
						item.itemId = PdmSystem.getInstance().getPartIdValue(pdmSession, item.mop);
						item.bIsInDB = product.isTcItemIdExisting(item.itemId);
						item.itemRevId = PdmSystem.getInstance().getRevisionIdValue(pdmSession, item.mop);
						item.type = item.mop.getType();
						item.bIsTopLevelType = topLevelTypeList!=null && topLevelTypeList.contains(item.type);
						item.bHasCATProduct = checkForCATProduct(pdmSession,item.mop, doctype, relations);
						item.bIsInModObjects = modObjUids.contains(item.mop.getUid());
						item.bStatusOk = bWithoutReleaseStatusCheck || isReleaseStatusCheckOk(pdmSession,item.mop);

						frexid = product.getExistingV6Xid(item.mop.getUid());
						item.bHasGeneratedId = UniqueIDGenerationUtil.isGeneratedXID(frexid);

						item.bIsActiveSeq = PdmSystem.getInstance().isActiveSequence(pdmSession,item.mop);

						// attach the parent in the tree according to its where-used level
						if (info.level>objectRank) {
							currentItem.children.add(item);
							item.parent=currentItem;
						}
						// The same level makes the entry a sibling of the previous one.
						if (info.level==objectRank) {
							currentItem.parent.children.add(item);
							item.parent=currentItem.parent;
						}
						// A lower level climbs from the previous entry's parent to the first
						// ancestor with a smaller level. Example: levels 1, 2, 2, 1 place A under
						// the root, B under A and C beside B. For D, the climb starts at A (level
						// 1, not below 1) and reaches the root (0), so D goes under the root.
						if (info.level<objectRank) {
							TreeItem ti = currentItem.parent;
							while(ti!=null && ti.treeItemLevel>=info.level)ti = ti.parent;
							if(ti!=null) {
								ti.children.add(item);
								item.parent=ti;
							}
						}
						objectRank=info.level;
						currentItem=item;
					}
					// Only the root is added; the parents are reached through children.
					treeItems.add(rootItem);
				}
				for (TreeItem treeItem : treeItems) {
					if (LOG.isDebugEnabled()) {LOG.debug("Before removeUnwantedChildren:");	treeItem.dump(LOG);}
					// Pruning runs only after the whole tree is built, because its decisions
					// depend on the flags of descendants.
					treeItem.removeUnwantedChildren();
					if (LOG.isDebugEnabled()) {LOG.debug("After removeUnwantedChildren:");	treeItem.dump(LOG);}
				}
				Tasklogger.endFunction("getCADObjects");
				return treeItems;

			}
		}else {
			LOG.info("no objects to process");
		}
		Tasklogger.endFunction("getCADObjects");
		return new ArrayList<TreeItem>(0);
	}

	/**
	 * Returns true when expanding relationList from refMOP finds at least one object of doctype.
	 * With a null doctype or no relations, the PDM is not queried and the result is false. Only
	 * the first row of the result is read, matching the single input object.
	 */
	private boolean checkForCATProduct(IPdmSession session, IPdmModelObject refMOP, String doctype, List<String> relationList) throws PdmException {
		boolean bCATProducExist = false;
		if (doctype != null && relationList!=null && !relationList.isEmpty())
		{
	        IPdmModelObject[][] ary = PdmSystem.getInstance().expandRelation(session, new IPdmModelObject[]{refMOP}, relationList.toArray(new String[relationList.size()]), new String[]{doctype});

			if(ary[0]!=null && ary[0].length>0){
				bCATProducExist = true;
			}
		}

		return bCATProducExist;
	}

	/**
	 * Input of the service. The arrays default to empty; rule_uid stays null unless set.
	 */
	public static class ServiceParameters extends XciServiceParamsSkeleton {
		public String rule_uid;
		public String[] modifiedObjects;
		public String[] migrateClassNames;
		public String[] impreciseClassNames;

		public ServiceParameters(){
			this.modifiedObjects = new String[0];
			this.migrateClassNames = new String[0];
			this.impreciseClassNames = new String[0];
		}
	}

	/**
	 * A node of a where-used tree. The root is an input object at level 0, and each child is a
	 * parent revision one where-used step further. The leaves are therefore the topmost users
	 * reached.
	 */
	private static class TreeItem {
		TreeItem parent;
		String itemId;
		String itemRevId;
		String type;
		boolean bHasCATProduct = false;
		boolean bIsInDB = false;
		boolean bIsTopLevelType = false;
		boolean bIsInModObjects = false;
		boolean bStatusOk = false;
		boolean bHasGeneratedId = false;
		boolean bIsActiveSeq = false;

		final IPdmModelObject mop;
		/**
		 * Where-used level; stays 0 for the root.
		 */
		int treeItemLevel=0;
		List<TreeItem> children = new ArrayList<TreeItem>();

		TreeItem(IPdmModelObject mop){
			this.mop = mop;
		}

		@Override
		public String toString(){
			String str = this.treeItemLevel+"\t"+this.type+"\t"+this.itemId+"/"+this.itemRevId+" ["+this.mop.getUid()+"]";
			for(int i = 0;i<this.treeItemLevel;i++){
				str =" "+str;
			}
			return str;
		}

		/**
		 * Prunes this subtree in place. A child is kept when it is in DB, has a CATProduct, has
		 * status OK, has no generated id and is the active sequence. Every child is kept when this
		 * node is itself a modified object. Kept children are pruned recursively. Returns true if
		 * this node or a kept descendant is a modified object.
		 */
		public boolean removeUnwantedChildren() {
			boolean bChildIsMigC = false;
			// Goes backwards so that removing index i does not shift the children still to be
			// visited.
			for (int i = children.size()-1;i>=0;i--){
					TreeItem item = children.get(i);

					if ( (item.bIsInDB && item.bHasCATProduct && item.bStatusOk && !item.bHasGeneratedId && item.bIsActiveSeq) || this.bIsInModObjects )
					{
						boolean bb = item.removeUnwantedChildren();
						if (bb) bChildIsMigC = true;
					}
					else
					{
						if(LOG.isDebugEnabled())LOG.debug("Removed "+item+" from "+this.toString()+
								" -> in DB ["+item.bIsInDB+"] CATProduct exist ["+item.bHasCATProduct+"] Status OK ["+item.bStatusOk+"] Generated ID ["+item.bHasGeneratedId+"] active_seq ["+item.bIsActiveSeq+"]");
						children.remove(i);
					}
			}
			// A top-level-type node with no modified object below it loses all its children and so
			// becomes a leaf. This runs before this node's own flag is added, so bChildIsMigC here
			// covers descendants only.
			if(bIsTopLevelType && !bChildIsMigC) {if(LOG.isDebugEnabled())LOG.debug("Removed all children of "+this.toString()); children.clear();}
			if(bIsInModObjects) bChildIsMigC = true;
			return bChildIsMigC;
		}

		/**
		 * Prefers leaves of top-level type and falls back to all leaves. A single leaf is returned
		 * directly. With several, the leaf with the latest last-modified date wins, and the first
		 * one wins on equal dates.
		 */
		public IPdmModelObject getRelevantItemRev(IPdmSession pdmSession) throws PdmException {
			List<IPdmModelObject> leafNodeList = this.getLeafNodeMops(true);
			if (leafNodeList==null || leafNodeList.isEmpty()) leafNodeList = getLeafNodeMops(false);

			if (leafNodeList.size()==1){
				return leafNodeList.get(0);
			}else if (leafNodeList.size()>1){
				Calendar maxDate = null;
				IPdmModelObject mopDate = null;
				for (IPdmModelObject mop : leafNodeList){
					Calendar newCal = PdmSystem.getInstance().getLastModDateObject(pdmSession, mop);
					if (maxDate == null  ||  newCal.compareTo(maxDate) > 0) {
						maxDate = newCal;
						mopDate = mop;
					}
				}
				return mopDate;
			}
			return null;
		}

		public boolean isLeafOfTree(IPdmModelObject mopfound) {
			List<IPdmModelObject> leafNodes = getLeafNodeMops(false);
			return leafNodes.contains(mopfound);
		}

		/**
		 * oldCount starts at 1, so only a leaf counted at least twice can win; leaves missing from
		 * the map count as 1. On equal counts the first leaf in tree order wins: with P=3 then
		 * R=3, P is returned.
		 */
		public IPdmModelObject getHighestLeafCountObject(Map<IPdmModelObject,Integer> leafNodeMops) {
			IPdmModelObject returnMop = null;
			int oldCount = 1;
			List<IPdmModelObject> leafNodeList = this.getLeafNodeMops(true);
			if (leafNodeList==null || leafNodeList.isEmpty()) leafNodeList = getLeafNodeMops(false);

			for (IPdmModelObject leafNodeMop : leafNodeList)
			{
				Integer count = leafNodeMops.get(leafNodeMop);
				int newCount = count!=null ? count : 1;
				if (newCount>oldCount)
				{
					returnMop = leafNodeMop;
					oldCount = newCount;
				}
			}

			return returnMop;
		}

		/**
		 * Collects leaves depth-first in child order. A node without children is its own leaf, so
		 * the list for false is never empty. With true, only leaves of top-level type are kept,
		 * which can give an empty list.
		 */
		public List<IPdmModelObject> getLeafNodeMops(boolean bPrtWrbAsmOnly) {
			List<IPdmModelObject> leafList = new ArrayList<IPdmModelObject>();

			if(this.children.isEmpty()){
				if (!bPrtWrbAsmOnly || (bPrtWrbAsmOnly && bIsTopLevelType))leafList.add(this.mop);
			}else{
				for(TreeItem item : this.children){
					item.addLeafNodes(leafList, bPrtWrbAsmOnly);
				}
			}

			return leafList;
		}

		private void addLeafNodes(List<IPdmModelObject> list, boolean bPrtWrbAsmOnly) {
			if(this.children.isEmpty()){
				if (!bPrtWrbAsmOnly || (bPrtWrbAsmOnly && bIsTopLevelType))list.add(this.mop);
			}else{
				for(TreeItem item : this.children){
					item.addLeafNodes(list, bPrtWrbAsmOnly);
				}
			}
		}

		/**
		 * Prints the subtree in pre-order at debug level, indented by level through toString.
		 */
		private void dump(Logger dumplogger) {
			if(dumplogger.isDebugEnabled()){
				dumplogger.debug(this.toString());
				for(TreeItem item : children){
					item.dump(dumplogger);
				}
			}
		}
	}

	/**
	 * Carries the candidate UIDs. The setter is private, but the enclosing service can call it
	 * because nested classes share private access.
	 */
	public static class ServiceStatus extends XciServiceStatusSkeleton<String[]> {

		private String[] migrationCandidates;

		public ServiceStatus(Activity activity, String inputInfo,
				OperationContext parentOperationContext, Report report)  {
			super(activity, inputInfo, parentOperationContext, report);
		}

		public String[] getMigrationCandidates() {
			return migrationCandidates;
		}

		private void setMigrationCandidates(String[] migrationCandidates) {
			this.migrationCandidates = migrationCandidates;
		}
	}

	/**
	 * Service-specific failure. doGetCADObjectForDeltaMigration catches it and records it on the
	 * status.
	 */
	private static class GetCADObjectForDeltaMigrationException extends XciException {
		private static final long serialVersionUID = -695195304328620035L;

		public GetCADObjectForDeltaMigrationException(String msg) {
			super(msg);
		}
		public GetCADObjectForDeltaMigrationException(String msg, Throwable t) {
			super(msg, t);
		}
	}
}
