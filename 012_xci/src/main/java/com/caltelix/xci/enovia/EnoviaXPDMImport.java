/*
 * Runs an XPDM import into Enovia from a local directory, following the same steps as the export
 * side. It builds parameters from the import configuration, prepares the directory with the name,
 * hide flags and attributes, and lists its contents. Next it runs the import while counted in the
 * batch monitor, builds the converter zip, and finishes. Unlike the export, it rejects a missing
 * configuration up front. Its parameters carry only start-up, connection and credential settings,
 * with no format or inclusion flags.
 */
package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.FilesCompareUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.configuration.EnoviaXPDMImportInfo;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.BatchMonitor;
import com.caltelix.xci.processing.EnoviaXPDMImportBase;
import com.caltelix.xci.processing.EnoviaXPDMImportParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaXPDMImport 
{
    private static final Logger LOG = LogManager.getLogger(EnoviaXPDMImport.class);
    
    public EnoviaXPDMImport()
    {
    }

    /**
     * Returns true on success, and a null pInfo or any failed step raises XciException instead.
     */
    public static boolean xpdmImport(EnoviaXPDMImportInfo pInfo
                                    , String localStartSearchPath, String name, boolean easyHide
                                    , boolean impactHide, String attributes, long timeout, String taskkillCommand, boolean disableTaskkill) throws XciException
    {
        final String functionName = "EnoviaXPDMImport.xpdmImport";
        Tasklogger.startFunction(functionName);
        boolean retFlag = Boolean.FALSE;
        try 
        {
            LOG.debug("EnoviaXPDMImport.XPDMImport start");
            // This check gives a specific message, because without it the NullPointerException in
            // parameter building would be reported as a generic configuration error.
            if(pInfo != null)
            {
                try 
                {
                    EnoviaXPDMImportParameter parameter = EnoviaXPDMImport.getEnoviaXPDMImportParameter(pInfo);
                    File localStartFile = new File(localStartSearchPath);
                    // easyHide, impactHide and attributes are used only by preparation, which runs
                    // before the listing that is later passed to createLocalConverterZip.
                    EnoviaXPDMImportBase.prepareXPDMImports(localStartFile, name, easyHide, impactHide, attributes);
                    List<String> preXPDMImportFilesList = FilesCompareUtil.getDirectoryCompareContent(localStartFile, "__");
                    try 
                    {
                        // The decrease in finally keeps the XPDMImport count balanced even when
                        // importXPDM throws.
                        BatchMonitor.get().increaseLocalType(BatchMonitor.BatchType.XPDMImport); 
                        EnoviaXPDMImportBase.importXPDM(localStartFile, timeout, taskkillCommand, disableTaskkill, parameter);
                    } 
                    finally 
                    {
                        BatchMonitor.get().decreaseLocalType(BatchMonitor.BatchType.XPDMImport);
                    }
                    // Zipping and finishing run only after the import returned normally.
                    FilesCompareUtil.createLocalConverterZip(preXPDMImportFilesList, localStartFile, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"));
                    EnoviaXPDMImportBase.finishImportXPDM(localStartFile);
                    retFlag = Boolean.TRUE;
                } 
                catch (Exception ex) 
                {
                    // An existing XciException keeps its own message rather than being wrapped
                    // again.
                    if (ex instanceof XciException) 
                    {
                        throw (XciException) ex;
                    }
                    LOG.error("XPDMImport failed. " + ex.getMessage(), ex);
                    throw new XciException("XPDMImport failed. " + ex.getMessage(), ex);
                } 
                finally 
                {
                    LOG.debug("EnoviaXPDMImport.XPDMImport end");
                }
            }
            else
            {
                LOG.error("XPDMImport failed. EnoviaXPDMImportInfo not configured.");
                throw new XciException("XPDMImport failed. EnoviaXPDMImportInfo not configured.");
            }
        } 
        finally 
        {
            Tasklogger.endFunction(functionName);
        }
        return retFlag;
    }
    
    /**
     * Creates a new parameter object per call, and a null password element becomes the wrapped
     * configuration error through the resulting NullPointerException.
     */
    public static EnoviaXPDMImportParameter getEnoviaXPDMImportParameter(EnoviaXPDMImportInfo pInfo) throws XciException
    {
        final String functionName = "EnoviaXPDMImport.getEnoviaXPDMImportParameter";
        Tasklogger.startFunction(functionName);
        EnoviaXPDMImportParameter retParameter;
        try
        {
            EnoviaXPDMImportParameter xpdmImportParameter = new EnoviaXPDMImportParameter();
            try
            {
                xpdmImportParameter.catStartPath  = pInfo.getCatStartPath();
                xpdmImportParameter.env           = pInfo.getCatStartEnv();
                xpdmImportParameter.dirEnv        = pInfo.getCatStartDirEnv();
                
                xpdmImportParameter.userName       = pInfo.getUsername();
                EnoviaXPDMImportInfo.Password password           = pInfo.getPassword();
                xpdmImportParameter.passWord = password.getContent();
                // Passwords not marked plaintext are decrypted with DESede using the passwordKey
                // file from the settings home directory.
                if (!password.isPlaintext())
                {
                    try
                    {
                        Encryptor enc = new Encryptor();
                        enc.setAlgo("DESede");
                        enc.setDecryptionKeyFile(FileUtil.makePath(Settings.getHomeDirectory(), "passwordKey"));
                        xpdmImportParameter.passWord = enc.dencrypt(xpdmImportParameter.passWord);
                    }
                    catch (Exception e)
                    {
                        LOG.error("password decryption error. " + e.getMessage(), e);
                        throw new XciException ("password decryption error. " + e.getMessage(), e);
                    }
                    // A null result from a decryption that did not throw is still rejected, so the
                    // import never receives a null password.
                    if (xpdmImportParameter.passWord == null)
                    {
                        LOG.error("could not decrypt password.");
                        throw new XciException("could not decrypt password.");
                    }
                }
                
                xpdmImportParameter.securityCtx = pInfo.getSecurityCtx();
                xpdmImportParameter.serverUrl   = pInfo.getServerUrl();
                xpdmImportParameter.siteId      = pInfo.getSiteId();
                xpdmImportParameter.environment = pInfo.getEnvironment(); 
                retParameter = xpdmImportParameter;
            }
            catch (Exception ex)
            {
                if (ex instanceof XciException)
                {
                    throw (XciException)ex;
                }
                LOG.error("Enovia->XPDMImport Settings configuration error. " + ex.getMessage(), ex);
                throw new XciException ("Enovia->XPDMImport Settings configuration error. " + ex.getMessage(), ex);
            }
        } 
        finally 
        {
            Tasklogger.endFunction(functionName);
        }
        return retParameter;
    }
}
