/*
 * Plain mutable holder: one fastener instance reference plus a list of stacking references, which
 * starts empty rather than null.
 */
package com.caltelix.xci.commons;

import java.util.ArrayList;
import java.util.List;

public class FastenerDefinition {
	public static class InstRef {
		public String parentId;
		public String parentRevision;
		public String instId;
	}

	public InstRef fastenerInst;
	public List<InstRef> stackings = new ArrayList<FastenerDefinition.InstRef>();
}
