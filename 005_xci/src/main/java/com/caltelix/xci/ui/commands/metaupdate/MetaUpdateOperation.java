/*
 * Runs as a queued session operation that asks the XCI server for meta update data on the selected
 * object and then shows either the meta update dialog or a failure message. It sends a request
 * with the component's UID to the configured server URL and reads the XML reply with a StAX stream
 * reader. Each MUI element becomes one attribute map. Error and Message elements are turned into
 * registry texts through their first attribute. The two message lists are instance fields that
 * collect texts during one execution and decide what is shown at the end.
 */
package com.caltelix.xci.ui.commands.metaupdate;

import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.Utilities;
import com.caltelix.xci.ui.dialogs.MetaUpdateIn3DXDialog;
import com.caltelix.xci.ui.util.SendXmlUtil;
import com.caltelix.xci.ui.util.Settings;
import com.caltelix.xci.ui.util.XCIUtil;

import java.awt.Point;
import java.awt.Window;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * 
 * An operation to request the meta update info for the current selection and show the meta update dialog
 * 
 */
public class MetaUpdateOperation extends AbstractAIFOperation {

	/* A logger */
	protected final Logger logger = Logger.getLogger(MetaUpdateOperation.class);
	
	/* The registry to read property values */
	private final Registry registry = Registry.getRegistry(MetaUpdateOperation.class);
	
	/* info messages */
	private List<String> infoMessages = new ArrayList<String>();
	
	/* error messages */
	private List<String> errorMessages = new ArrayList<String>();

	
	private static final String GET_META_UPDATE_INFO_FOR_UID_REQUEST_NAME 			= "GetMetaUpdateInfoForUid";
	
	
	
	
	
	/**
	 * Constructor
	 * 
	 * @param status - The status name
	 */
	public MetaUpdateOperation(String status) {
		super(status);
	}

	@Override
	public void executeOperation() throws Exception {
		
		// Get selected objects
		TCComponent component = XCIUtil.getSelectedObjectFromMyTeamcenter();
		if (component == null) {
			// With no selection the failure text is shown alone, and no request is sent.
			MessageBox.post(registry.getString("MetaUpdateIn3DXDialog.FAILED"),
					registry.getString("MessageDialog.TITLE"), 1);
			return;
		}
		
		// Prepare XML request
		LinkedHashMap<String, String> mainXmlData = new LinkedHashMap<String, String>();
		// An empty selection is handled above, so the component is set here.
		mainXmlData.put("UID",component.getUid());
		// The request carries a single UID entry, built from a LinkedHashMap so entries keep their
		// insertion order.
		String reqXML = SendXmlUtil.createRequestXML(GET_META_UPDATE_INFO_FOR_UID_REQUEST_NAME, mainXmlData);

		// Get URL and Port
		String url = Settings.getXciServerUrl().trim();
		
		String response = null;

		// send request and get response
		try {
			response = SendXmlUtil.sendXmlRequestToXCI(url, reqXML);
		} catch (Exception ex) {
			// The exception message itself is used as the registry key, so the posted text is
			// whatever the registry maps that message to.
			errorMessages.add(registry.getString(ex.getMessage()));
		}
		
		// Becomes true only when at least one MUI element is read, and chooses between opening the
		// dialog and posting the failure box.
		boolean flagHasRequest = false;
		
		if (response == null) {
			// no response from server 
			errorMessages.add(registry.getString("MSG_NoServerResponse"));
		} else {
			// one attribute map per meta update info entry
			List<Map<String, String>> requestDataList = new ArrayList<Map<String, String>>();
			// open response
			StringReader reader = new StringReader(response);
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// no DTDs or external entities in the server response
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			// DTD processing and external entity resolution are turned off before the reader is
			// created, so the response is parsed as plain XML.
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			try {
				XMLStreamReader streamReader = factory.createXMLStreamReader(reader);
				while (streamReader.hasNext()) {
					// The current event is handled before next() is called, so the first event
					// seen is START_DOCUMENT.
					switch (streamReader.getEventType()) {
						case XMLStreamConstants.START_DOCUMENT:
							break;
						case XMLStreamConstants.START_ELEMENT:
							if ("MUI".equals(streamReader.getLocalName())) {
								flagHasRequest = true;
								
								Map<String, String> requestData = new HashMap<String, String>();
								requestDataList.add(requestData);
								// Attribute values that come back null are stored as empty
								// strings, so the maps passed to the dialog never hold null
								// values.
								for (int i = 0; i < streamReader.getAttributeCount(); i++) {
									requestData.put(streamReader.getAttributeLocalName(i),
											(streamReader.getAttributeValue(i) != null) ? streamReader
													.getAttributeValue(i)
													: "");
								}
							} else if ("Error".equals(streamReader.getLocalName())) {
								// The key is built from the first attribute, e.g. a value of 7
								// gives "MetaUpdateIn3DXDialog.ERROR_7".
								errorMessages
										.add(registry.getString(	"MetaUpdateIn3DXDialog.ERROR_" + streamReader.getAttributeValue(0)));
							} else if ("Message".equals(streamReader.getLocalName())) {
								infoMessages.add(registry.getString(
										"MetaUpdateIn3DXDialog.MSG_" + streamReader.getAttributeValue(0)));
								// This one code also pops up its message at once with icon 2,
								// while parsing is still running.
								if("101126".equals(streamReader.getAttributeValue(0))) {
									MessageBox.post(
											registry.getString(	"MetaUpdateIn3DXDialog.MSG_101126"),
											registry.getString("MessageDialog.TITLE"), 2);
								}
								
							}
							break;
						case XMLStreamConstants.CHARACTERS:
							break;
						case XMLStreamConstants.END_ELEMENT:
							break;
						case XMLStreamConstants.END_DOCUMENT:
							streamReader.close();
							break;
						default:
							break;
					}
					streamReader.next();
				}
			} catch (XMLStreamException e) {
				e.printStackTrace();
				// Maps read before the failure stay in the list, so the dialog can still open with
				// partial data.
				errorMessages.add(registry.getString("MSG_ReadResponseFailed"));
			}
			
			if (flagHasRequest) {
				// Lade das gesamte Window
				Window w = Utilities.getCurrentWindow();
				// When there is no current window, the dialog is placed at (0,0).
				Point loc = new Point();
				if (w != null) {
					loc = w.getLocationOnScreen();
				}
				// einen MetaUpdate-Dialog erzeugen und anzeigen
				AbstractAIFSession session = getSession();
				// With a non-TCSession session nothing is shown, and because the flag is set the
				// failure box is skipped too.
				if (session instanceof TCSession) {
					new MetaUpdateIn3DXDialog((TCSession) session, component, requestDataList, loc);
				}
			}
		}
		
		// When no MUI was found but there were no errors either, no box is shown.
		if (!flagHasRequest && !errorMessages.isEmpty()) {
			// In case of an failed update show message
			String msg = registry.getString("MetaUpdateIn3DXDialog.FAILED");
			for (String error : errorMessages) {
				msg += "\n" + error;
			}
			
			MessageBox.post(msg, registry.getString("MessageDialog.TITLE"), 1);	
		}

	}
}
