package com.caltelix.xci.pdm;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

public class WhereUsedOutput {

	/**
	 * Inner non-static class, so each instance needs an enclosing WhereUsedOutput.
	 */
	public class WhereUsedParentInfo {
		/** The level of this parent down to the highest level parent. */
		public int level;
		
		/** Parent item revision of the input object. */
		public IPdmModelObject parentItemRev;
		
		@Override
		public String toString() {
			return "[level]" + level + " -- " + parentItemRev; 
		}
	}
	
	/** The input object. */
	public IPdmModelObject inputObject;
	
	/** Parent information of the input object. */
	public WhereUsedParentInfo[] info;
	
	@Override
	public String toString() {
		// Falls back to the default identity string when there is no input object.
		if (inputObject != null) {
			return "[inputObject]" + inputObject.toString();
		}
		return super.toString();
	}
}
