// Stand-in for the Teamcenter client library type PropDescriptorService, not the real library.
package com.teamcenter.services.loose.core;

import com.teamcenter.services.loose.core._2007_06.PropDescriptor.PropDescInfo;
import com.teamcenter.services.loose.core._2011_06.PropDescriptor.AttachedPropDescsResponse;
import com.teamcenter.services.loose.core._2011_06.PropDescriptor.PropDescOutput2;
import com.teamcenter.services.loose.core._2011_06.PropDescriptor.PropertyDesc2;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.LinkedHashMap;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core.PropDescriptorService, not the real
 * library: the descriptions of properties of the in-memory Teamcenter, with the list of values attached to a property.
 */
public class PropDescriptorService {
	private final Connection connection;

	private PropDescriptorService(Connection connection) {
		this.connection = connection;
	}

	public static PropDescriptorService getService(Connection connection) {
		return new PropDescriptorService(connection);
	}

	public AttachedPropDescsResponse getAttachedPropDescs2(PropDescInfo[] infos) {
		return connection.call("Core-2011-06-PropDescriptor", "getAttachedPropDescs2", () -> {
			AttachedPropDescsResponse r = new AttachedPropDescsResponse();
			r.serviceData = new ServiceData();
			r.inputTypeNameToPropDescOutput = new LinkedHashMap<>();
			for (PropDescInfo info : infos) {
				PropDescOutput2[] out = new PropDescOutput2[info.propNames.length];
				for (int i = 0; i < out.length; i++) {
					out[i] = new PropDescOutput2();
					out[i].propertyDesc = new PropertyDesc2();
					out[i].propertyDesc.name = info.propNames[i];
					out[i].propertyDesc.lov = TcServer.get().lovOf(info.typeName, info.propNames[i]);
				}
				r.inputTypeNameToPropDescOutput.put(info.typeName, out);
			}
			return r;
		});
	}
}
