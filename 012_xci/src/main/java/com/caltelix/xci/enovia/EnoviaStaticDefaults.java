/*
 * Supplies fixed Enovia type names, attribute selectors and attribute keys through the
 * IEnoviaDefaults interface, and holds no state of its own. Some attribute lists come from shared
 * EnoviaDefaults arrays, while others are built anew on each call. The put methods fill a caller's
 * map under the keys that the matching get...AttributeName methods return, so values written by
 * one can be read back through the other.
 */
package com.caltelix.xci.enovia;

import com.caltelix.xci.interfaces.IEnoviaDefaults;

import java.util.Map;

/**
 * Default Enovia values 
 */
public class EnoviaStaticDefaults implements IEnoviaDefaults {

	@Override
	public String getDesignObjectType() {
		return "VPMReference";
	}

	/**
	 * Returns the EnoviaDefaults array itself, so every caller gets the same object and a change
	 * to its elements would be seen by all later callers; the folder, bookmark and document lists
	 * behave the same way.
	 */
	@Override
	public String[] getDesignDefaultObjectAttributes() {
		return EnoviaDefaults.DEFAULT_OBJECT_ATTRIBUTES;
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
		return EnoviaDefaults.DEFAULT_FOLDER_ATTRIBUTES;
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
		return EnoviaDefaults.DEFAULT_BOOKMARK_ATTRIBUTES;
	}	
	
	@Override
	public String getFolderConnectionObjectType() {
		return "ENOFLD_FolderConnection";
	}

	/**
	 * Builds a new one-element array on each call, unlike the lists taken from EnoviaDefaults.
	 */
	@Override
	public String[] getFolderConnectionDefaultObjectAttributes() {
		return new String[] {
				"attribute[PLMEntity.PLM_ExternalID]"
		};
	}
	
	@Override
	public String getDocumentObjectType() {
		return "Document";
	}

	@Override
	public String[] getDocumentDefaultObjectAttributes() {
		return EnoviaDefaults.DEFAULT_DOCUMENT_ATTRIBUTES;
	}
	
	/**
	 * The braces wrap the same external-ID selector that getDesignNameAttributeName returns.
	 */
	@Override
	public String getDefaultDisplayPattern() {
		return "{attribute[PLMEntity.PLM_ExternalID]}";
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
		return new String[] {"type",
				             "name",
				             "revision",
				             "modified",
				             "current",
				             "Title",
				             "versionid",
				             "revindex"};
	}
	
	/**
	 * Same selectors as the model version list below; both end with the Marketing Name attribute,
	 * where the variant lists use Display Name.
	 */
	@Override
	public String[] getDefaultModelAttributeNames() {
		return new String[] {"type",
							 "name",
							 "revision",
							 "originated",
							 "modified",
							 "current",
							 "attribute[Marketing Name]" };
	}
	
	@Override
	public String[] getDefaultModelVersionAttributeNames() {
		return new String[] {"type",
				             "name",
				             "revision",
				             "originated",
				             "modified",
				             "current",
				             "attribute[Marketing Name]" };
	}
	
	/**
	 * Writes four entries into the caller's map, replacing any earlier values for those keys; the
	 * id goes under both name and the PLM_ExternalID attribute. For type VPMReference, id A1 and
	 * majorRevision B, the map gains type=VPMReference, name=A1,
	 * attribute[PLMEntity.PLM_ExternalID]=A1 and majorrevision=B. A null map throws
	 * NullPointerException.
	 */
	@Override
	public void putIdAttributes(String type, String id, String majorRevision, Map<String,String> attributes) {
    	attributes.put("type", type);
    	attributes.put("name", id);
    	attributes.put("attribute[PLMEntity.PLM_ExternalID]", id);
    	attributes.put("majorrevision", majorRevision);
    }

	/**
	 * Writes the three document values under modified, current and Title, the keys returned by the
	 * three getDocument...AttributeName methods below, so readers can look them up by those names.
	 */
	@Override
	public void putDocumentAttributes(String modified, String maturityState, String title, Map<String,String> attributes) {
		attributes.put("modified", modified);
		attributes.put("current", maturityState);
		attributes.put("Title", title);
	}
	
    @Override
    public String getDocumentModifiedAttributeName() {
    	return "modified";
    }

    @Override
    public String getDocumentTitleAttributeName() {
    	return "Title";
    }

    @Override
    public String getDocumentMaturityAttributeName() {
    	return "current";
    }
    
    @Override
    public String getDesignTypeAttributeName() {
    	return "type";
    }
    
    /**
     * The design name is read from the external-ID attribute rather than from name, and
     * putIdAttributes fills both with the same id.
     */
    @Override
    public String getDesignNameAttributeName() {
    	return "attribute[PLMEntity.PLM_ExternalID]";
    }

    /**
     * majorrevision is the key that putIdAttributes writes the revision under.
     */
    @Override
    public String getDesignRevisionAttributeName() {
    	return "majorrevision";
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
		return new String[] {"type",
				             "name",
				             "revision",
				             "originated",
				             "modified",
				             "current",
				             "attribute[Display Name]" };
	}

	@Override
	public String[] getDefaultVariantValueAttributeNames() {
		return new String[] {"type",
				             "name",
				             "revision",
				             "originated",
				             "modified",
				             "current",
				             "attribute[Display Name]" };
	}

	@Override
	public String[] getDefaultVariabilityGroupAttributeNames() {
		return new String[] {"type",
				             "name",
				             "revision",
				             "originated",
				             "modified",
				             "current",
				             "attribute[Display Name]" };
	}

	@Override
	public String[] getDefaultVariabilityOptionAttributeNames() {
		return new String[] {"type",
				             "name",
				             "revision",
				             "originated",
				             "modified",
				             "current",
				             "attribute[Display Name]" };
	}

	/**
	 * Extends the model selector list by one entry that reads physicalid over from[Selected
	 * Options].
	 */
	@Override
	public String[] getDefaultProductConfigurationAttributeNames() {
		return new String[] {"type",
				             "name",
				             "revision",
				             "originated",
				             "modified",
				             "current",
				             "attribute[Marketing Name]",
				             "from[Selected Options].physicalid" };
	}

	@Override
	public String[] getDefaultSelectedOptionRelAttributeNames() {
		return new String[] { "torel.to.id",
				              "torel.to.type",
				              "torel.to.name",
				              "torel.from.id" };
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

}
