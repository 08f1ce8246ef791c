/*
 * Handles the EnoviaQuery request by searching 3DEXPERIENCE for objects that match the type, name,
 * revision, vault and title taken from the request. It returns their attribute values as one
 * response attribute list per column. The columns start with the default type, name and revision
 * attributes and then add the visible configured query attributes. When none are configured or
 * visible, the default object attributes are used instead. The query asks for one object more than
 * the configured limit, so exceeding the limit can be detected while only that many rows are read.
 * The connector is closed in finally, and exceptions are only logged.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.Response;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaQuery implements IXmlServletRequestHandler
{

	private static final Logger	logger							= LogManager.getLogger(EnoviaQuery.class);

	private static final String	REQUEST_NAME					= "EnoviaQuery";
	private static final String	OBJECT_TYPE						= "type";
	private static final String	OBJECT_NAME						= "name";
	private static final String	OBJECT_REVISION					= "revision";
	private static final String	OBJECT_TITLE					= "title";

	@Override
	public void handle(final Request request) throws XmlServletException
	{
		// If obtaining the connector fails it stays null; that case only logs at info level
		// further down and adds no message to the response.
		I3DXConnector connector = null;
		try
		{
			connector = request.getEnoviaConnector();
		}
		catch (final Exception ex)
		{
			connector = null;
			logger.error(ex.getMessage());
		}

		// get response XML root elem.
		final Response response = request.getResponse();

		try
		{
			final IEnoviaDefaults enoviaDefaults = Connector.getDefaults();

			// Only type has a fallback: when empty it becomes the default design object type,
			// while the other criteria are passed to the query as read, null included.
			String type = request.getAttribute(OBJECT_TYPE);
			final String name = request.getAttribute(OBJECT_NAME);
			final String revision = request.getAttribute(OBJECT_REVISION);
			final String vault = request.getAttribute("vault");
			final String title = request.getAttribute(OBJECT_TITLE);

			if (connector != null)
			{
				// query for objects
				Integer queryLimit = Enovia.QuerySettings.DEFAULT_QUERYLIMIT;

				Enovia.QuerySettings querySettings = null;
				if ((Settings.general().getEnovia() != null) && (Settings.general().getEnovia().getQuerySettings() != null))
				{
					querySettings = Settings.general().getEnovia().getQuerySettings();
				}
				else
				{
					querySettings = new Enovia.QuerySettings();
				}

				// get configured queryLimit or default
				if (querySettings != null)
				{
					queryLimit = querySettings.getQueryLimit();
				}

				// query Limit + 1 for propper identification of 'query limit exceeded' situation
				final Short queryLimitDisplay = (short) (queryLimit + 1);

				if (StringUtil.isNullOrEmpty(type))
				{
					type = enoviaDefaults.getDesignObjectType();
				}

				final String[] objectIds = connector.query(type, name, revision, vault, title, queryLimitDisplay, true);
				logger.debug("Enovia query successful; " + objectIds.length + " id's found");

				// query attributes of objects as a list
				if ((objectIds != null) && (objectIds.length > 0))
				{
					// show attributes of objects from query; type,name,rev
					boolean useQuerySettings = true;
					final List<String> attributes = new ArrayList<>();
					final List<String> displays = new ArrayList<>();
					attributes.add(enoviaDefaults.getDesignTypeAttributeName());
					displays.add(enoviaDefaults.getDesignTypeAttributeName());
					attributes.add(enoviaDefaults.getDesignNameAttributeName());
					displays.add(enoviaDefaults.getDesignNameAttributeName());
					attributes.add(enoviaDefaults.getDesignRevisionAttributeName());
					displays.add(enoviaDefaults.getDesignRevisionAttributeName());

					if (querySettings != null)
					{
						// get list of configured query attributes
						final Enovia.QuerySettings.QueryAttributes queryAttributes = querySettings.getQueryAttributes();

						// A missing or empty configured list switches to the default attributes
						// below.
						if ((queryAttributes == null) || (queryAttributes.getQueryAttribute().isEmpty()))
						{
							useQuerySettings = false;
						}

						if (useQuerySettings)
						{
							for (final Enovia.QuerySettings.QueryAttributes.QueryAttribute querySetting : queryAttributes.getQueryAttribute())
							{
								// Hidden attributes are skipped, and an entry with no display text
								// is shown under its attribute name.
								if (querySetting.isVisible())
								{
									String value = querySetting.getContent();
									final String display = querySetting.getDisplay();
									attributes.add(value);
									if (StringUtil.isNullOrEmpty(display))
									{
										displays.add(value);
									}
									else
									{
										displays.add(display);
									}
								}
							}
						}
					}

					// A size of 3 means only the fixed columns were added, which also covers a
					// configured list whose attributes are all invisible, so the defaults are
					// appended then too.
					if (!useQuerySettings || (attributes.size() <= 3))
					{
						// get default list
						final String[] queryAttribute = enoviaDefaults.getDesignDefaultObjectAttributes();
						for (int i = 0; i < queryAttribute.length; i++)
						{
							attributes.add(queryAttribute[i]);
							displays.add(queryAttribute[i]);
						}
					}

					final String[] attributeNames = attributes.toArray(new String[attributes.size()]);

					// temporary list, flattened array
					final List<String> attributeValues = new ArrayList<>();
					final int iCols = attributeNames.length;
					// numRows already limited to max one more than configured query limit
					int iRows = objectIds.length;
					// Drops the extra object requested only to detect the limit, so at most
					// queryLimit objects are fetched.
					if (objectIds.length > queryLimit)
					{
						iRows = queryLimit;
					}

					for (int i = 0; i < iRows; i++)
					{
						final IEnoviaObject obj = connector.getBusinessObject(objectIds[i], attributeNames);
						for (final String attributeName : attributeNames)
						{
							attributeValues.add(obj.getValue(attributeName));
						}
					}

					logger.debug("Enovia query results; numColumns=" + iCols + " numRows" + iRows);

					// store query result as attribute lists
					if ((iCols > 0) && (iRows > 0))
					{
						String[] tempValues;
						String[] values;

						tempValues = attributeValues.toArray(new String[iRows]);
						values = new String[iRows];
						int i = 0;
						for (i = 0; i < iCols; i++)
						{
							for (int j = 0; j < iRows; j++)
							{
								values[j] = tempValues[(j * iCols) + i];
							}
							// Each column is published under its display name, so displays and
							// attributeNames must stay index-aligned.
							response.addAttributeList(displays.get(i), values);
						}

						// The exceeded message is sent instead of the OK message, and the first
						// queryLimit rows are still returned.
						if (objectIds.length > queryLimit)
						{
							response.addMessage(Message.MSG_0101105_ENOVIA_QUERY_LIMIT_EXCEEDED);
						}
						else
						{
							response.addMessage(Message.MSG_0101104_ENOVIA_QUERY_OK);
						}
					}
					else
					{
						response.addMessage(Message.MSG_0101103_ENOVIA_QUERY_NO_RESULT);
					}
				}
				else
				{
					response.addMessage(Message.MSG_0101103_ENOVIA_QUERY_NO_RESULT);
				}
			}
			else
			{
				logger.info("3DEXPERIENCE login failed!");
			}
		}
		catch (final Exception e)
		{
			logger.warn("failed to execute", e);
		}
		finally
		{
			if (connector != null)
			{
				try
				{
					connector.close();
				}
				catch (final Exception e)
				{
					logger.error("connector.doDisconnect failed: " + e.getMessage(), e);
				}
			}
		}
	}

	public final String getCustomizationType()
	{
		return "Request_" + REQUEST_NAME;
	}

	public String getDescriptor()
	{
		return "DEFAULT_" + getCustomizationType();
	}

	@Override
	public String getRequestName()
	{
		return REQUEST_NAME;
	}
}
