/*
 * Answers GetQueryItemSettings with three parallel lists: the item types to query, the attribute
 * names shown for them, and the column labels for those attributes. Built-in defaults are chosen
 * by PDM system type (Teamcenter, Aras or CIMDB), and any other type keeps the defaults set first.
 * Revision query settings, when configured, then replace the type list and, separately, the name
 * and label lists together. Nothing in this method adds an error message, and exceptions are not
 * caught here.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.util.ArrayList;
import java.util.List;

public class GetQueryItemSettingsHandler implements IXmlServletRequestHandler {
	
	private static final String REQUEST_NAME = "GetQueryItemSettings";
	
	private static final String ITEM_TYPE_LIST_ATTRIBUTE = "ItemTypeList";
	
	private static final String ITEM_ATTRIBUTE_NAME_LIST_ATTRIBUTE = "ItemAttributeNameList";

	private static final String ITEM_ATTRIBUTE_DISPLAY_LIST_ATTRIBUTE = "ItemAttributeDisplayList";
	
	@Override
	public void handle(Request request) throws XmlServletException {
		// Names and labels are index-aligned, so label i describes attribute i; any change must
		// keep both arrays the same length.
		String [] ItemTypeList={"ItemRevision"};
		String [] ItemAttributeNameList={"item_id","item_revision_id"	,"object_name","object_desc"};
		String [] ItemAttributeDisplayList={"Item ID","Revision","Name","Description"};
		if(PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)){
			ItemTypeList = new String[]{"ItemRevision"};
			ItemAttributeNameList = new String[]{"item_id","item_revision_id"	,"object_name","object_desc"};
			ItemAttributeDisplayList = new String[]{"Item ID","Revision","Name","Description"};
		}else if(PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.ARAS)){
			ItemTypeList = new String[]{"Part"};
			ItemAttributeNameList = new String[]{"item_number", "major_rev","name","classification","state","generation"};
			ItemAttributeDisplayList= new String[]{"Part Number", "Revision","Name","Type","State","Generation"};
		}else if(PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.CIMDB)){
			ItemTypeList = new String[]{"part"};
			ItemAttributeNameList = new String[]{"teilenummer", "t_index", "eng_benennung", "benennung2", "bemerkung", "cdb_status_txt", "t_kategorie_name_en"};
			ItemAttributeDisplayList= new String[]{"Part No.","Revision","Name","Additional Name", "Remarks","State","Category"};
		}
		
		// check for overriding multiple item attributes via settings
		final Pdm.RevisionQuerySettings settings = (Settings.general().getPdm() != null) ? Settings.general().getPdm().getRevisionQuerySettings() : null;
		if (settings != null) {
			final Pdm.RevisionQuerySettings.RevisionTypes revisionTypes = settings.getRevisionTypes();
			if (revisionTypes != null) {
				List<String> revisionTypeList = revisionTypes.getRevisionType();
				// An empty type list in the settings is ignored rather than clearing the item
				// types.
				if (revisionTypeList != null && !revisionTypeList.isEmpty()) {
					ItemTypeList = revisionTypeList.toArray(new String[revisionTypeList.size()]);
				}
			}
			final Pdm.RevisionQuerySettings.RevisionAttributeNames revisionAttributes = settings.getRevisionAttributeNames();
			if (revisionAttributes != null) {
				final List<Pdm.RevisionQuerySettings.RevisionAttributeNames.RevisionAttributeName> revAttributeNameList = revisionAttributes.getRevisionAttributeName();
				// Attribute overrides replace names and labels together, which keeps the two lists
				// aligned.
				if (revAttributeNameList != null && !revAttributeNameList.isEmpty()) {
					List<String> revAttributeNames = new ArrayList<String>();
					List<String> revAttributeDisplays = new ArrayList<String>();
					
					for (final Pdm.RevisionQuerySettings.RevisionAttributeNames.RevisionAttributeName attr : revAttributeNameList) {
						String attrName = attr.getContent();
						String attrDisplay = attr.getDisplay();
						
						revAttributeNames.add(attrName);
						// A missing or empty display value falls back to the attribute name; for
						// example, an entry for object_name without a display is labelled
						// object_name.
						if (StringUtil.isNullOrEmpty(attrDisplay)) {
							revAttributeDisplays.add(attrName);
						} else {
							revAttributeDisplays.add(attrDisplay);
						}
					}
					ItemAttributeNameList = revAttributeNames.toArray(new String[revAttributeNames.size()]);
					ItemAttributeDisplayList = revAttributeDisplays.toArray(new String[revAttributeDisplays.size()]);
				}
			}
		}
		
		
		// Each array is written as a named attribute list of the response, in the order types,
		// names, labels.
		request.getResponse().addAttributeList(ITEM_TYPE_LIST_ATTRIBUTE, ItemTypeList);
		request.getResponse().addAttributeList(ITEM_ATTRIBUTE_NAME_LIST_ATTRIBUTE, ItemAttributeNameList);
		request.getResponse().addAttributeList(ITEM_ATTRIBUTE_DISPLAY_LIST_ATTRIBUTE, ItemAttributeDisplayList);
		request.getResponse().addMessage(Message.MSG_0101030_GET_QUERY_ITEM_SETTINGS_OK);
	}
	

	public final String getCustomizationType() {
		return "Request_" + REQUEST_NAME;
	}
	
	public String getDescriptor() {
		// Yields DEFAULT_Request_GetQueryItemSettings.
		return "DEFAULT" + "_" + getCustomizationType();
	}

	@Override
	public String getRequestName() {
		return REQUEST_NAME;
	}
}
