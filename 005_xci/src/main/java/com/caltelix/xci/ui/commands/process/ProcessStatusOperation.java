/*
 * Asks the XCI server for the current user's process status and shows the answer. It sends a
 * GetProcessInfoForUser request with the session user name to the URL from Settings, then reads
 * the XML response with a StAX reader. Each PD element becomes one table row plus an entry in a
 * parallel error-text list. Error and Message elements are turned into registry texts. If any rows
 * arrive they are shown in a ProcessStatusDialog; otherwise the collected errors are posted in one
 * message box.
 */
package com.caltelix.xci.ui.commands.process;

import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.Utilities;
import com.caltelix.xci.ui.dialogs.ProcessStatusDialog;
import com.caltelix.xci.ui.util.SendXmlUtil;
import com.caltelix.xci.ui.util.Settings;

import java.awt.Point;
import java.awt.Window;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

import org.apache.log4j.Logger;

/**
 * This class implements the Operation class to start the operation of the ProcessStatus.
 */
@SuppressWarnings("serial")
public class ProcessStatusOperation extends AbstractAIFOperation
{
	protected final Logger logger = Logger.getLogger(ProcessStatusOperation.class);
	private final Registry registry = Registry.getRegistry(ProcessStatusOperation.class);
	
	/**
	 * These lists are fields and are never cleared, so texts build up if the same instance is
	 * executed more than once.
	 */
	private List<String> infoMessages = new ArrayList<>();
	private List<String> errorMessages = new ArrayList<>();

	private static final String REQUEST_NAME = "GetProcessInfoForUser";

	/**
	 * The constructor of the class.
	 *
	 * @param operationDesc
	 *           The Description of this operation
	 */
	public ProcessStatusOperation(String operationDesc)
	{
		super(operationDesc);
	}


	/**
	 * The method (re-)implements the executeOperation-method of AbstractAIFOperation.
	 */
	@Override
	public void executeOperation() throws Exception
	{
		// Set by the first PD element; it decides between opening the dialog and posting the error
		// box.
		boolean hasData = false;
		
		//All required XML-values for the request:
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		// LinkedHashMap keeps insertion order, so values reach createRequestXML in the order they
		// are put.
		values.put("USER", getSession().getUserName());
		
		String requestXML = SendXmlUtil.createRequestXML(REQUEST_NAME, values);

		//Send the request and get the response
		String url = Settings.getXciServerUrl().trim();
		String responseXML = null;
		
		try {
			responseXML = SendXmlUtil.sendXmlRequestToXCI(url, requestXML);
		} catch (Exception e) {
			// The exception message is used as a registry key. Since responseXML stays null, the
			// no-response text is added after it as well.
			this.errorMessages.add(this.registry.getString(e.getMessage()));
		}

		if(responseXML == null)
		{
			this.errorMessages.add(this.registry.getString("MSG_NoServerResponse"));
		}
		else
		{
			// Column headers for the Dialog:
			List<String> firstColumn = new ArrayList<String>();
			firstColumn.add("Activity");
			firstColumn.add("Status");
			firstColumn.add("Description");
			firstColumn.add("Start");
			firstColumn.add("End");
			firstColumn.add("User");
					
			List<String[]> values2 = new ArrayList<String[]>();
			List<String> errorCols = new ArrayList<String>();

			StringReader reader = new StringReader(responseXML);
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// Turning this off stops the parser from resolving external entity references in the
			// response.
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLStreamReader streamReader;
			try
			{
				streamReader = factory.createXMLStreamReader(reader);
				while(streamReader.hasNext())
				{
					switch(streamReader.getEventType())
					{
						case XMLEvent.START_ELEMENT:
							if("PD".equals(streamReader.getLocalName()))
							{
								//Process Details
								String[] col = new String[firstColumn.size()];
								String errorMsg = "";
									
								for(int i = 0; i < streamReader.getAttributeCount(); i++)
								{
									String name = streamReader.getAttributeLocalName(i);
									String value = streamReader.getAttributeValue(i);
									if("Activity".equals(name)) col[0] = value;
									if("Status".equals(name)) col[1] = value;
									if("Description".equals(name)) col[2] = value;
									if("Start".equals(name)) col[3] = value;
									if("End".equals(name)) col[4] = value;
									if("User".equals(name)) col[5] = value;
									if("ErrorMsg".equals(name)) errorMsg = value;
								}
								// The error text is added at the same index as its row in values2,
								// or "" when the PD has no ErrorMsg.
								errorCols.add(errorMsg);
								values2.add(col);
								hasData = true;
							}
							else if("Error".equals(streamReader.getLocalName()))
							{
								// The first attribute is appended to the key prefix, e.g. code 42
								// looks up ProcessStatusOperation.ERROR_42.
								errorMessages.add(this.registry.getString("ProcessStatusOperation.ERROR_" + streamReader.getAttributeValue(0)));
							}
							else if("Message".equals(streamReader.getLocalName()))
							{
								infoMessages.add(this.registry.getString("ProcessStatusOperation.MSG_" + streamReader.getAttributeValue(0)));
								// This code is posted at once in a box, besides being collected.
								if("101121".equals(streamReader.getAttributeValue(0)))
								{
									MessageBox.post(this.registry.getString("ProcessStatusOperation.MSG_101121"),
											this.registry.getString("MessageDialog.TITLE"), 2);
								}
							}
							break;
								
						case XMLEvent.END_DOCUMENT:
							streamReader.close();
							break;
						default:
							//Nothing to do here
					}
					streamReader.next();
				}
			}
			catch (XMLStreamException e)
			{
				e.printStackTrace();
				// Rows read before the failure are kept, so hasData may still be true and the
				// dialog opens without the error box.
				errorMessages.add(this.registry.getString("MSG_ReadResponseFailed"));
			}
				
			//Only open the dialog when process data was received:
			if(hasData)
			{
				Window w = Utilities.getCurrentWindow();
				Point p = new Point();
				// Without a current window the dialog is placed at the screen origin (0,0).
				if(w != null)
				{
					p = w.getLocationOnScreen();
				}
				
				@SuppressWarnings("unused")
				ProcessStatusDialog psd = new ProcessStatusDialog(
						firstColumn.toArray(new String[firstColumn.size()]), values2.toArray(new String[values2.size()][]), p, errorCols);
			}
		}

		// The error box appears only when no rows arrived. Each error goes on its own line after
		// the heading.
		if(!hasData && !errorMessages.isEmpty())
		{
			String info = "Show Process Status failed:";
			Iterator<String> it = errorMessages.iterator();
			while(it.hasNext()) info += "\n" + it.next();
			MessageBox.post(info, this.registry.getString("MessageDialog.TITLE"), 1);
		}
	}
}
