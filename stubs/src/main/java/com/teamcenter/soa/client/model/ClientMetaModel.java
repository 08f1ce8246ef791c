// Stand-in for the Teamcenter client library type ClientMetaModel, not the real library.
package com.teamcenter.soa.client.model;

import com.teamcenter.soa.client.Connection;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.client.model.ClientMetaModel,
 * not the real library: the types of the in-memory Teamcenter. The create descriptor of a type
 * (name ending in "CreI") describes the properties of that type.
 */
public class ClientMetaModel {
	/** The type of that name, null if the server has none. */
	public Type getType(String typeName, Connection connection) {
		TcServer server = TcServer.get();
		if (typeName != null && typeName.endsWith("CreI")) {
			Type base = server.type(typeName.substring(0, typeName.length() - "CreI".length()));
			return base == null ? null : new Type(typeName, base);
		}
		return server.type(typeName);
	}
}
