/*
 * Checks that an item revision has a product record and, if so, starts a
 * SendStructureFilterToV6Thread that exports the named structure filter in the background. handle
 * copies every request attribute except the revision obid, filter name and event id into the
 * thread's parameter map, unpacking OBJECT_MANAGER_STRING on the way. It answers before the export
 * runs. The service transaction context is released in finally on every path.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Send a structure filter to 3DEXPERIENCE in a background thread
 */
public class SendStructureFilterToV6 implements IXmlServletRequestHandler {
	
	private static final String REQUEST_NAME = "SendStructureFilterToV6";
	private static final String ATTRIBUTE_NAME_TC_ITEMREV_OBID = "ItemRevObid";
	private static final String ATTRIBUTE_NAME_FILTER_NAME = "FilterName";
	private static final String ATTRIBUTE_NAME_EVENT_ID = "eventId";

	private static final Logger LOG = LogManager.getLogger( SendStructureFilterToV6.class);

	public void handle(final Request request) throws XmlServletException {
		try {
			final DBServiceConnection dbsvc = DBServiceConnection.getInstance();
			TransactionContext serviceContext = dbsvc.getServiceTransactionContext();

			// Without a service context nothing is looked up and no message is added to the
			// response.
			if (serviceContext != null) {
				String ItemRev_obid = request.getAttribute(ATTRIBUTE_NAME_TC_ITEMREV_OBID);
				String FilterName = request.getAttribute(ATTRIBUTE_NAME_FILTER_NAME);
				String eventId = request.getAttribute(ATTRIBUTE_NAME_EVENT_ID);
				Map<String, String> parameter = new HashMap<String, String>();

				String[] names = request.getAttributeNames();
				for (String name: names){
					// The packed value is expanded in order, "@r@" then "@n@", so "a@r@@n@b"
					// becomes "a", CR, LF, "b".
					if (!StringUtil.isNullOrEmpty(name) && name.equals("OBJECT_MANAGER_STRING")){
						// in .xtgw the CR and LF are replaced by @r@ and @n@ tags - UNPACK IT
						String manager_string_packed = request.getAttribute( name);
						String manager_string_unpacked = manager_string_packed.replace("@r@", "\r").replace("@n@", "\n"); // UNPACK WHITESPACES
						parameter.put("OBJECT_MANAGER_STRING", manager_string_unpacked);
					}else {
						// The three control attributes are read separately above and kept out of
						// the map; all other names pass through under their own name.
						if( name != null && !name.equals(ATTRIBUTE_NAME_TC_ITEMREV_OBID) ) {
							if( !name.equals(ATTRIBUTE_NAME_FILTER_NAME) && !name.equals(ATTRIBUTE_NAME_EVENT_ID)) {
								parameter.put(name, request.getAttribute(name));
							}
						}
					}
				}

				Product.ProductData exist[] = serviceContext.getAdapter().getProduct().getByItemRevOBID( new String [] { ItemRev_obid });

				// check if item exists in 3dexperience
				if ( exist != null && exist[0] != null){

					SendStructureFilterToV6Thread SendThread = new SendStructureFilterToV6Thread(FilterName,parameter, eventId);
					SendThread.start();
					request.getResponse().addMessage(Message.MSG_0101036_SEND_STRUCTURE_FILTER_OK);
				}
				else
				{
					final String message = "Structure filter [" + FilterName + "] not exported, because object [" + ItemRev_obid + "] does not exist in 3DEXPERIENCE";
					LOG.warn( message);
					request.getResponse().addMessage(Message.MSG_0101034_SEND_STRUCTURE_FILTER_ITEM_UNKNOWN);
				}
			}
		}
		catch (Exception e) {
			// Any failure up to starting the thread becomes ERR_01034; errors inside the started
			// thread never reach this catch.
			LOG.warn("failed to execute", e);
			request.getResponse().addError( Message.ERR_01034_SEND_STRUCTURE_FILTER_FAILED);
		}
		finally {
			DBServiceConnection.getInstance().releaseServiceTransactionContext();
		}
	}

	public final String getCustomizationType() {
		return "Request_" + REQUEST_NAME;
	}

	public String getDescriptor() {
		return "DEFAULT_" + getCustomizationType();
	}

	public String getRequestName() {
		return REQUEST_NAME;
	}
}
