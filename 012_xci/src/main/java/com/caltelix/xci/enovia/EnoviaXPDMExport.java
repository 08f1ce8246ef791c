/*
 * Runs an XPDM export for one Enovia object. It builds the export parameters from configuration
 * and prepares the local start directory. It then lists the directory, runs the export while it is
 * counted in the batch monitor, builds a converter zip from that earlier listing and the
 * directory, and finishes. getEnoviaXPDMExportParameter copies connection, credential and format
 * settings from the configuration info and decrypts the password when it is not marked plaintext.
 * Failures that are not already XciException are logged and wrapped in one, and each method
 * records its start and end with Tasklogger.
 */
package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.FilesCompareUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.configuration.EnoviaXPDMExportInfo;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.BatchMonitor;
import com.caltelix.xci.processing.EnoviaXPDMExportBase;
import com.caltelix.xci.processing.EnoviaXPDMExportParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaXPDMExport 
{
    private static final Logger LOG = LogManager.getLogger(EnoviaXPDMExport.class);
    
    public EnoviaXPDMExport()
    {
    }

    /**
     * Returns true on success, and every failure path throws XciException instead of returning.
     */
    public static boolean xpdmExport(EnoviaXPDMExportInfo pInfo, String localStartSearchPath, String name, String revision
            , String type, Integer revisionLevel, String policy, String effectivityExport
            , long timeout, String taskkillCommand, boolean disableTaskkill) throws XciException
    {
        final String functionName = "EnoviaXPDMExport.xpdmExport";
        Tasklogger.startFunction(functionName);
        boolean retFlag = Boolean.FALSE;
        try 
        {
            LOG.debug("EnoviaXPDMExport.XPDMExport start");
            try 
            {
                EnoviaXPDMExportParameter parameter = EnoviaXPDMExport.getEnoviaXPDMExportParameter(pInfo);
                // A non-empty effectivityExport argument replaces the "No" set during parameter
                // building, while null or empty keeps "No".
                if(!StringUtil.isNullOrEmpty(effectivityExport))
                    parameter.effectivityExport = effectivityExport;
                File localStartFile = new File(localStartSearchPath);
                // Preparation runs before the directory listing is taken, and that listing,
                // filtered with the "__" argument, is later handed to createLocalConverterZip
                // together with the same directory.
                EnoviaXPDMExportBase.prepareXPDMExports(localStartFile, name, revision, type, revisionLevel, policy);
                List<String> preXPDMExportFilesList = FilesCompareUtil.getDirectoryCompareContent(localStartFile, "__");
                try 
                {
                    // The increase here and the decrease in finally are paired, so the XPDMExport
                    // count drops again even when exportXPDM throws.
                    BatchMonitor.get().increaseLocalType(BatchMonitor.BatchType.XPDMExport); 
                    EnoviaXPDMExportBase.exportXPDM(localStartFile, timeout, taskkillCommand, disableTaskkill, parameter);
                } 
                finally 
                {
                    BatchMonitor.get().decreaseLocalType(BatchMonitor.BatchType.XPDMExport);
                }
                // Zipping and finishing run only if the export returned normally, and zipping
                // comes first.
                FilesCompareUtil.createLocalConverterZip(preXPDMExportFilesList, localStartFile, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"));
                EnoviaXPDMExportBase.finishExportXPDM(localStartFile);
                retFlag = Boolean.TRUE;
            } 
            catch (Exception ex) 
            {
                // An XciException from parameter building, preparation or the export is rethrown
                // as is, so its message is not prefixed a second time.
                if (ex instanceof XciException) 
                {
                    throw (XciException) ex;
                }
                LOG.error("XPDMExport failed. " + ex.getMessage(), ex);
                throw new XciException("XPDMExport failed. " + ex.getMessage(), ex);
            } 
            finally 
            {
                LOG.debug("EnoviaXPDMExport.XPDMExport end");
            }
        } 
        finally 
        {
            Tasklogger.endFunction(functionName);
        }
        return retFlag;
    }
    
    /**
     * Builds a new parameter object on each call. A null pInfo or a null password element raises a
     * NullPointerException inside the try, which surfaces as the wrapped configuration error.
     */
    public static EnoviaXPDMExportParameter getEnoviaXPDMExportParameter(EnoviaXPDMExportInfo pInfo) throws XciException
    {
        final String functionName = "EnoviaXPDMExport.getEnoviaXPDMExportParameter";
        Tasklogger.startFunction(functionName);
        EnoviaXPDMExportParameter retParameter;
        try
        {
            EnoviaXPDMExportParameter xpdmExportParameter = new EnoviaXPDMExportParameter();
            try
            {
                xpdmExportParameter.catStartPath  = pInfo.getCatStartPath();
                xpdmExportParameter.env           = pInfo.getCatStartEnv();
                xpdmExportParameter.dirEnv        = pInfo.getCatStartDirEnv();
                
                
                xpdmExportParameter.userName       = pInfo.getUsername();
                EnoviaXPDMExportInfo.Password password           = pInfo.getPassword();
                xpdmExportParameter.passWord = password.getContent();
                // A new Encryptor is configured on each call with DESede and the passwordKey file
                // in the settings home directory.
                if (!password.isPlaintext())
                {
                    try
                    {
                        Encryptor enc = new Encryptor();
                        enc.setAlgo("DESede");
                        enc.setDecryptionKeyFile(FileUtil.makePath(Settings.getHomeDirectory(), "passwordKey"));
                        xpdmExportParameter.passWord = enc.dencrypt(xpdmExportParameter.passWord);
                    }
                    catch (Exception e)
                    {
                        LOG.error("password decryption error. " + e.getMessage(), e);
                        throw new XciException("password decryption error. " + e.getMessage(), e);
                    }
                    // A decryption that returns null instead of throwing is also treated as a
                    // failure, so a null password never reaches the export.
                    if (xpdmExportParameter.passWord == null)
                    {
                        LOG.error("could not decrypt password.");
                        throw new XciException("could not decrypt password.");
                    }
                }
                
                xpdmExportParameter.securityCtx = pInfo.getSecurityCtx();
                xpdmExportParameter.serverUrl   = pInfo.getServerUrl();
                xpdmExportParameter.siteId      = pInfo.getSiteId();
                xpdmExportParameter.environment = pInfo.getEnvironment(); 
                
                
                xpdmExportParameter.fileFormat3D     = pInfo.getFileFormat3D();
                xpdmExportParameter.geometryType3D   = pInfo.getGeometryType3D();

                xpdmExportParameter.fileFormat2D     = pInfo.getFileFormat2D();
                
                // Each of the three flags falls back to "Yes" when its getter returns null or
                // value() throws, so a missing flag turns the feature on.
                try
                {
                    xpdmExportParameter.withFiles        = pInfo.getWithFiles().value();
                }
                catch(Exception ex)
                {
                    xpdmExportParameter.withFiles        = "Yes";
                }
                try
                {
                    xpdmExportParameter.withDocuments    = pInfo.getWithDocuments().value();
                }
                catch(Exception ex)
                {
                    xpdmExportParameter.withDocuments    = "Yes";
                }
                try
                {
                    xpdmExportParameter.withPLMParams    = pInfo.getWithPLMParams().value();
                }
                catch(Exception ex)
                {
                    xpdmExportParameter.withPLMParams    = "Yes";
                }
                // Effectivity export is not read from pInfo and is fixed to "No" here.
                xpdmExportParameter.effectivityExport = "No";
                
                retParameter = xpdmExportParameter;
            }
            catch (Exception ex)
            {
                if (ex instanceof XciException)
                {
                    throw (XciException)ex;
                }
                LOG.error("Enovia->XPDMExport Settings configuration error. " + ex.getMessage(), ex);
                throw new XciException("Enovia->XPDMExport Settings configuration error. " + ex.getMessage(), ex);
            }
        } 
        finally 
        {
            Tasklogger.endFunction(functionName);
        }
        return retParameter;
    }
}
