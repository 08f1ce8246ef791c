/*
 * Wraps an OperationContext for the conversion code, passing settings, customization, PDM session,
 * warnings and related objects through to it and adding one cached database adapter. The cached
 * adapter is built around the transaction's adapter once, in the constructor, so the operation
 * context must already have a transaction context when this object is created.
 */
package com.caltelix.xci.xtgw.xtconversion;

import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.xciDB1.CachedDBAdapter;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.admin.XCIAdminSettings;
import com.caltelix.xci.settings.general.XCISettings;

public class XtConverterContext
{
    private final OperationContext wrappedOperationContext;
    /**
     * One instance, built in the constructor and shared by every caller of getCachedDBAdapter for
     * the life of this context.
     */
    private final CachedDBAdapter  cachedDBAdapter;

    public XtConverterContext(OperationContext operationContext)
    {
        this.wrappedOperationContext = operationContext;
        this.cachedDBAdapter = new CachedDBAdapter(this.wrappedOperationContext.getTransactionContext().getAdapter());
    }

    public DBAdapter getCachedDBAdapter()
    {
        return cachedDBAdapter;
    }

    /**
     * Fetches the transaction's adapter anew on each call and bypasses the cache held in
     * cachedDBAdapter.
     */
    public DBAdapter getNonCachedDBAdapter()
    {
        return this.wrappedOperationContext.getTransactionContext().getAdapter();
    }

    public Customization getCustomization()
    {
        return this.wrappedOperationContext.getCustomization();
    }

    public IPdmSession getPdmSession() throws PdmException
    {
        return this.wrappedOperationContext.getPdmSession();
    }

    public XCIAdminSettings getAdminSettings()
    {
        return this.wrappedOperationContext.getAdminSettings();
    }

    public XCISettings getGeneralSettings()
    {
        return this.wrappedOperationContext.getGeneralSettings();
    }

    public void addWarning(String warning)
    {
        wrappedOperationContext.addWarning(warning);
    }

    public void addRelatedObjects(String relatedObjects)
    {
        wrappedOperationContext.addRelatedObjects(relatedObjects);
    }
}
