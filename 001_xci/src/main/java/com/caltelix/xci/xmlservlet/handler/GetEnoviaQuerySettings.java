/*
 * Handles GetEnoviaQuerySettings by copying the configured query settings into the response. These
 * are the default role and vault, the queryable type names with their display labels, and the
 * connector type in use. Type names and labels are built in step, with each label falling back to
 * its type name, so both lists match in length and order. The connector type comes from the admin
 * settings: TDX_WS_REST when the server is web-service-only, otherwise ENOVIA_MQL. A missing
 * Enovia section produces a not-configured message instead, and any exception is logged without
 * adding an error to the response.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.Connector;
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

public class GetEnoviaQuerySettings implements IXmlServletRequestHandler
{

	private static final Logger	logger								= LogManager.getLogger(GetEnoviaQuerySettings.class);

	private static final String	REQUEST_NAME						= "GetEnoviaQuerySettings";

	// results
	private static final String	ENOVIA_DEFAULT_ENOVIA_ROLE			= "DefaultEnoviaRole";
	private static final String	ENOVIA_DEFAULT_ENOVIA_VAULT			= "DefaultEnoviaVault";
	private static final String	ENOVIA_QUERY_TYPE_NAME_LIST			= "QueryTypeNameList";
	private static final String	ENOVIA_QUERY_TYPE_DISPLAY_LIST		= "QueryTypeDisplayList";
	private static final String	ENOVIA_CONNECTOR_TYPE				= "ConnectorType";

	/*-
	 * expected input attributes
	 *
	 <GetEnoviaQuerySettings version="1.0" response="RequestAnswer">
	 	<Data>
		</Data>
	 </GetEnoviaQuerySettings>
	 *
	 */

	@Override
	public void handle(final Request request) throws XmlServletException
	{
		// get response XML root elem.
		final Response response = request.getResponse();

		try
		{
			// Without an Enovia section only the not-configured message is returned; with one but
			// no query settings, a fresh QuerySettings object supplies the role, vault and types.
			if (Settings.general().getEnovia() != null)
			{
				Enovia.QuerySettings querySettings = null;
				if ((Settings.general().getEnovia() != null) && (Settings.general().getEnovia().getQuerySettings() != null))
				{
					querySettings = Settings.general().getEnovia().getQuerySettings();
				}
				else
				{
					querySettings = new Enovia.QuerySettings();
				}

				if (querySettings != null)
				{
					response.addAttribute(ENOVIA_DEFAULT_ENOVIA_ROLE, querySettings.getDefaultEnoviaRole());
					response.addAttribute(ENOVIA_DEFAULT_ENOVIA_VAULT, querySettings.getDefaultEnoviaVault());

					final List<String> ids = new ArrayList<>();
					final List<String> names = new ArrayList<>();

					// get list of configured query types
					final Enovia.QuerySettings.QueryTypes queryTypes = querySettings.getQueryTypes();

					// Entries keep their configured order; each adds its content to ids and adds
					// to names either its display text or, when that is empty, its content.
					if ((queryTypes != null) && (!queryTypes.getQueryType().isEmpty()))
					{
						for (final Enovia.QuerySettings.QueryTypes.QueryType queryType : queryTypes.getQueryType())
						{
							String value = queryType.getContent();
							final String display = queryType.getDisplay();
							ids.add(value);
							if (StringUtil.isNullOrEmpty(display))
							{
								names.add(value);
							}
							else
							{
								names.add(display);
							}
						}
					}

					// assign result
					if ((ids.size() > 0) && (names.size() > 0))
					{
						request.getResponse().addAttributeList(ENOVIA_QUERY_TYPE_NAME_LIST, ids.toArray(new String[ids.size()]));
						request.getResponse().addAttributeList(ENOVIA_QUERY_TYPE_DISPLAY_LIST, names.toArray(new String[names.size()]));
					}

					request.getResponse().addMessage(Message.MSG_0101100_GET_ENOVIA_QUERY_SETTINGS_OK);
				}
				else
				{
					logger.warn("Enovia login settings not configured!");
					request.getResponse().addMessage(Message.MSG_0101101_ENOVIA_QUERY_SETTINGS_NOT_CONFIGURED);
				}

				// The connector type is set for any configured Enovia section, whether or not
				// query settings were found in it.
				if (Settings.admin().getEnovia().getServer().isWebServiceOnly())
				{
					response.addAttribute(ENOVIA_CONNECTOR_TYPE, Connector.CONN_TYPE.TDX_WS_REST.toString());
				}
				else
				{
					response.addAttribute(ENOVIA_CONNECTOR_TYPE, Connector.CONN_TYPE.ENOVIA_MQL.toString());
				}
			}
			else
			{
				logger.error("Enovia settings not configured!");
				request.getResponse().addMessage(Message.MSG_0101101_ENOVIA_QUERY_SETTINGS_NOT_CONFIGURED);
			}
		}
		catch (final Exception e)
		{
			logger.warn("failed to execute", e);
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
