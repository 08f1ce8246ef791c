// Stand-in for the Teamcenter client library type EnvelopeService, not the real library.
package com.teamcenter.services.loose.core;

import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.ArrayList;
import java.util.List;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core.EnvelopeService, not the real
 * library: sends envelopes of the in-memory Teamcenter: each receiver keeps a copy in its mailbox, the envelope is deleted.
 */
public class EnvelopeService {
	private final Connection connection;

	private EnvelopeService(Connection connection) {
		this.connection = connection;
	}

	public static EnvelopeService getService(Connection connection) {
		return new EnvelopeService(connection);
	}

	@SuppressWarnings("unchecked")
	public ServiceData sendAndDeleteEnvelopes(ModelObject[] envelopes) {
		return connection.call("Core-2007-01-Envelope", "sendAndDeleteEnvelopes", () -> {
			ServiceData sd = new ServiceData();
			for (ModelObject env : envelopes) {
				Object receivers = env.getStored("listOfReceivers");
				for (ModelObject user : receivers instanceof List ? (List<ModelObject>) receivers : new ArrayList<ModelObject>()) {
					List<String> mailbox = user.getStored("mailbox") instanceof List ? new ArrayList<>((List<String>) user.getStored("mailbox"))
							: new ArrayList<>();
					// The mailbox here is a list of "name: desc" strings; Teamcenter instead
					// delivers mail to each receiver's mailbox folder.
					mailbox.add(env.getValue("object_name") + ": " + env.getValue("object_desc"));
					user.setValue("mailbox", mailbox);
					sd.addUpdated(user);
				}
				TcServer.get().delete(env);
				sd.addDeleted(env.getUid());
			}
			return sd;
		});
	}
}
