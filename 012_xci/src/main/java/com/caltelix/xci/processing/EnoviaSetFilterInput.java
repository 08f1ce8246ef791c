/*
 * Holds the filter tree written to input.xml: top-level named filters, each carrying id, type,
 * revision and instance-named children nested to any depth.
 */
package com.caltelix.xci.processing;

public class EnoviaSetFilterInput {
	public EnoviaFilter[] filters = new EnoviaFilter[0];
	
	public class EnoviaFilter extends EnoviaFilterObject {
		public String filterName;
	}

	public class EnoviaFilterChild extends EnoviaFilterObject {
		public String instanceName;
	}
	
	public class EnoviaFilterObject {
		public String id;
		public String type;
		public String revision;
		public EnoviaFilterChild[] children;
	}
}
