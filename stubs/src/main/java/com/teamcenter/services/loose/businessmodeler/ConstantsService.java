// Stand-in for the Teamcenter client library type ConstantsService, not the real library.
package com.teamcenter.services.loose.businessmodeler;

import com.teamcenter.services.loose.businessmodeler._2007_06.Constants.TypeConstantKey;
import com.teamcenter.services.loose.businessmodeler._2007_06.Constants.TypeConstantValue;
import com.teamcenter.services.loose.businessmodeler._2007_06.Constants.TypeConstantValueResponse;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ErrorValue;
import com.teamcenter.soa.client.model.ServiceData;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.businessmodeler.ConstantsService, not the real library: the type
 * constants of the in-memory Teamcenter: "ItemRevision" names the revision type of an item type
 * (type name + "Revision"), "CreateInput" the create descriptor of a type (type name + "CreI").
 */
public class ConstantsService {
	private final Connection connection;

	private ConstantsService(Connection connection) {
		this.connection = connection;
	}

	public static ConstantsService getService(Connection connection) {
		return new ConstantsService(connection);
	}

	public TypeConstantValueResponse getTypeConstantValues(TypeConstantKey[] keys) {
		return connection.call("BusinessModeler-2007-06-Constants", "getTypeConstantValues", () -> {
			TypeConstantValueResponse r = new TypeConstantValueResponse();
			r.serviceData = new ServiceData();
			r.constantValues = new TypeConstantValue[keys.length];
			for (int i = 0; i < keys.length; i++) {
				TypeConstantKey k = keys[i];
				var type = TcServer.get().type(k.typeName);
				String value = null;
				if (type != null && "ItemRevision".equals(k.constantName) && type.isInstanceOf("Item")) {
					value = k.typeName + "Revision";
					TcServer.get().type(value, "ItemRevision");
				} else if (type != null && "CreateInput".equals(k.constantName)) {
					value = k.typeName + "CreI";
				}
				if (value == null) {
					r.serviceData.addError(new ErrorStack(null, k.typeName, i,
							new ErrorValue(39014, 3, "No constant " + k.constantName + " for type " + k.typeName + ".")));
					continue;
				}
				r.constantValues[i] = new TypeConstantValue();
				r.constantValues[i].key = k;
				r.constantValues[i].value = value;
			}
			return r;
		});
	}
}
