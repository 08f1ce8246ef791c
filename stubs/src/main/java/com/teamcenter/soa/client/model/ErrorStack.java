// Stand-in for the Teamcenter client library type ErrorStack, not the real library.
package com.teamcenter.soa.client.model;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.client.model.ErrorStack, not
 * the real library: the errors of one failed input of a call to the in-memory Teamcenter, tied to
 * the object, client id or input index it concerns.
 */
public class ErrorStack {
	private final ModelObject associatedObject;
	private final String clientId;
	private final int clientIndex;
	private final ErrorValue[] values;

	public ErrorStack(ModelObject associatedObject, String clientId, int clientIndex, ErrorValue... values) {
		this.associatedObject = associatedObject;
		this.clientId = clientId;
		this.clientIndex = clientIndex;
		this.values = values;
	}

	public boolean hasAssociatedObject() {
		return associatedObject != null;
	}

	public ModelObject getAssociatedObject() {
		return associatedObject;
	}

	public boolean hasClientId() {
		return clientId != null;
	}

	public String getClientId() {
		return clientId;
	}

	public boolean hasClientIndex() {
		return clientIndex >= 0;
	}

	public int getClientIndex() {
		return clientIndex;
	}

	public ErrorValue[] getErrorValues() {
		return values;
	}

	public int[] getCodes() {
		int[] codes = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			codes[i] = values[i].getCode();
		}
		return codes;
	}

	public String[] getMessages() {
		String[] messages = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			messages[i] = values[i].getMessage();
		}
		return messages;
	}
}
