/*
 * Answers the IEnoviaDefaults contract with fixed values: object type names, single attribute
 * names and default attribute-name lists, some taken from TDXWsDefaults. No state is kept, so
 * every call stands alone and gives the same answer. The two put methods write into a caller's map
 * under the same keys that the single-name getters return. A map filled by them can therefore be
 * read back with those getters.
 */
package com.caltelix.xci.tdxws;

import com.caltelix.xci.interfaces.IEnoviaDefaults;

import java.util.Map;

public class EnoviaStaticRestDefaults implements IEnoviaDefaults {

	@Override
	public String getDesignObjectType() {
		return "VPMReference";
	}

	@Override
	public String[] getDesignDefaultObjectAttributes() {
		// Returns the TDXWsDefaults field's own array, not a copy. Methods that build a literal
		// array below give a new array on each call.
		return TDXWsDefaults.DESIGN_ATTRIBUTES;
	}

	@Override
	public String getRootFolderObjectType() {
		return "ENOFLD_FolderRootReference";
	}

	@Override
	public String getFolderObjectType() {
		return "ENOFLD_FolderReference";
	}

	@Override
	public String[] getFolderDefaultObjectAttributes() {
		return TDXWsDefaults.FOLDER_ATTRIBUTES;
	}

	@Override
	public String getRootBookmarkObjectType() {
		return "Workspace";
	}

	@Override
	public String getBookmarkObjectType() {
		return "Workspace Vault";
	}

	@Override
	public String[] getBookmarkDefaultObjectAttributes() {
		return TDXWsDefaults.BOOKMARK_ATTRIBUTES;
	}

	@Override
	public String getFolderConnectionObjectType() {
		return "ENOFLD_FolderConnection";
	}

	@Override
	public String[] getFolderConnectionDefaultObjectAttributes() {
		// The key here matches getDefaultDisplayPattern, so a folder connection's only default
		// attribute is the one used for display.
		return new String[] { "name" };
	}

	@Override
	public String getDocumentObjectType() {
		return "Document";
	}

	@Override
	public String[] getDocumentDefaultObjectAttributes() {
		// Same array as getDefaultDocumentAttributeNames, so document queries and default document
		// attributes always use one list.
		return TDXWsDefaults.NON_CAD_DOCUMENT_ATTRIBUTES;
	}

	@Override
	public String getDefaultDisplayPattern() {
		return "name";
	}

	@Override
	public String getDesignRepresentationObjectType() {
		return "3DShape";
	}

	@Override
	public String getDrawingObjectType() {
		return "Drawing";
	}

	@Override
	public String[] getDefaultDocumentAttributeNames() {
		return TDXWsDefaults.NON_CAD_DOCUMENT_ATTRIBUTES;
	}

	@Override
	public String getDocumentModifiedAttributeName() {
		return "modified";
	}

	@Override
	public String getDesignTypeAttributeName() {
		return "type";
	}

	@Override
	public String getDesignNameAttributeName() {
		return "name";
	}

	@Override
	public String getDesignRevisionAttributeName() {
		return "revision";
	}

	@Override
	public String getDocumentTitleAttributeName() {
		return "title";
	}

	@Override
	public String getDocumentMaturityAttributeName() {
		return "state";
	}

	@Override
	public void putIdAttributes(String enoviaType, String name, String version, Map<String, String> mapAttrs) {
		// Keys are the values of getDesignTypeAttributeName, getDesignNameAttributeName and
		// getDesignRevisionAttributeName. Map.put replaces any entry already under these keys.
		mapAttrs.put("type", enoviaType);
		mapAttrs.put("name", name);
		mapAttrs.put("revision", version);
	}

	@Override
	public void putDocumentAttributes(String dateModified, String maturity, String title,
			Map<String, String> mapAttrs) {
		// Keys match getDocumentModifiedAttributeName, getDocumentMaturityAttributeName and
		// getDocumentTitleAttributeName. Maturity is stored under "state", not a key named after
		// the parameter.
		mapAttrs.put("modified", dateModified);
		mapAttrs.put("state", maturity);
		mapAttrs.put("title", title);
	}

	@Override
	public String[] getDefaultModelAttributeNames() {
		// Seven names: the three id keys, the three document keys and "created". No put method
		// here fills "created".
		return new String[] { "type", "name", "revision", "created", "modified", "state", "title" };
	}

	@Override
	public String[] getDefaultModelVersionAttributeNames() {
		return new String[] { "type", "name", "revision", "created", "modified", "state", "title" };
	}

	@Override
	public String getModelObjectType() {
		return "Model";
	}

	@Override
	public String getModelVersionObjectType() {
		return "Products";
	}

	@Override
	public String[] getDefaultVariantAttributeNames() {
		return new String[] { "type", "name", "revision", "created", "modified", "state", "title" };
	}

	@Override
	public String[] getDefaultVariantValueAttributeNames() {
		return new String[] { "type", "name", "revision", "created", "modified", "state", "title" };
	}

	@Override
	public String[] getDefaultVariabilityGroupAttributeNames() {
		return new String[] { "type", "name", "revision", "created", "modified", "state", "title" };
	}

	@Override
	public String[] getDefaultVariabilityOptionAttributeNames() {
		return new String[] { "type", "name", "revision", "created", "modified", "state", "title" };
	}

	@Override
	public String getVariantType() {
		return "Variant";
	}

	@Override
	public String getVariantValueType() {
		return "Variant Value";
	}

	@Override
	public String getVariabilityGroupType() {
		return "Variability Group";
	}

	@Override
	public String getVariabilityOptionType() {
		return "Variability Option";
	}

	@Override
	public String[] getDefaultProductConfigurationAttributeNames() {
		return new String[] { "type", "name", "revision", "created", "modified", "state", "title" };
	}

	@Override
	public String[] getDefaultSelectedOptionRelAttributeNames() {
		// Unlike every other member, this one has no REST value and always throws an unchecked
		// exception. Any caller reaching it through this class fails at runtime.
		throw new RuntimeException("getDefaultSelectedOptionRelAttributeNames should not be called for Rest service");
	}

}
