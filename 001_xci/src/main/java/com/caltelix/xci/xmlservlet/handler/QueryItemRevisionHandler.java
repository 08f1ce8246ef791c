/*
 * Answers a revision query by getting a PDM session from the request and asking the PDM system for
 * revisions that match an object type and parallel lists of attribute names and values, capped by
 * a configured maximum. Each hit becomes a TCO element under a QueryResult node, carrying type,
 * display string and uid. Its TCA children hold either the configured result attributes or,
 * failing that, every property with a non-empty value. Display names of every property touched are
 * gathered in one map and written afterwards as DN elements under DisplayNodes. A session that was
 * obtained is logged out in the finally block.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * this is the default QueryItemRevision behavior
 */
public class QueryItemRevisionHandler implements IXmlServletRequestHandler
{
    private static final Logger LOG = LogManager.getLogger(QueryItemRevisionHandler.class);

    private static final String REQUEST_NAME = "QueryItemRevision";

    private static final String OBJECT_TYPE_ATTRIBUTE = "ObjectType";
    private static final String ATTRIBUTE_NAMES_ATTRIBUTE = "AttributeNames";
    private static final String ATTRIBUTE_VALUES_ATTRIBUTE = "AttributeValues";

    @Override
    public void handle(Request request) throws XmlServletException
    {

        IPdmLogoutSession session = null;
        // If getSession throws, the exception is only logged and session is nulled, so this
        // failure is reported the same way as a missing session.
        try {
            session = request.getSession();
        } catch (PdmException e) {
            session = null;
            LOG.error(e.getMessage());
        }

        if (session == null) {
            // With no session no query runs and nothing is logged out; this error is the only
            // response content.
            request.getResponse().addError(Message.ERR_01031_QUERY_ITEM_REVISION_FAILED);
        } else {
            try {

                String objectType = request.getAttribute(OBJECT_TYPE_ATTRIBUTE);
                List<String> attributeNames = request.getAttributeList(ATTRIBUTE_NAMES_ATTRIBUTE);
                List<String> attributeValues = request.getAttributeList(ATTRIBUTE_VALUES_ATTRIBUTE);

                Pdm.RevisionQuerySettings revSetting = null;

                // Both the Pdm section and its RevisionQuerySettings are optional; missing either
                // leaves the default maximum and no configured result attributes.
                if (Settings.general().getPdm() != null) {
                    revSetting = Settings.general().getPdm().getRevisionQuerySettings();
                }

                int maxNumToReturn = Pdm.RevisionQuerySettings.DEFAULT_MAXRESULTTORETURN;
                if (revSetting != null) {
                    maxNumToReturn = revSetting.getMaxResultToReturn();
                }

                LOG.debug("maxNumToReturn [" + maxNumToReturn + "]");

                // Filled by the search call; each entry is forwarded as a plain response message
                // before any results are built.
                List<String> errorMessages = new ArrayList<String>();

                IPdmModelObject[] results = PdmSystem.getInstance().findPartRevisionByAttributes(session, objectType,
                        attributeNames, attributeValues, errorMessages, maxNumToReturn);

                for (String errorMessage : errorMessages) {
                    request.getResponse().addMessage(errorMessage);
                }

                // A null result array skips both QueryResult and DisplayNodes, yet the success
                // message below is still added.
                if (results != null) {
                    Document doc = request.getResponse().getDocument();
                    Element queryResultElement = doc.createElement("QueryResult");
                    Node responseElement = request.getResponse().getResponseElement();
                    responseElement.appendChild(queryResultElement);

                    // returned Element must be TCO
                    List<String> useProperties = null;
                    // useProperties stays null unless ResultAttributeNames is configured, and null
                    // means every property of each object is emitted.
                    if (revSetting != null) {
                        Pdm.RevisionQuerySettings.ResultAttributeNames attNames = revSetting.getResultAttributeNames();
                        if (attNames != null) {
                            useProperties = attNames.getResultAttributeName();
                        }
                    }

                    // Keyed by property name, so later puts overwrite earlier ones: across several
                    // results each key keeps the display name from the last object processed, and
                    // DisplayNodes gets one DN per distinct key.
                    Map<String, String> allNeededPropertiyDisplayNames = new HashMap<String, String>();

                    for (IPdmModelObject modelObject : results) {
                        // Null entries in the result array are skipped without any message.
                        if (modelObject != null) {
                            String colVal = PdmSystem.getInstance().getObjectStringValue(session, modelObject);

                            Element tcoElement = doc.createElement("TCO");
                            tcoElement.setAttribute("t", modelObject.getType());
                            tcoElement.setAttribute("n", colVal);
                            tcoElement.setAttribute("o", modelObject.getUid());

                            String objectStringDisplayName = PdmSystem.getInstance().getObjectStringName(session, modelObject);
                            // object_string and object_type are added for every non-null object,
                            // so they always reach DisplayNodes unless their display name is null.
                            allNeededPropertiyDisplayNames.put("object_string",
                                    objectStringDisplayName);

                            String objectTypeDisplayName = PdmSystem.getInstance().getObjectTypeName(session, modelObject);
                            allNeededPropertiyDisplayNames.put("object_type", objectTypeDisplayName);

                            // early error handling where a defined
                            // property is not available in the system
                            if (useProperties != null) {

                                // fail early when one of the defined
                                // properties does not exist
                                for (String propertyName : useProperties) {
                                    // Each configured property is probed once per object. Because
                                    // useProperties is declared outside the result loop, the first
                                    // failure nulls it for this and every later object, and from
                                    // then on all properties are emitted.
                                    try {
                                        PdmSystem.getInstance().getPropertyDisplayableValue(session, modelObject, propertyName);
                                    } catch (Exception e) {
                                        LOG.warn("getPropertyDisplayableValue failed: " + e.getMessage());
                                        LOG.warn("check settings for <ResultAttributeNames> " + useProperties.toString());
                                        useProperties = null;
                                        break;
                                    }
                                }
                            }

                            if (useProperties != null) {
                                for (String propertyName : useProperties) {
                                    // In this branch a TCA is written even for an empty value,
                                    // unlike the all-properties branch below.
                                    String displayableValue = PdmSystem.getInstance().getPropertyDisplayableValue(session,
                                            modelObject, propertyName);

                                    String displayableName = PdmSystem.getInstance().getPropertyDisplayableName(session, modelObject,
                                            propertyName);
                                    allNeededPropertiyDisplayNames.put(propertyName, displayableName);

                                    if (useProperties.contains(propertyName)) {
                                        Element tcaElement = doc.createElement("TCA");
                                        tcaElement.setAttribute("n", propertyName);
                                        tcaElement.setTextContent(displayableValue);
                                        tcoElement.appendChild(tcaElement);
                                    }
                                }
                            }

                            // reaching here means we have to add all
                            // properties to the response for this object
                            if (useProperties == null) {
                                // A null name array leaves the TCO with no TCA children.
                                String[] allPropertyNames = PdmSystem.getInstance().getAllPropertyNames(session, modelObject);

                                if (allPropertyNames != null) {
                                    for (String propertyName : allPropertyNames) {
                                        String displayableValue = PdmSystem.getInstance().getPropertyDisplayableValue(session,
                                                modelObject, propertyName);

                                        String displayableName = PdmSystem.getInstance().getPropertyDisplayableName(session,
                                                modelObject, propertyName);
                                        allNeededPropertiyDisplayNames.put(propertyName, displayableName);

                                        // Null or empty values get no TCA, though their display
                                        // name is still recorded above.
                                        if (!StringUtil.isNullOrEmpty(displayableValue)) {
                                            Element tcaElement = doc.createElement("TCA");
                                            tcaElement.setAttribute("n", propertyName);
                                            tcaElement.setTextContent(displayableValue);
                                            tcoElement.appendChild(tcaElement);
                                        }
                                    }
                                }
                            }
                            // The TCO is appended only after all its TCA children are built.
                            queryResultElement.appendChild(tcoElement);

                            LOG.debug("Added TCO [" + colVal + "][" + objectType + "]");
                        }
                    }

                    // building DisplayNodes with DN Elements
                    Element displayNodesElement = doc.createElement("DisplayNodes");
                    // DisplayNodes becomes a sibling of QueryResult on the response element,
                    // appended after it.
                    responseElement.appendChild(displayNodesElement);

                    Set<String> displayKeys = allNeededPropertiyDisplayNames.keySet();

                    // HashMap key order is unspecified, so DN order is not defined; entries with a
                    // null key or null display name are skipped.
                    for (String displayKey : displayKeys) {
                        if (displayKey != null) {
                            String dispDisplayName = allNeededPropertiyDisplayNames.get(displayKey);

                            if (dispDisplayName != null) {
                                Element dnElement = doc.createElement("DN");
                                dnElement.setAttribute("n", displayKey);
                                dnElement.setTextContent(dispDisplayName);
                                displayNodesElement.appendChild(dnElement);
                            }
                        }
                    }
                }

                // Success is reported even when the search returned messages in errorMessages.
                request.getResponse().addMessage(Message.MSG_0101031_QUERY_ITEM_REVISION_OK);

            } catch (PdmException ex) {
                // Only PdmException is mapped to the error message; other exceptions leave handle,
                // though the finally block still logs out.
                LOG.warn("QueryItemRevisionHandler failed: " + ex.getMessage());
                request.getResponse().addError(Message.ERR_01031_QUERY_ITEM_REVISION_FAILED);
            } finally {
                // Runs on success and on any exception once a session exists.
                session.logout();
            }
        }
    }

    /**
     * Yields "Request_QueryItemRevision"; getDescriptor prefixes this with "DEFAULT_".
     */
    public final String getCustomizationType() {
        return "Request_" + REQUEST_NAME;
    }

    public String getDescriptor() {
        return "DEFAULT_" + getCustomizationType();
    }

    @Override
    public String getRequestName()
    {

        return REQUEST_NAME;
    }
}
