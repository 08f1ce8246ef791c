package com.caltelix.xci.aras.client;

import com.caltelix.xci.aras.exceptions.ArasException;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.settings.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import javax.xml.namespace.NamespaceContext;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ArasSession implements IPdmLogoutSession, AutoCloseable 
{
    private static final Logger LOG = LogManager.getLogger(ArasSession.class);
    private static final Logger LOG_mp = LogManager.getLogger("missing_properties");

    private final String innovatorServer;
    private final String username;
    private final String password;
    private final String locale;
    private final String database;

    private final boolean bUseAccessToken;
    private String accessToken = null;
    private String tokenType = null;


    private static Object inUseCounterSync = new Object();
    private static Integer inUseCounter = 0;
    private static int maxinUse = 0;

    private static final NamespaceContext nsCtx = new SimpleNamespaceContext("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");

    private List<String> versionableTypes = new ArrayList<String>();

    private Map<String,String> propertyLoadMap = new HashMap<String,String>(); // Type,Property
    private String localTimeZoneMs = null;

    public Document callAML(String aml, String soapAction) throws Exception 
    {
    	final String fName = "ArasSession.callAML";
    	Tasklogger.startFunction(fName);
    	LOG.debug( "callAML start" );
    	try
        {
    	    if (bUseAccessToken)
    	    {
    	        updateToken();
			}
			LOG.debug("callAML request: {}", aml);
    		byte[] payload = ("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'><SOAP-ENV:Body><"+soapAction+" xmlns:m='http://www.aras-corp.com/'>"+aml+"</"+soapAction+"></SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(Charset.forName("UTF-8"));
    		
    		HttpPost httpPost = new HttpPost(innovatorServer);
    		httpPost.setHeader("Content-Type", "text/xml; charset=UTF-8" );
    		if(!StringUtil.isNullOrEmpty(locale)) {
    			httpPost.setHeader("Accept-Language", locale);
    		}
    		httpPost.setHeader("TIMEZONE_NAME", localTimeZoneMs);
    		httpPost.setHeader("SOAPAction", soapAction);
    		if(!StringUtil.isNullOrEmpty(accessToken)) {
    		    httpPost.setHeader("Authorization", tokenType + " " +accessToken);
            } else {
                httpPost.setHeader("AUTHUSER", username);
                httpPost.setHeader("AUTHPASSWORD", hashString(password));
                httpPost.setHeader("DATABASE", database);
            }
            httpPost.setEntity(new ByteArrayEntity(payload));
            String response;
            StringBuilder responseBuilder = new StringBuilder();
            try ( CloseableHttpResponse httpclientResponse = closeableHttpClient.execute(httpPost) )
            {    		    
        		try ( BufferedReader bf = new BufferedReader( new InputStreamReader( httpclientResponse.getEntity().getContent() ) ) ) 
        		{
        			String line;
        			while((line=bf.readLine())!=null) {
                        responseBuilder.append(line);
        			}		
        		}
            }
            response = responseBuilder.toString();
    		LOG.debug("callAML response: {}", response);
    		return XmlUtil.readXmlDocument(response);
        }
        finally
        {
        	LOG.debug( "callAML end" );
        	Tasklogger.endFunction(fName);
        }
    }

    @Override
    public void close() throws Exception {
    	final String fName = "ArasSession.close";
    	Tasklogger.startFunction(fName);
		try {
			logout();
		} finally {
			Tasklogger.endFunction(fName);
		}
    }

	public ArasVersionable[] queryVersionableItem(List<String> properties, List<String> values, String versionableType, List<String> returnMessages, int maxRecords) throws PdmException  
    {
		List<String> conditions = new ArrayList<String>();
		for (int i=0; i<Math.max(properties.size(), values.size()); i++)
		{
			conditions.add("like");
		}
		return queryVersionableItem(properties, values, conditions, versionableType, returnMessages, maxRecords);
	}
	
	public ArasVersionable[] queryVersionableItem(List<String> properties, List<String> values, List<String> conditions, String versionableType, List<String> returnMessages, int maxRecords) throws PdmException
	{
		return queryVersionableItem(properties, values, conditions, versionableType, returnMessages, maxRecords, false);
	}

	public ArasVersionable[] queryVersionableItem(List<String> properties, List<String> values, List<String> conditions,
			String versionableType, List<String> returnMessages, int maxRecords, boolean treatUnequalAsDisjunction) throws PdmException {
    	final String fName = "ArasSession.queryVersionableItem";
    	Tasklogger.startFunction(fName);
    	LOG.debug( "queryVersionableItem start" );
    	try 
    	{
    		boolean generationQuery = false;
    		StringBuilder aml = new StringBuilder();

			String select = ",keyed_name,description,created_on,modified_on,state";
			if(versionableTypes.contains(versionableType)) {
				select += ",generation,config_id,item_number,major_rev,name";
			}
			if (propertyLoadMap.containsKey(versionableType))
			{
				select += propertyLoadMap.get(versionableType);
			}
			if (versionableType.equals("CAD"))
			{
				select += ",native_file,viewable_file,view_file,thumbnail";
			}
			if (versionableType.equals("Document"))
			{
				select += ",thumbnail";
			}
			aml.append("<AML>");
    		aml.append("<Item type='" + escapeXml(versionableType) + "' action='get' select='id" + escapeXml(select) + "' maxRecords='" + maxRecords + "'>");
    		for (int i = 0; i < properties.size(); i++)
    		{
    			String property = properties.get(i);
    			String value = values.get(i);
    			
    			String condition = conditions.get(i);
    			if (StringUtil.isNullOrEmpty(condition))
    			{
    				condition = "like";
    			}
    			if (!StringUtil.isNullOrEmpty(value))
    			{
    				if (treatUnequalAsDisjunction && value.contains("|"))
    				{
    					LOG.debug("handling "+property+" with value "+value+" as multivalue");
    					String[] vids = value.split("\\|");
    					aml.append("<or>");
    					for (String vid : vids)
    					{
    						aml.append("<"+property+" condition='"+escapeXml(condition)+"'>"+escapeXml(vid)+"</"+property+">");
    					}
    					aml.append("</or>");
    				}
    				else
    				{
    					aml.append("<"+property+" condition='"+escapeXml(condition)+"'>"+escapeXml(value)+"</"+property+">");
    				}
    				if (property.equals("generation"))
    				{
    					generationQuery = true;
    				}
    			}
    		}
    		if (!generationQuery)
    		{
    			aml.append("<generation condition='gt'>0</generation>");
        		aml.append("<or>");
        		aml.append("<is_current>1</is_current>");
        		aml.append("<is_released>1</is_released>");
        		aml.append("</or>");
    		}
    		aml.append("</Item>");
    		aml.append("</AML>");
    		Document result = callAML(aml.toString());
    		String message = checkResult(result, "query versionable item" );
    		if( message != null ) {
    			returnMessages.add(message);
    		}
    		NodeList nodes = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
    		if(nodes != null && nodes.getLength() > 0) {
    			List<ArasVersionable> versionables = new ArrayList<ArasVersionable>();
    			for(int i = 0; i < nodes.getLength(); i++) {
    				versionables.add(createArasVersionable(nodes.item(i)));
    			}
    			return versionables.toArray(new ArasVersionable[versionables.size()]);
    		}
    		return new ArasVersionable[0];
    	} catch( PdmException e ) {
    		throw e;
    	} catch(Exception e) {
    		throw new ArasException(e);
    	} finally {
    		LOG.debug( "queryVersionableItem end" );
    		Tasklogger.endFunction(fName);
    	}
    }

    public String getAttributeValue( ArasItem item, String name ) throws PdmException {
    	final String fName = "ArasSession.getAttributeValue";
    	Tasklogger.startFunction(fName);
    	LOG.debug( "getAttributeValue start" );
    	try {
    		if( item == null ) throw new ArasException( "getAttributeValue: object is null" );
    		if (item.hasProperty(name))
    		{
    			return item.getPropertyValue(name);
    		}
    		LOG_mp.debug("detected missing properties:"+item.getType()+";"+name);
    		return getAttributeValues(item, new String[]{ name })[ 0 ];
    	} catch( PdmException e ) {
    		throw e;
    	} catch(Exception e) {
    		throw new ArasException(e);
    	} finally {
    		LOG.debug("getAttributeValue end");
    		Tasklogger.endFunction(fName);
    	}
    }

    public String[] getAttributeValues( ArasItem item, String[] names ) throws PdmException {
    	final String fName = "ArasSession.getAttributeValues";
    	Tasklogger.startFunction(fName);
    	LOG.debug("getAttributeValues start");
    	try 
    	{
    		if (names.length == 0) {
    			return new String[0];
    		}
    		
			String select = "";
			for(String name : names) {
				select += "," + name;
			}			
			select = select.substring(1);
    		String[] values = new String[names.length];
    		StringBuilder aml = new StringBuilder();
    		aml.append("<AML>");
    		aml.append("<Item type='" + item.getType() + "' action='get' select='" + select + "'>");
    		aml.append("<id>" + item.getUid() + "</id>");
    		aml.append("</Item>");
    		aml.append("</AML>");
    		Document result = callAML(aml.toString());
    		checkResult(result, "get");
        	for (int i = 0; i < names.length; i ++) {
        		String propertyName = names[i];
        		String propertyValue = XmlUtil.getString(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/" + propertyName, nsCtx);
        		LOG.debug("Found value [" + propertyName + "]: [" + propertyValue + "]");
        		values[i] = propertyValue;
        		item.addProperty(propertyName, propertyValue);
        	}
        	return values;
    	} catch( PdmException e ) {
    		throw e;
    	} catch(Exception e) {
    		throw new ArasException(e);
    	} finally	{
    		LOG.debug("getAttributeValues end");
    		Tasklogger.endFunction(fName);
    	}
    }
    
   	public String getAttributeFromAttribute(ArasItem item, String attribute, String name) throws PdmException {
       	final String fName = "ArasSession.getAttributeFromAttribute";
       	Tasklogger.startFunction(fName);
       	LOG.debug("getAttributeValue start");
       	try {
       		StringBuilder aml = new StringBuilder();
       		aml.append("<AML>");
       		aml.append("<Item type='" + item.getType() + "' action='get' select='" + attribute + "'>");
       		aml.append("<id>" + item.getUid() + "</id>");
       		aml.append("</Item>");
       		aml.append("</AML>");
       		Document result = callAML(aml.toString());
       		checkResult(result, "get");
       		String value = XmlUtil.getString(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/" + attribute  + "/@" +name, nsCtx);
       		LOG.debug("Found value [" + value + "]");
       		return value;
       	} catch( PdmException e ) {
       		throw e;
       	} catch(Exception e) {
       		throw new ArasException(e);
       	} finally	{
       		LOG.debug("getAttributeValue end");
       		Tasklogger.endFunction(fName);
       	}
       }

    public String getAttributeNameDisplay(ArasItem item, String name) throws PdmException 
    {
    	final String fName = "ArasSession.getAttributeNameDisplay";
    	Tasklogger.startFunction(fName);
    	LOG.debug("getAttributeNameDisplay start");
    	try {
    		String typeId = item.getTypeId();
    		StringBuilder aml = new StringBuilder();
    		aml.append("<AML>");
    		aml.append("<Item type='Property' action='get' select='label'>");
    		aml.append("<name>"+escapeXml(name)+"</name>");
    		aml.append("<source_id>"+escapeXml(typeId)+"</source_id>");
    		aml.append("</Item>");
    		aml.append("</AML>");
    		Document result = callAML(aml.toString());
    		checkResult(result, "get");
    		String label = XmlUtil.getString(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/label", nsCtx);
    		LOG.debug("Found label [" + label + "]");
    		if (!StringUtil.isNullOrEmpty(label))
    		{
    			return label;
    		}
    		return name;
    	}
    	catch( PdmException e ) {
    		throw e;
    	} catch(Exception e) {
    		throw new ArasException(e);
    	} finally {
    		LOG.debug("getAttributeNameDisplay end");
    		Tasklogger.endFunction(fName);
    	}
    }

	public Map<IPdmModelObject, IPdmModelObject> getChildren(ArasItem parent) throws PdmException {
		// The word "parent" is ambiguous here. Either
		// - the parent of the versionable objects returned or
		// - the parent for the structure.

		final String fName = "ArasSession.getChildren";
		Tasklogger.startFunction(fName);
		LOG.debug("getChildren start");
		
		try {
			String structureType = getInstanceTypeFromStructureOrItem(parent.getType());
			String childType = getItemTypeFromStructureOrInstance(structureType);
			String parentType = getStructureTypeFromItemOrInstance(childType);
			String qtyName = getNameAttributeNameForInstance(structureType);
			String trafoName = getTrafoAttributeNameForInstance(structureType);
			
			StringBuilder aml = new StringBuilder();

			boolean useParent = false, useStructure = false;
			
			if (parent.getType().equals(childType))
			{
				// we got a parent
				useParent = true;
			}
			else if (!useParent && parent.getType().equals(parentType))
			{
				// we got a structure instance
				useStructure = true;
			}
			else
			{
				throw new PdmException("Given parameter is neither parent or structure.");
			}
			String childProps = ",keyed_name,generation,config_id,item_number,major_rev,name,description,created_on,modified_on,state" + getAdditionalProps(childType);
			String structureProps = ",keyed_name,sort_order,"+qtyName+",modified_on,"+trafoName+getAdditionalProps(structureType);
			String parentProps = getAdditionalProps(parentType);
			
			aml.append("<AML>");
			if (useParent)
			{
				aml.append("<Item type='" + childType + "' action='get' select='id" + "'>");
				aml.append("<id>" + parent.getUid() + "</id>");
				aml.append("<Relationships>");
			}
			aml.append("<Item type='" + parentType + "' action='get' select='id,keyed_name,sort_order,related_id,quantity"+parentProps+"(id" + childProps + ")" + "'>");
			if (useStructure)
			{
				aml.append("<id>" + parent.getUid() + "</id>");
			}
			aml.append("<Relationships>");
			aml.append("<Item type='" + structureType + "' action='get' select='id" + structureProps + "'>");
			aml.append("</Item>");
			aml.append("</Relationships>");
			aml.append("</Item>");
			if (useParent)
			{
				aml.append("</Relationships>");
				aml.append("</Item>");
			}
			aml.append("</AML>");
			
			Document result = callAML(aml.toString());
			checkResult(result, "get");
    		Map<IPdmModelObject, IPdmModelObject> children = new HashMap<IPdmModelObject, IPdmModelObject>();
    		
    		NodeList relationships = null;
    		if (useParent)
    		{
    			relationships = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
    		}
    		else if (useStructure)
    		{
    			relationships = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
    		}
    		if (relationships != null && relationships.getLength()>0)
    		{
    			ArasItem source = createArasNonVersionable(relationships.item(0));
    			int nrRelationships = relationships.getLength();
	    		for (int i=0; i<nrRelationships; i++)
	    		{
	    			NodeList relatedItems = XmlUtil.getNodeList(relationships.item(i), "related_id/Item", nsCtx);
	    			if (relatedItems != null && relatedItems.getLength() == 1)
	    			{
	    				ArasVersionable relatedVersionable = createArasVersionable(relatedItems.item(0));
	    				int relCount=0;
	    				List<String> knownQuantities = new ArrayList<String>();
	    				List<String> knownSortOrders = new ArrayList<String>();
	    				NodeList children2 = XmlUtil.getNodeList(relationships.item(i), "Relationships/Item", nsCtx);
	    				int nrChildren = children2.getLength();
	    				if (children2 != null && nrChildren> 0)
	    				{
	    					for (int j=0; j<nrChildren; j++)
	    					{
	    						ArasItem quantityItem = createArasNonVersionable(children2.item(j));
	    						knownQuantities.add(quantityItem.getPropertyValue(qtyName));
	    						knownSortOrders.add(quantityItem.getPropertyValue("sort_order"));
	    						children.put(quantityItem, relatedVersionable);
	    						relCount++;
	    					}
	    				}
	    				if (parentType.equals("Part BOM"))
	    				{
	    					int quantity;
	    					try
	    					{
	    						quantity = Integer.valueOf(source.getPropertyValue("quantity"));
	    					}
	    					catch (Exception _ex)
	    					{
	    						quantity = 1; // set it to one as we will need to create a fake instance
	    						LOG.warn("Quantity not found. Quantity set to 1.");
	    					}
	    					if (relCount < quantity && Settings.general().getAras()!=null && Settings.general().getAras().isHandlePartBomWOBomInstance())
	    					{
	    						String preferredName = relatedVersionable.getPropertyValue("item_number");
	    						int cnt=1;
	    						while (relCount < quantity)
	    						{
	    							while (knownQuantities.contains(preferredName+"."+cnt))
	    							{
	    								cnt++;
    								}
	    							String fakeUid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
	    							String fakeLabel = "fakeInstance";
	    							String fakeQty = preferredName+"."+cnt;
	    							
	    							int nr = 1700;
	    							while (knownSortOrders.contains(Integer.valueOf(nr).toString()))
	    							{
	    								nr++;
    								}
	    							
	    							DateUtil df = new DateUtil();
	    							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("en", "US"));
	    							String date = df.getDateString(Calendar.getInstance(), format);
	    							Map<String, String> fakeProps = new HashMap<String, String>();
	    							fakeProps.put("modified_on", date);
	    							fakeProps.put("keyed_name", fakeUid);
	    							fakeProps.put(qtyName, preferredName+"."+cnt);
	    							fakeProps.put("source_id", relatedVersionable.getUid());
	    							fakeProps.put(trafoName,"1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1");
	    							fakeProps.put("sort_order", Integer.valueOf(nr).toString());
	    							
	    							ArasItem fakeChild = new FakeBomInstance(fakeUid, fakeQty, structureType, fakeLabel, fakeProps );
	    							relCount++;
	    							knownQuantities.add(fakeChild.getPropertyValue(qtyName));
	    							knownSortOrders.add(fakeChild.getPropertyValue("sort_order"));
	    							children.put(fakeChild, relatedVersionable);
    							}
	    					}
						}
	    			}
	    			else
	    			{
	    				LOG.error("related_id/Item not found");
	    			}
	    		}
    		}
    		return children;
		} catch( PdmException e ) {
			throw e;
		} catch(Exception e) {
			throw new ArasException(e);
		} finally	{
			LOG.debug("getChildren end");
			Tasklogger.endFunction(fName);
		}
	}

    public static int getSessionInUseCount() {
    	synchronized (inUseCounterSync) {
    		return inUseCounter;
		}
    }

    public static int getMaxInUseCount() {
    	synchronized (inUseCounterSync) {
    		return maxinUse;
		}
    }

    private static String escapeXml(String s) {
    	if (s == null) {
    		return null;
    	}
    	StringBuilder sb = new StringBuilder(s.length());
    	for (char c : s.toCharArray()) {
    		switch (c) {
    			case '&': sb.append("&amp;"); break;
    			case '<': sb.append("&lt;"); break;
    			case '>': sb.append("&gt;"); break;
    			case '\'': sb.append("&apos;"); break;
    			case '"': sb.append("&quot;"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }

}
