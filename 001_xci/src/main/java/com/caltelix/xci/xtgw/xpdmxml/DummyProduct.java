/*
 * Builds the placeholder product node for a conversion. Most values come from the conversion
 * settings' dummy product data when it is present and non-empty, and otherwise from the constants
 * here. The revision OBID and item OBID are fixed. For that revision OBID, the external id and
 * family id are reused from the product table when stored and generated otherwise. The revision
 * name is read from the table. Once every field is set, the PDM-to-V6 mapping is updated for this
 * node. getDummyProduct returns the node already registered in an XpdmXml under INTERNAL_ID, or
 * creates and registers one.
 */
package com.caltelix.xci.xtgw.xpdmxml;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.customization.CustomMaturityMapping;
import com.caltelix.xci.customization.CustomTypeMapping;
import com.caltelix.xci.customization.CustomUserMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.RevisionConversionUtil;
import com.caltelix.xci.xtgw.UniqueIDGenerationUtil;

/**
 * Placeholder product; its values come from the conversion settings, with
 * the constants below as defaults.
 */
public class DummyProduct extends Product {

	private static final String DUMMY = "DUMMY";
	/**
	 * May be null; every settings-backed getter checks for that and falls back to its constant. It
	 * is assigned before the constructor calls any getter, so the getters see the settings values.
	 */
	private final Conversion.DummyProductData dpd;

	// hardcoded internalId for product
	public static final String INTERNAL_ID = DUMMY;

	private static final String DUMMY_TC_TYPE = DUMMY;
	private static final String DUMMY_ITEM_ID = DUMMY;
	private static final String DUMMY_ITEM_REVISION = "1";
	/**
	 * The revision and item OBIDs are never read from settings, so table lookups and id generation
	 * always key on these same values.
	 */
	private static final String DUMMY_ITEM_REV_OBID = "DUMMYPRODUCT00";
	private static final String DUMMY_ITEM_OBID = "DUMMYPRODUCT01";
	private static final String DUMMY_ITEM_REV_NAME = DUMMY;
	private static final String DUMMY_ITEM_REV_DESCRIPTION = "replaced by XCI";
	private static final String DUMMY_ITEM_REV_LAST_MOD_DATE = "2014-03-04T18:11:00.0Z";
	private static final String DUMMY_ITEM_REV_OWNER = DUMMY;
	private static final String DUMMY_ITEM_REV_STRING = DUMMY;

	protected DummyProduct(IPdmSession session, OperationContext ctx)
			throws DBException, PdmException {
		super();
		setInternalId(INTERNAL_ID);

		// This must run before the getter calls that follow, because each of them reads dpd.
		dpd = ctx.getGeneralSettings().getConversion().getDummyProductData();

		String type = getDummyProductType();
		String itemId = getDummyProductId();
		String itemRevID = getDummyProductRevision();
		String itemRevOBID = getDummyProductRevObid();
		String itemOBID = getDummyProductItemObid();
		String itemRevName = getDummyProductRevName();
		String itemRevDescription = getDummyProductRevDescription();
		String itemRevLastModDate = getDummyProductRevLastModDate();
		String itemRevOwner = getDummyProductRevOwner();
		String itemRevString = getDummyProductRevString();

		com.caltelix.xci.db.xciDB1.table.Product productAdapter = ctx.getTransactionContext().getAdapter()
				.getProduct();

    setPdmType(type);
    setPdmOBID(itemRevOBID);
    setMappingType(Customization.get().getCustInstance(CustomTypeMapping.class)
        .getPdmRevisionMappingType(type, itemId));

    // An external id already stored for the fixed revision OBID is reused. Only when none is found
    // (null or empty) is a new one generated, of type PRODUCT.
    String externalID = productAdapter.getExistingV6Xid(itemRevOBID);
    if (StringUtil.isNullOrEmpty(externalID)) {
      externalID = UniqueIDGenerationUtil.generateTcObjectXID(ctx
          .getTransactionContext().getAdapter(), itemRevOBID,
          UniqueIDGenerationUtil.ExternalIDType.PRODUCT);
    }
    getUniqueId().setExternalId(externalID);

    String revisionFamilyId = productAdapter.getExistingV6FamilyId(itemRevOBID);

		// A missing family id is generated from the item OBID rather than the revision OBID.
		if (StringUtil.isNullOrEmpty(revisionFamilyId)) {
			revisionFamilyId = UniqueIDGenerationUtil
					.generateTcItemRevisionFamilyXID(itemOBID);
		}

		setRevisionFamilyId(revisionFamilyId);
    // The index is derived from the revision id, the family id just chosen and the type, so it has
    // to follow the family id assignment.
    setRevisionIndex(Integer.toString(RevisionConversionUtil.getRevisionIndex(
        ctx.getPdmSession(), ctx.getTransactionContext().getAdapter(),
        ctx.getCustomization(), itemRevID, revisionFamilyId, type)));
    // The revision name comes only from the product table; this call has no settings fallback.
    setRevisionName(productAdapter.getExistingV6RevisionName(itemRevOBID));

		setId(itemId);
		setName(itemRevName);
		setDescription(itemRevDescription);
		setTimeModified(itemRevLastModDate);

		String project = "";
		String[] maturities = {};

		// The model object is a session proxy for the fixed revision OBID, and the mappings below
		// resolve lifecycle, maturity and users against it.
		IPdmModelObject rev_obj = session.getModelObjectProxy(itemRevOBID);

		setLifecycle(Customization.get()
				.getCustInstance(CustomMaturityMapping.class)
				.getLifecycle(session, rev_obj, project, maturities));
		setMaturity(Customization.get()
				.getCustInstance(CustomMaturityMapping.class)
				.getMaturity(session, rev_obj, project, maturities));

		CustomUserMapping custUserMapping = Customization
				.get().getCustInstance(CustomUserMapping.class);
		// Unlike DBProduct, the configured or default owner is passed as a hint to all three user
		// mappings.
		setOwner(custUserMapping.getOwnerForV6(session, rev_obj,
				DummyProduct.class.getSimpleName(), project, itemRevOwner));
		setOrganization(custUserMapping.getOrganizationForV6(session, rev_obj,
				DummyProduct.class.getSimpleName(), project, itemRevOwner));
		setProject(custUserMapping.getProjectForV6(session, rev_obj,
				DummyProduct.class.getSimpleName(), project, itemRevOwner));

		setObjectString(itemRevString);
		setObjectType(type);

		// Called last and given this node, so the mapping sees every field already set. It uses
		// the same fixed modification date that is set on the node.
		RevisionConversionUtil.updateMappingPdmV6(ctx.getTransactionContext(), ctx.getCustomization(), this,
				itemRevOBID, itemId, itemRevID, getDummyProductRevLastModDate(), true);

	}

	/**
	 * Fixed value with no settings override.
	 */
	public String getDummyProductRevObid() {
		return DUMMY_ITEM_REV_OBID;
	}

	public String getDummyProductItemObid() {
		return DUMMY_ITEM_OBID;
	}

	/**
	 * Fixed value with no settings override. It is used both as the time modified and in the
	 * mapping update.
	 */
	public String getDummyProductRevLastModDate() {
		return DUMMY_ITEM_REV_LAST_MOD_DATE;
	}

	/**
	 * Each settings getter follows this pattern: a non-empty configured value wins, and otherwise
	 * the constant is returned. For example, a configured type of "" gives "DUMMY".
	 */
	public String getDummyProductType() {
		if (dpd != null) {
			final String str = dpd.getType();
			if (!StringUtil.isNullOrEmpty(str))
				return str;
		}
		return DUMMY_TC_TYPE;
	}

	public String getDummyProductId() {
		if (dpd != null) {
			final String str = dpd.getID();
			if (!StringUtil.isNullOrEmpty(str))
				return str;
		}
		return DUMMY_ITEM_ID;
	}

	/**
	 * A configured revision wins. Otherwise a NUMERICAL revision mapping gives "1", ALPHABETICAL
	 * gives "A", and any other mapping, or none, gives DUMMY_ITEM_REVISION ("1").
	 */
	public String getDummyProductRevision() {
		if (dpd != null) {
			final String str = dpd.getRevision();
			if (!StringUtil.isNullOrEmpty(str))
				return str;
		}

		if (Settings.admin().getAdministration().getPdmRevisionMapping() != null) {
			switch (Settings.admin().getAdministration()
					.getPdmRevisionMapping()) {
			case NUMERICAL:
				return "1";
			case ALPHABETICAL:
				return "A";
			default:
				return DUMMY_ITEM_REVISION;
			}
		}

		return DUMMY_ITEM_REVISION;
	}

	public String getDummyProductRevName() {
		if (dpd != null) {
			final String str = dpd.getName();
			if (!StringUtil.isNullOrEmpty(str))
				return str;
		}
		return DUMMY_ITEM_REV_NAME;
	}

	public String getDummyProductRevDescription() {
		if (dpd != null) {
			final String str = dpd.getDescription();
			if (!StringUtil.isNullOrEmpty(str))
				return str;
		}
		return DUMMY_ITEM_REV_DESCRIPTION;
	}

	public String getDummyProductRevOwner() {
		if (dpd != null) {
			final String str = dpd.getOwner();
			if (!StringUtil.isNullOrEmpty(str))
				return str;
		}
		return DUMMY_ITEM_REV_OWNER;
	}

	public String getDummyProductRevString() {
		if (dpd != null) {
			final String str = dpd.getString();
			if (!StringUtil.isNullOrEmpty(str))
				return str;
		}
		return DUMMY_ITEM_REV_STRING;
	}

	/**
	 * Builds at most one dummy node per XpdmXml. On a miss it creates the node, puts it into the
	 * product structure and re-reads it by INTERNAL_ID, so the caller always receives the instance
	 * the XpdmXml holds.
	 */
	public static DummyProduct getDummyProduct(final OperationContext ctx,
			final XpdmXml xml) throws PdmException {
		DummyProduct dp = xml.get(DummyProduct.class, INTERNAL_ID);
		if (dp == null) {
			dp = new DummyProduct(ctx.getPdmSession(), ctx);
			xml.getProductStructure().put(dp);
			return xml.get(DummyProduct.class, INTERNAL_ID);
		} else
			return dp;
	}

}
