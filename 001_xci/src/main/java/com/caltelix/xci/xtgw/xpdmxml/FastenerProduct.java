/*
 * Builds a Product node for a fastener in one of two ways. The full constructor takes identity and
 * revision data from the PDM revision and item objects plus the database adapter. It takes name,
 * description, time, custom attributes, project, maturity and owner hints from the Fastener. The
 * fallback constructor, used without PDM objects, sets only the type, the fastener's revision
 * index and the mapped values. Its mappings receive a null model object and no hints. The two
 * constructors use different internal ids.
 */
package com.caltelix.xci.xtgw.xpdmxml;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.customization.CustomMaturityMapping;
import com.caltelix.xci.customization.CustomTypeMapping;
import com.caltelix.xci.customization.CustomUserMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.xpdmxml.Fastener;
import com.caltelix.xci.xpdmxml.FastenerInst;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xtgw.RevisionConversionUtil;
import com.caltelix.xci.xtgw.UniqueIDGenerationUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Product node for a fastener.
 */
public class FastenerProduct extends Product {
	private static final Logger LOG = LogManager
			.getLogger(FastenerProduct.class);

	/**
	 * Build from an Item and a corresponding Fastener
	 * 
	 * @param session
	 * @param adapter
	 * @param customization
	 * @param key
	 * @param fastener
	 * @param itemRev
	 * @param item
	 * @throws PdmException
	 */
	public FastenerProduct(IPdmSession session, DBAdapter adapter,
			Customization customization, FastenerInst key, Fastener fastener,
			IPdmModelObject itemRev, IPdmModelObject item) throws PdmException {
		super();

		// This internal id differs from the "INTERNAL_ID2" used by the fallback constructor.
		String internalId = "INTERNAL_ID3"; // hardcoded internalId for product
		setInternalId(internalId);
		setPdmType(itemRev.getType());
		setPdmOBID(itemRev.getUid());
		// The part id is fetched here for the type mapping and again just below for setId, with
		// the same call both times.
		setMappingType(Customization.get()
				.getCustInstance(CustomTypeMapping.class)
				.getPdmRevisionMappingType(itemRev.getType(),
				PdmSystem.getInstance().getPartIdValue(session, itemRev)));

		String partId = PdmSystem.getInstance().getPartIdValue(session, itemRev);
		String itemRevIdStr = PdmSystem.getInstance().getRevisionIdValue(
				session, itemRev);

    // An external id stored for the revision UID is reused. Otherwise a new one is generated, of
    // type FASTENER_PRODUCT.
    String externalID = adapter.getProduct().getExistingV6Xid(itemRev.getUid());
    if (StringUtil.isNullOrEmpty(externalID)) {
      externalID = UniqueIDGenerationUtil
          .generateTcObjectXID(adapter, itemRev.getUid(),
              UniqueIDGenerationUtil.ExternalIDType.FASTENER_PRODUCT);
    }
    getUniqueId().setExternalId(externalID);

		String revisionFamilyId = adapter.getProduct().getExistingV6FamilyId(itemRev.getUid());
    // A missing family id is generated from the item's UID, not the revision's UID.
    if (StringUtil.isNullOrEmpty(revisionFamilyId)) {
      revisionFamilyId = UniqueIDGenerationUtil
          .generateTcItemRevisionFamilyXID(item.getUid());
    }
		setRevisionFamilyId(revisionFamilyId);
		// The index depends on the family id chosen above, together with the revision id string
		// and the revision type.
		setRevisionIndex(Integer.toString(RevisionConversionUtil.getRevisionIndex(
				session, adapter, customization, itemRevIdStr,
				revisionFamilyId, itemRev.getType())));

    // The revision name comes only from the product table, with no fallback from the revision
    // object.
    setRevisionName(adapter.getProduct().getExistingV6RevisionName(itemRev.getUid()));
		setId(partId);
		setName(fastener.getName());
		setDescription(fastener.getDescription());

		setTimeModified(fastener.getTimeModified());

		setCustomAttrs(fastener.getCustomAttrs());

		// The fastener's maturity becomes a one-element hint list when it is non-empty, so a
		// maturity "X" gives {"X"}; otherwise the list stays empty.
		String project = fastener.getProject();
		String[] maturities = {};
		if (!StringUtil.isNullOrEmpty(fastener.getMaturity())) {
			maturities = new String[] { fastener.getMaturity() };
		}

		// get values from objects
		IPdmModelObject rev_obj = session.getModelObjectProxy(itemRev.getUid());
		// Both mappings get the revision proxy along with the project and maturity hints taken
		// from the fastener.
		setLifecycle(Customization.get()
				.getCustInstance(CustomMaturityMapping.class)
				.getLifecycle(session, rev_obj, project, maturities));
		setMaturity(Customization.get()
				.getCustInstance(CustomMaturityMapping.class)
				.getMaturity(session, rev_obj, project, maturities));

		CustomUserMapping custUserMapping = Customization
				.get().getCustInstance(CustomUserMapping.class);
		// The fastener's owner is passed as the hint to the owner, organization and project
		// mappings alike.
		setOwner(custUserMapping.getOwnerForV6(session, rev_obj,
				FastenerProduct.class.getSimpleName(), project,
				fastener.getOwner()));
		setOrganization(custUserMapping.getOrganizationForV6(session, rev_obj,
				FastenerProduct.class.getSimpleName(), project,
				fastener.getOwner()));
		setProject(custUserMapping.getProjectForV6(session, rev_obj,
				FastenerProduct.class.getSimpleName(), project,
				fastener.getOwner()));

        // Unlike the fallback constructor, the object string is read from the PDM revision object.
        setObjectString(
				PdmSystem.getInstance().getObjectStringValue(session, itemRev));
		setObjectType(itemRev.getType());

		LOG.debug("FastenerProduct build from ItemRev and Fastener info");
	}

	/**
	 * Fallback without Item/ItemRevision
	 * 
	 * @param session
	 * @param fastener
	 * @param type
	 */
	public FastenerProduct(IPdmSession session, Fastener fastener, String type) {
		super();

		// A fastener built this way has no OBID, external id, family id, part id or name set.
		String internalId = "INTERNAL_ID2"; // hardcoded internalId for product
		setInternalId(internalId);
		setPdmType(type);
		// The fastener's revision index is copied as-is, with no RevisionConversionUtil lookup.
		setRevisionIndex(fastener.getRevisionIndex());

		String project = "";
		String[] maturities = {};
		// no model object available, mappings get null
		setLifecycle(Customization.get()
				.getCustInstance(CustomMaturityMapping.class)
				.getLifecycle(session, null, project, maturities));
		setMaturity(Customization.get()
				.getCustInstance(CustomMaturityMapping.class)
				.getMaturity(session, null, project, maturities));

		CustomUserMapping custUserMapping = Customization
				.get().getCustInstance(CustomUserMapping.class);
		// With no model object and a null owner hint, the user mappings can go only by the
		// session, the class name and the empty project.
		setOwner(custUserMapping.getOwnerForV6(session, null,
				FastenerProduct.class.getSimpleName(), project, null));
		setOrganization(custUserMapping.getOrganizationForV6(session, null,
				FastenerProduct.class.getSimpleName(), project, null));
		setProject(custUserMapping.getProjectForV6(session, null,
				FastenerProduct.class.getSimpleName(), project, null));

		// The object string is the class name "FastenerProduct".
		setObjectString(FastenerProduct.class.getSimpleName());
		setObjectType(type);

		LOG.debug("FastenerProduct build from Fastener info");
	}

}
