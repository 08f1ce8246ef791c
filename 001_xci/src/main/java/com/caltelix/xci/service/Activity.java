/*
 * Gives each activity a fixed integer code and a job flag, and turns codes back into constants
 * through valueOf(int).
 */
package com.caltelix.xci.service;

/**
 * Codes are written in decimal or hexadecimal; valueOf(int) returns the first constant in
 * declaration order whose code matches, so a constant whose code repeats an earlier one is never
 * returned by it.
 */
public enum Activity {
	
	/**
	 * UNKNOWN is also the fallback of valueOf(int) for codes that match no constant, so a result
	 * of UNKNOWN does not show whether 255 itself was passed.
	 */
	UNKNOWN(255),
	TRANSFER_3DX_TO_PDM(4216, true),
	TRANSFER_PDM_TO_3DX(4217, true),
	TRANSFER_FOLDER_TO_PDM(4218, true),
	TRANSFER_FOLDER_TO_3DX(4219, true),
	TRANSFER_CONFIGURATION_MODEL_TO_PDM(4220, true),
	TRANSFER_CONFIGURATION_TO_3DX(4221, true),
	TRANSFER_ATTACHED_CONFIGURATION_TO_3DX(4222, true),
	TRANSFER_SINGLE_CONFIGURATION_TO_3DX(4223, true),
	TRANSFER_LIST_TO_PDM(4224, true),
	TRANSFER_LIST_TO_3DX(4225, true),
	TRANSFER_LOC(4226),
	SEND_PRODUCT_MIRROR(0x1880),
	DIRECT_IMPORT_PRODUCTSTRUCTURE(6288),
	IMPORT_PRODUCTSTRUCTURE_TDX(6304),
	SEND_PRODUCT_STRUCTUREFILTER(0x1900),
	IMPORT_OCCURRENCE_CCONFIGURATION_TDX(0x19a0),
	
	PDM_EXPORT(0x2180),
	PDM_DOWNLOAD(0x2280),
	FILE_CONVERSION(0x2380),
	
	CONVERT_METADATA(0x3140),
	IMPORT_PREPARE(0x3100),
	PROCESS_COEXISTENCE_XPDMXML(0x3120),
	PREPROCESS_PREPARE(0x3040),
	PREPROCESS_DO(0x3080),
	PREPROCESS_FINISH(0x30b0),
	POSTPROCESS_PREPARE(0x3240),
	POSTPROCESS_DO(0x3280),
	POSTPROCESS_FINISH(0x32b0),
	CONVERT_PREPARE(0x3340),
	CONVERT_DO(0x3380),
	CONVERT_FINISH(0x33b0),
	CONVERT_PDM_3DX(0x4080),
	CONVERT_3DX_PDM(0x5080),
	GET_CAD_OBJECT(0x6080),
	IMPORT_PDM(0x7080),
	IMPORT_FOLDER_TO_PDM(0x7085),
	UPDATE_IN_3DX(0x7090),
	REVISE_IN_3DX(0x7095),
	STRUCTURE_COMPARE_PDM(0x70a0),
	STRUCTURE_COMPARE_PDM_JOB(0x70a1, true),
	STRUCTURE_COMPARE_3DX(0x70a5),
	STRUCTURE_COMPARE_3DX_JOB(0x70a6, true),
	POSTPROCESS(0x7180),
	CHANGE_LOC(0x8080),
	CLEANUP(0x9080),
		
	TRANSFER_DESIGN_3DX_TO_PDM(0x10480),
	EXPORT_DESIGN_FROM_3DX(0x10580),
	EXPORT_DESIGN_FROM_3DX_WEB(0x10582),
	EXPORT_XPDM_FROM_3DX(0x10590),
	
	XPDM_MAPPING_SERVICE(0x105a0),
	EXPORT_STEPX_FROM_3DX(0x105b0),
    EXPORT_CONFIGURATION_FROM_3DX(0x105c0),
    IMPORT_CONFIGURATION_TO_PDM(0x105d0),
    EXPORT_CONFIGURATION_FROM_PDM(0x105e0),
    EXPORT_CONFIGURATION_OBJECT_FROM_PDM(0x105e2),
    IMPORT_CONFIGURATION_TO_3DX(0x105f0),
	IMPORT_CONFIGURATION_OBJECT_TO_3DX(0x105f2),
    PARALLEL_TRANSFER_TO_3DX(0x10600),
    PARALLEL_TRANSFER_TO_PDM(0x10601),
    
    NX_PREPROCESS(0x10602),
    NX_POWERBY_VISU_GEN(0x10603),
    			
	SKIPABLE(0xffffff), // special value for skippable activities
    UNDEFINED(-1)
    ;

    //---------------------------------------------------------------------------   
    // Class data   
    //---------------------------------------------------------------------------   
    // An array of all the enumeration values   
    //---------------------------------------------------------------------------   
    private static final Activity[] VALUES = values();   
   
    //---------------------------------------------------------------------------   
    // Instance data   
    //---------------------------------------------------------------------------   
    // The enum's value   
    //---------------------------------------------------------------------------   
    private int value;   
    //---------------------------------------------------------------------------
    private boolean isJobActivity;
   
    //---------------------------------------------------------------------------   
    // Constructor   
    //---------------------------------------------------------------------------   
    private Activity(int value)   
    {   
        // The one-argument constructor marks the constant as not a job activity.
        this.value	= value;   
        isJobActivity = false;
    }   

    private Activity(int value, boolean isJob)   
    {   
        this.value	= value;   
        isJobActivity = isJob;
    }   

   
    //---------------------------------------------------------------------------   
 // Returns the value   
    //---------------------------------------------------------------------------   
    public int getValue()   
    {   
        return value;   
    }   

    /**
     * True only for constants declared with a second argument of true, such as the transfer and
     * structure-compare job activities.
     */
    public boolean isJobActivity()
    {
    	return isJobActivity;
    }
    
	/**
	 * Overloads the generated valueOf(String) and scans the cached VALUES array, since values()
	 * builds a new array on each call. Example: valueOf(0x8080) returns CHANGE_LOC, valueOf(-1)
	 * returns UNDEFINED, and valueOf(0) matches nothing and returns UNKNOWN.
	 */
	public static Activity valueOf(int val) {  
		 for(Activity a : VALUES){   
	          if(a.getValue() == val)   
	             return a;   
		 }   
		 // if not found --> return unknown 
		 return UNKNOWN;     
	}	 
}
