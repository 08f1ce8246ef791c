package com.caltelix.xci.ui.util;

import com.teamcenter.rac.util.Registry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Class contains util methods to send xml request to the XCI-Server and get the response
 * 
 */
public class SendXmlUtil
{
	/**
	 * Method creates a xml document with given parameters
	 * 
	 * @param sRequestName Name of the request
	 * @param attributes Key value pairs which are written as attributes in xml document
	 * @return								String which contains the xml document, <code>null</code> if exceptions occurred
	 */
	public static String createRequestXML (final String sRequestName, Map<String, String>attributes)
	{
		// Stays null if writing fails, so callers get null rather than a partial document.
		String sRequestXml = null;
		try
		{
			StringWriter sw = new StringWriter();
			XMLStreamWriter sWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
			
			// Produces <XCI><Request name=".." id=".."> with one Attribute child per map entry, in
			// the map's iteration order. A LinkedHashMap keeps insertion order.
			sWriter.writeStartDocument();
			sWriter.writeStartElement("XCI");
			sWriter.writeStartElement("Request");
			sWriter.writeAttribute("name", sRequestName);
			// The id attribute repeats the request name.
			sWriter.writeAttribute("id", sRequestName);
			
			if (attributes != null && attributes.size() > 0)
			{
				for (Map.Entry<String, String> e : attributes.entrySet())
				{
					sWriter.writeStartElement("Attribute");
					sWriter.writeAttribute("name", e.getKey());
					sWriter.writeAttribute("value", e.getValue());
					sWriter.writeEndElement();
				}
			}
			
			sWriter.writeEndElement();//request;
			sWriter.writeEndElement();//XCI
			sWriter.writeEndDocument();
			
			// Flush before reading the buffer, since the writer may still hold output that has not
			// reached the StringWriter.
			sWriter.flush();
			sWriter.close();
			
			sRequestXml = sw.getBuffer().toString();
			sw.close();
		}
		catch (XMLStreamException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return sRequestXml;
	}
	
	/**
	 * Method post the XML-Request to the server-URL and receives the answer of the XCI-Server
	 * 
	 * @param sServerURL server url
	 * @param xmlString String which contains xml document
	 * @return String which contains the xml response document, <code>null</code> if a parameter is empty
	 * @throws Exception if sending the request or reading the response fails
	 */
	public static String sendXmlRequestToXCI(final String sServerURL, final String xmlString) throws Exception
	{
		String sReturn = null;
		if(!StringUtil.isNullOrEmpty(sServerURL) && !StringUtil.isNullOrEmpty(xmlString))
		{
			// The endpoint path is appended unchanged to the configured base URL.
			URL url = new URL(sServerURL + "/XCIRequest");

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);

			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-type", "application/xml; charset=utf-8");
			connection.setRequestProperty("Accept-Charset", "UTF-8");

			// The body must be written and closed before getInputStream, which sends the request.
			// An HTTP error status makes getInputStream throw.
			PrintWriter out = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(),"UTF-8"));
			out.write(xmlString);
			out.close();

			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String fromServer;
			StringBuffer response = new StringBuffer();

			// readLine strips line breaks, so a multi-line response comes back as one joined line.
			while ((fromServer = in.readLine()) != null) {
				response.append(fromServer);
			}
			in.close();

			sReturn =  response.toString();
		}
		return sReturn;
	}
	
	/**
	 * Method creates a LinkedHashMap which contains parameter for xml request
	 * 
	 * @param sUser user name
	 * @param sPw password, stored hex-encoded
	 * @param sRole role
	 * @param sVault vault
	 * @return LinkedHashMap which contains entries for the Attributes in xml document.
	 */
	public static LinkedHashMap <String, String> getCredentialsMap (final String sUser, final String sPw, final String sRole, final String sVault)
	{
		LinkedHashMap <String, String> map = new LinkedHashMap<String, String>();
		map.put("user", sUser);
		int i;
		String sPwHash = "";
		// Each UTF-8 byte becomes lowercase hex with no zero padding: "abc" gives "616263", and a
		// byte below 0x10 gives a single digit. sPw must not be null.
		byte[] bytes = sPw.getBytes(Charset.forName("UTF-8"));
		for (i = 0; i < bytes.length; i++)
		{
			sPwHash += String.format("%x", bytes[i]);
		}
		map.put("password", sPwHash);
		map.put("role", sRole);
		map.put("vault", sVault);
		return map;
	}

	/**
	 * Method requests the settings from the XCI-Server and reads the value of the given setting.
	 * 
	 * @param sSettingsPrivilege 			name of the setting element in the response
	 * @param bDefaultValue 				value returned if the setting is not found
	 * @param registry 						registry for the message texts
	 * @param messages 						list which receives error messages
	 * @param SettingsParameter 			attributes sent with the request
	 * @return								value attribute of the setting, otherwise <code>bDefaultValue</code>
	 */
	@SuppressWarnings("resource")
	public static boolean getSettingFromXci (final String sSettingsPrivilege,
											 final boolean bDefaultValue, 
										     final Registry registry,
										     List<String> messages,
										     Map<String, String> SettingsParameter)
	{
		boolean bReturn = bDefaultValue;
		try
		{
			if(SettingsParameter == null)
			{
				SettingsParameter = new HashMap<String, String>();
			}
			// An unset server URL makes trim throw. The outer catch then reports
			// MSG_ReadResponseFailed and the default is returned.
			String responseText = sendXmlRequestToXCI(Settings.getXciServerUrl().trim(), SendXmlUtil.createRequestXML("GetSettingsInfo", SettingsParameter));
			
			if (responseText != null)
			{
				StringReader sr = new StringReader(responseText);
				XMLInputFactory inFactory = XMLInputFactory.newInstance();
				// External entities in the server's response are not resolved.
				inFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				try
				{
					XMLStreamReader streamReader = inFactory.createXMLStreamReader (sr);
					
					while (streamReader.hasNext())
					{
						switch (streamReader.getEventType())
						{
						case XMLStreamConstants.START_ELEMENT:
							// Every matching element overwrites the result, so the last one in the
							// document wins.
							if ((sSettingsPrivilege != null) && sSettingsPrivilege.equals(streamReader.getLocalName()))
							{
								for (int i=0; i<streamReader.getAttributeCount(); i++)
								{
									if ("value".equals(streamReader.getAttributeLocalName(i)))
									{
										// Only "true", in any case, gives true. Any other value,
										// such as "yes", gives false, not the default.
										bReturn = Boolean.valueOf(streamReader.getAttributeValue(i));
										break;
									}
								}
							}
							break;
							
						case XMLStreamConstants.END_DOCUMENT:
							streamReader.close();
							break;
						}
						streamReader.next();
					}
				}
				catch (XMLStreamException e)
				{
					e.printStackTrace();
					// messages must be non-null whenever an error is reported.
					messages.add(registry.getString("MSG_ReadResponseFailed"));
				}
			}
			else
			{
				messages.add(registry.getString("MSG_NoServerResponse"));
			}	     
		}
		catch (Exception e) {
			e.printStackTrace();
			messages.add(registry.getString("MSG_ReadResponseFailed"));
		}
		return bReturn;
	}
}
