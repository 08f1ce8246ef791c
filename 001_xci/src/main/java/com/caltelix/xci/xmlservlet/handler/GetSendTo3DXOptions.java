/*
 * Answers GetSendTo3DXOptions for the PDM object whose id arrives in the RevisionObid attribute.
 * It returns the revision rules, the variant rules of that object, and whether configuration
 * export from PDM is enabled. A PDM session is taken from the request first; without one, the
 * handler only adds the ERR_01035 error. With a session, the object is resolved, the rules are
 * read through PdmSystem and their names are written as Attribute elements, and the session is
 * logged out in a finally block. Any failure, including an id that does not resolve, produces the
 * same ERR_01035 error.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.Response;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Get options for send dialog
 *
 */
public class GetSendTo3DXOptions implements IXmlServletRequestHandler {

	private static final Logger LOG = LogManager.getLogger(GetSendTo3DXOptions.class);
	/**
	 * The name of the request
	 */
	private static final String REQUEST_NAME = "GetSendTo3DXOptions";
	/**
	 * The attribute TC_OBID that is evaluated.
	 */
	private static final String REVISION_OBID_ATTRIBUTE = "RevisionObid";
	/**
	 * The TC revision rules (PDM system properties)
	 */
	private static final String TC_REVISION_RULES = "RevisionRule";
	/**
	 * The TC variant rules (PDM system properties)
	 */
	private static final String TC_VARIANT_RULES = "Variant";

	@Override
	public void handle(Request request) throws XmlServletException {
		// A PdmException while getting the session is logged and treated like having no session,
		// so no logout is attempted in that case.
		IPdmLogoutSession pdmSession = null;
		try {
		    pdmSession = request.getSession();

		} catch (PdmException e) {
	          pdmSession = null;
	          LOG.error(e.getMessage());
		}

		final Response response = request.getResponse();
		if (pdmSession != null) {
			try {

            // read external id
             final String externalId = request.getAttribute(REVISION_OBID_ATTRIBUTE);

            // get TC revision
            final IPdmModelObject item = pdmSession.getModelObjectProxy(externalId);
            // A null proxy means the id did not resolve; the id is logged and the generic error is
            // added.
            if (item != null) {
               try {
                  // The default rule name is kept only to mark the matching entry in the revision
                  // rule list below.
                  final String defaultRule = PdmSystem.getInstance().getStructureResolutionService(pdmSession).getDefaultRevisionRule();
                  final IPdmModelObject [] revisionRules = 	PdmSystem.getInstance().getStructureResolutionService(pdmSession).getRevisionRules();
                  // Variant rules are looked up for this specific object, while revision rules
                  // come from the session's structure resolution service.
                  final IPdmModelObject [] variantRules = PdmSystem.getInstance().getVariantRules(pdmSession, item);

                  List<String> revisionRuleNames = new ArrayList<>();
                  if ((revisionRules != null) && (revisionRules.length > 0)) {
                     for (IPdmModelObject revisionRule : revisionRules) {
                        // Names keep the order in which the PDM system returns the rules; unlike
                        // the variant rule names, they are not sorted.
                        revisionRuleNames.add(PdmSystem.getInstance().getObjectNameValue(pdmSession, revisionRule));
                     }
                  }

                  final Document doc = response.getDocument();

                  // add revision rules
                  if (revisionRuleNames != null) {
                     // Produces an Attribute named RevisionRule with one Element per rule name; an
                     // empty rule list still yields the Attribute element, with no children.
                     Element attribute = doc.createElement("Attribute");
                     attribute.setAttribute("name", TC_REVISION_RULES);
                     for (String element : revisionRuleNames) {
                        Element value = doc.createElement("Element");
                        value.setAttribute("value", element);
                        // Only entries whose name equals the default rule name exactly get
                        // default=true; all others carry no default attribute.
                        if (element.equals(defaultRule)) {
                           value.setAttribute("default", "true");
                        }
                        attribute.appendChild(value);
                     }
                     response.getResponseElement().appendChild(attribute);
                  }

                  // add available variant rules of TC revision
                  List<String> variantRuleNames = new ArrayList<>();
                  if ((variantRules != null) && (variantRules.length > 0)) {
                     for (IPdmModelObject variantRule : variantRules) {
                    	 variantRuleNames.add(PdmSystem.getInstance().getObjectNameValue(pdmSession, variantRule));
                     }
                  }

                  if (variantRuleNames != null) {
                     // Variant names are sorted in natural String order before being written; for
                     // example, B, a, C becomes B, C, a, because uppercase letters sort before
                     // lowercase.
                     Collections.sort(variantRuleNames);
                     Element attribute = doc.createElement("Attribute");
                     attribute.setAttribute("name", TC_VARIANT_RULES);
                     for (String variantRule : variantRuleNames) {
                        Element element = doc.createElement("Element");
                        element.setAttribute("value", variantRule);
                        attribute.appendChild(element);
                     }
                     response.getResponseElement().appendChild(attribute);
                  }

                  // The flag is false when the features section or its ConfigurationExportFromPDM
                  // entry is absent; isEnabled is read only when both exist.
                  boolean isConfigurationExportFromPDMEnabled =
						(Settings.general().getFeatures() != null) &&
						(Settings.general().getFeatures().getConfigurationExportFromPDM() != null) &&
						Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled();

                  final Element displaySendPdmConfiguration = doc.createElement("ShowPdmSendConfigurationEnabled");
                  displaySendPdmConfiguration.setAttribute("value", Boolean.toString(isConfigurationExportFromPDMEnabled));
                  response.getResponseElement().appendChild(displaySendPdmConfiguration);

                  response.addMessage(Message.MSG_0101035_GET_SENDTO3DX_OPTIONS_OK);
               } catch (PdmException ex) {
                  LOG.warn("GetSendTo3DXOptions failed: " + ex.getMessage());
                  response.addError(Message.ERR_01035_GET_SENDTO3DX_OPTIONS_FAILED);
               }
            } else {
               LOG.warn("GetSendTo3DXOptions failed: TC object [" + externalId + "] not found");
               response.addError(Message.ERR_01035_GET_SENDTO3DX_OPTIONS_FAILED);
            }
			} catch (final Exception ea) {
				LOG.warn("GetSendTo3DXOptions failed: " + ea.getMessage());
				response.addError(Message.ERR_01035_GET_SENDTO3DX_OPTIONS_FAILED);
			} finally {
	            // close session
	            pdmSession.logout();  
			}
		} else {
			response.addError(Message.ERR_01035_GET_SENDTO3DX_OPTIONS_FAILED);
		}
	}

	public final String getCustomizationType() {
		return "Request_" + REQUEST_NAME;
	}

	public String getDescriptor() {
		// Yields DEFAULT_Request_GetSendTo3DXOptions.
		return "DEFAULT" + "_" + getCustomizationType();
	}

	@Override
	public String getRequestName() {
		return REQUEST_NAME;
	}
}
