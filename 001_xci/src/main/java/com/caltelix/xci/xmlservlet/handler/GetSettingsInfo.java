/*
 * Answers GetSettingsInfo with three flags read from the settings: PDM configuration export, 3DX
 * configuration export and bookmark use. Each flag is written as an element whose value attribute
 * is true or false. An exception while reading the settings or building the elements adds the
 * ERR_01160 error instead of the success message.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.settings.Settings;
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
 * Get general settings info (configuration export and bookmark flags)
 */
public class GetSettingsInfo implements IXmlServletRequestHandler {

	/**
	 * The name of the request
	 */
	private static final String REQUEST_NAME = "GetSettingsInfo";

	/**
	 * The logger
	 */
	private static final Logger LOG = LogManager.getLogger(GetSettingsInfo.class);
	
	/**
	 * handle - browser request handling for dialog
	 */
	@Override
	public void handle(Request request) throws XmlServletException {
		final Response response = request.getResponse();
		try {
			// Each export flag is false when the features section or its own entry is missing;
			// isEnabled is read only when both exist.
			boolean isConfigurationExportFromPDMEnabled =
				(Settings.general().getFeatures() != null) &&
				(Settings.general().getFeatures().getConfigurationExportFromPDM() != null) &&
				Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled();
			
			boolean isConfigurationExportFrom3DXEnabled = 
					(Settings.general().getFeatures() != null) &&
					(Settings.general().getFeatures().getConfigurationExportFrom3DX() != null) &&
					Settings.general().getFeatures().getConfigurationExportFrom3DX().isEnabled();
			
			// The bookmark flag comes from the Enovia administration settings; if reading it
			// throws, no element has been appended yet and the catch adds the error.
			boolean isUseItemBookmark = Settings.admin().getEnovia().isUseBookmark();
			
			final Document doc = response.getDocument();
			final Node res = response.getResponseElement();
			
			
			// ShowPdmSendConfigurationEnabled uses the same element name and the same setting as
			// the element written by GetSendTo3DXOptions.
			final Element displaySendPdmConfiguration =  doc.createElement("ShowPdmSendConfigurationEnabled");
			displaySendPdmConfiguration.setAttribute("value", Boolean.toString(isConfigurationExportFromPDMEnabled));
			res.appendChild(displaySendPdmConfiguration);
			
			final Element displaySend3DXConfiguration = doc.createElement("Show3DXSendConfigurationEnabled");
			displaySend3DXConfiguration.setAttribute("value", Boolean.toString(isConfigurationExportFrom3DXEnabled));
			res.appendChild(displaySend3DXConfiguration);
			
			final Element useBookmarks = doc.createElement("UseBookmark");
			useBookmarks.setAttribute("value", Boolean.toString(isUseItemBookmark));
			res.appendChild(useBookmarks);
			
			response.addMessage(Message.MSG_0101160_GET_SETTINGS_INFO_OK);
		} catch (final Exception ea) {
			LOG.warn("failed to execute", ea);
			response.addError(Message.ERR_01160_GET_SETTINGS_INFO_FAILED);
		}
	}
	
	public final String getCustomizationType() {
		return "Request_" + REQUEST_NAME;
	}

	public String getDescriptor() {
		// Yields DEFAULT_Request_GetSettingsInfo.
		return "DEFAULT" + "_" + getCustomizationType();
	}

	@Override
	public String getRequestName() {
		return REQUEST_NAME;
	}
}
