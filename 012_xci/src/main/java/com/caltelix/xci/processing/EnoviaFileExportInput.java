/*
 * Holds parallel arrays for a file export request, grouped into representation, thumbnail, XCAD,
 * TDXML, print, document, message, instance-update and document-instance sets, where entries at
 * one index within a group appear to describe one object. Every array starts empty rather than
 * null, so lengths can be read unless a caller assigns null.
 */
package com.caltelix.xci.processing;

public class EnoviaFileExportInput {
	
	//***********  Representation
	
	public String[] repTypes = new String[]{};

	public String[] repNames = new String[]{};
	
	public String[] repRevs = new String[]{};

	public String[] repIds = new String[]{};
	
	/**
	 * The ignore-error arrays use boxed Boolean, so their elements can be null, unlike primitive
	 * boolean.
	 */
	public Boolean[] tnrIgnoreError = new Boolean[]{};
	
	//***********  Thumbnail
	
	public String[] tnTypes = new String[]{};

	public String[] tnNames = new String[]{};
	
	public String[] tnRevs = new String[]{};

	public String[] tnIds = new String[]{};
	
	/**
	 * Thumbnail size and format are kept as strings, one per thumbnail entry.
	 */
	public String[] tnTNSizes = new String[]{};

	public String[] tnTNFormats = new String[]{};
	
	public Boolean[] tnIgnoreError = new Boolean[]{};

	//***********  XCAD
	
	public String[] xcadTypes = new String[]{};

	public String[] xcadNames = new String[]{};
	
	public String[] xcadRevs = new String[]{};
	
	public String[] xcadIds = new String[]{};

	public String[] xcadExporters = new String[]{};

	public String[] xcadFormats = new String[]{};
	
	public Boolean[] xcadIgnoreError = new Boolean[]{};
	
	//***********  TDXML
	
	public String[] tdxmlTypes = new String[]{};

	public String[] tdxmlNames = new String[]{};
	
	public String[] tdxmlRevs = new String[]{};
	
	public String[] tdxmlIds = new String[]{};
	
	public Boolean[] tdxmlIgnoreError = new Boolean[]{};
	
	//***********  Print
	
	public String[] printTypes = new String[]{};

	public String[] printNames = new String[]{};
	
	public String[] printRevs = new String[]{};
	
	public String[] printIds = new String[]{};
	
	public Boolean[] printIgnoreError = new Boolean[]{};
	
	//***********  Document

	public String[] parentDocTypes = new String[]{};
	
	public String[] parentDocNames = new String[]{};
	
	public String[] parentDocRevs = new String[]{};
	
	public String[] parentDocIds = new String[]{};
	
	public String[] docTypes = new String[]{};

	public String[] docNames = new String[]{};
	
	public String[] docRevs = new String[]{};
	
	public String[] docIds = new String[]{};
	
	//***********  Information, Warnings, Errors
	
	public String[] infoTagName = new String[]{};

	public String[] infoTypes = new String[]{};

	public String[] infoNames = new String[]{};
	
	public String[] infoRevs = new String[]{};
	
	public String[] infoIds = new String[]{};
	
	//***********  Update Instance
	
	public String[] updateInstanceTypes = new String[]{};

	public String[] updateInstanceNames = new String[]{};
	
	public String[] updateInstanceRevs = new String[]{};
	
	public String[] updateInstanceIds = new String[]{};
	
	/**
	 * Entries are InstanceChildInfo objects; the class is a non-static inner class, so each one
	 * needs an enclosing instance, e.g. input.new InstanceChildInfo().
	 */
	public InstanceChildInfo[] updateInstanceInstances = new InstanceChildInfo[]{};
	
	//*********** Document Instances

	public String[] documentInstanceParentTypes = new String[]{};
	
	public String[] documentInstanceParentNames = new String[]{};
	
	public String[] documentInstanceParentRevs = new String[]{};

	public String[] documentInstanceChildTypes = new String[]{};
	
	public String[] documentInstanceChildNames = new String[]{};
	
	public String[] documentInstanceChildRevs = new String[]{};
	
	/**
	 * Holds ids and matrixes for instances together with the type, name and revision of their
	 * child objects, all as arrays that start empty.
	 */
	public class InstanceChildInfo{
		public String[] ids = new String[]{};
		public String[] matrixes = new String[]{};
		
		//*********** Related Instances Info: Child node

		public String[] childTypes = new String[]{};
		
		public String[] childNames = new String[]{};
		
		public String[] childRevs = new String[]{};
	}
}
