// Stand-in for the Teamcenter client library type PropDescriptor, not the real library.
package com.teamcenter.services.loose.core._2011_06;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.Map;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2011_06.PropDescriptor, not the real
 * library: property descriptions of the in-memory Teamcenter, with the list of values a property has.
 */
public class PropDescriptor {
	public static class PropertyDesc2 {
		public String name;
		public ModelObject lov;
	}

	public static class PropDescOutput2 {
		public PropertyDesc2 propertyDesc;
	}

	public static class AttachedPropDescsResponse {
		public Map<String, PropDescOutput2[]> inputTypeNameToPropDescOutput;
		public ServiceData serviceData;
	}
}
