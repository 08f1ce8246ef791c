/*
 * Builds a Product node from a stored ProductData row. Identifiers, revision data and the part id
 * are copied from the row, and the type mapping comes from the stored PDM type and part id.
 * Lifecycle, maturity, owner, organization and project are resolved by customization mappings.
 * Those mappings work on a session proxy fetched with the row's stored revision OBID.
 */
package com.caltelix.xci.xtgw.xpdmxml;

import com.caltelix.xci.customization.CustomMaturityMapping;
import com.caltelix.xci.customization.CustomTypeMapping;
import com.caltelix.xci.customization.CustomUserMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.xciDB1.table.Product.ProductData;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.xpdmxml.Product;

/**
 * Product node built from the stored product data.
 */
public class DBProduct extends Product {

  public DBProduct(IPdmSession session, ProductData dbProduct) {
    super();

    // Every DBProduct gets this same internal id, which differs from the ids used by DummyProduct
    // and FastenerProduct.
    String internalId = "INTERNAL_ID"; // hardcoded internalId for product
    setInternalId(internalId);
    setPdmType(dbProduct.pdmType);
    setPdmOBID(dbProduct.pdmRevisionOBID);
    setMappingType(Customization.get().getCustInstance(CustomTypeMapping.class)
        .getPdmRevisionMappingType(dbProduct.pdmType, dbProduct.pdmPartID));
    getUniqueId().setExternalId(dbProduct.v6XID);
    setRevisionFamilyId(dbProduct.v6FamilyXID);
    // The stored family index is narrowed with shortValue and written in decimal, so an index of 3
    // becomes "3".
    setRevisionIndex(Integer.toString(dbProduct.v6FamilyIndex.shortValue()));
    setRevisionName(dbProduct.v6RevisionName);
    setId(dbProduct.pdmPartID);

    // With an empty project and an empty maturity list, the mappings below get no hints beyond the
    // revision object itself.
    String project = "";
    String[] maturities = {};

    // get values from objects
    IPdmModelObject rev_obj = session.getModelObjectProxy(dbProduct.pdmRevisionOBID);
    setLifecycle(Customization.get().getCustInstance(CustomMaturityMapping.class)
        .getLifecycle(session, rev_obj, project, maturities));
    setMaturity(Customization.get().getCustInstance(CustomMaturityMapping.class)
        .getMaturity(session, rev_obj, project, maturities));

    // Owner, organization and project share one mapping instance. Each call passes the simple name
    // "Product" rather than "DBProduct", and a null owner hint.
    CustomUserMapping custUserMapping = Customization.get().getCustInstance(CustomUserMapping.class);
    setOwner(custUserMapping.getOwnerForV6(session, rev_obj,
        Product.class.getSimpleName(), project, null));
    setOrganization(custUserMapping.getOrganizationForV6(session, rev_obj,
        Product.class.getSimpleName(), project, null));
    setProject(custUserMapping.getProjectForV6(session, rev_obj,
        Product.class.getSimpleName(), project, null));

    // The object string is the class name "DBProduct", not a value taken from the stored row.
    setObjectString(DBProduct.class.getSimpleName());
    setObjectType(dbProduct.pdmType);

  }

}
