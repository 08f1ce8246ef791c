/*
 * Answers a request for meta-update information about one object identified by its UID attribute.
 * It builds a MetaUpdatePropertyReader for the UID, asks it to compare PDM and 3DEXPERIENCE data,
 * and translates the result. A non-OK status becomes a specific error message. An OK result writes
 * one MUI element per property, carrying PDM and 3DEXPERIENCE name, display name and value, under
 * a MetaUpdateInfo element in the response document.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.metaupdate.MetaUpdatePropertyReader;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.Response;
import com.caltelix.xci.xmlservlet.XmlServletException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * GetMetaUpdateInfoForUid query.
 * <p>
 * Attributes:
 * <ul>
 *     <li>UID: the UID of the object</li>
 * </ul>
 * <p>
 * Status:
 * <ul>
 *     <li>Messages: 0101125, 0101126</li>
 *     <li>Errors  : 01125, 01126, 01127, 01128, 01129, 01161, 01162</li>
 * </ul>
 */
public class GetMetaUpdateInfoForUid implements IXmlServletRequestHandler {

    private static final String REQUEST_NAME = "GetMetaUpdateInfoForUid";
    private static final String ATTRIBUTE_NAME_UID = "UID";
    private static final Logger LOG = LogManager.getLogger(GetMetaUpdateInfoForUid.class);

    /**
     * @see com.caltelix.xci.xmlservlet.IXmlServletRequestHandler#handle(com.caltelix.xci.xmlservlet.Request)
     */
    @Override
    public void handle(Request request) throws XmlServletException {
        Response response = request.getResponse();
        try {
            String uid = request.getAttribute(ATTRIBUTE_NAME_UID);
            // A null or empty UID stops the request before any reader is built and reports the
            // generic ERR_01125.
            if (StringUtil.isNullOrEmpty(uid)) {
                response.addError(Message.ERR_01125_META_UPDATE_INFO_FOR_UID_FAILED);
                LOG.warn("missing UID attribute");
                return;
            }

            // Query meta update infos
            try {
                MetaUpdatePropertyReader reader = new MetaUpdatePropertyReader(uid);
                MetaUpdatePropertyReader.MetaUpdatePropertyReaderResult result = reader.getMetaUpdateInfoFromPdm();

                // Each failure state maps to its own error code, and KO_GENERAL shares ERR_01125
                // with the missing-UID case. Any state not listed reaches the default branch and
                // returns with no message added.
                if (result.state != MetaUpdatePropertyReader.MetaUpdatePropertyReaderStatus.OK) {
                    switch (result.state) {

                        case KO_CONFIGURATION_ERROR:
                            response.addError(Message.ERR_01129_META_UPDATE_CONFIGURATION_ERROR);
                            break;

                        case KO_NOT_MAPPED:
                            response.addError(Message.ERR_01126_META_UPDATE_OBJECT_NOT_MAPPED);
                            break;
                        case KO_AMBIGUOUS_MAPPING:
                            response.addError(Message.ERR_01162_META_UPDATE_AMBIGUOUS_MAPPING);
                            break;

                        case KO_INCOMPLETE_MAPPING:
                            response.addError(Message.ERR_01161_META_UPDATE_INCOMPLETE_MAPPING);
                            break;

                        case KO_NOT_FOUND_3DX:
                            response.addError(Message.ERR_01127_META_UPDATE_OBJECT_NOT_FOUND_3DX);
                            break;

                        case KO_PDM_OBJECT_NOT_REVISION:
                            response.addError(Message.ERR_01128_META_UPDATE_PDM_OBJECT_NOT_REVISION);
                            break;

                        case KO_GENERAL:
                            response.addError(Message.ERR_01125_META_UPDATE_INFO_FOR_UID_FAILED);
                            break;

                        default:
                            break;
                    }
                    return;
                }

                // The document and response element both come from the request's response, so the
                // new nodes become part of the reply sent back.
                Document doc = request.getResponse().getDocument();
                Node respElement = request.getResponse().getResponseElement();

                Element mUItmp = doc.createElement("MetaUpdateInfo");
                // The container is appended before the emptiness check, so an empty MetaUpdateInfo
                // element is still present when message 0101126 is returned.
                respElement.appendChild(mUItmp);

                for (MetaUpdatePropertyReader.MetaUpdatePropertyInfo prop : result.propertiesInfo) {
                    Element node = doc.createElement("MUI");
                    node.setAttribute("pdmName", prop.pdmName);
                    node.setAttribute("pdmDisplayName", prop.pdmDisplayName);
                    // Every property becomes one MUI element whose six attributes pair the PDM
                    // side with the 3DEXPERIENCE side for the same property.
                    node.setAttribute("pdmValue", prop.pdmValue);
                    node.setAttribute("v6Name", prop.v6Name);
                    node.setAttribute("v6DisplayName", prop.v6DisplayName);
                    node.setAttribute("v6Value", prop.v6Value);
                    mUItmp.appendChild(node);
                }

                // An empty property list is reported as a message, not an error, because the
                // lookup itself succeeded.
                if (result.propertiesInfo.isEmpty()) {
                    response.addMessage(Message.MSG_0101126_META_UPDATE_INFO_FOR_UID_NO_RESULT);
                    return;
                }

                response.addMessage(Message.MSG_0101125_META_UPDATE_INFO_FOR_UID_OK);

            } catch (Exception e) {
                // Any exception from the reader or while building the XML reports ERR_01125 and
                // logs the UID, so a partial MetaUpdateInfo element may already be in the
                // response.
                response.addError(Message.ERR_01125_META_UPDATE_INFO_FOR_UID_FAILED);
                LOG.error("failed to get meta update info for [" + uid + "]", e);
                return;
            }
        } catch (Exception e) {
            LOG.warn("failed to execute", e);
        }
    }

    /**
     * Evaluates to "Request_GetMetaUpdateInfoForUid" and cannot be overridden because it is final.
     */
    public final String getCustomizationType() {
        return "Request_" + REQUEST_NAME;
    }

    /**
     * Evaluates to "DEFAULT_Request_GetMetaUpdateInfoForUid" unless a subclass overrides this
     * method or the customization type.
     */
    public String getDescriptor() {
        return "DEFAULT_" + getCustomizationType();
    }

    /**
     * @see com.caltelix.xci.xmlservlet.IXmlServletRequestHandler#getRequestName()
     */
    @Override
    public String getRequestName() {
        return REQUEST_NAME;
    }
}
