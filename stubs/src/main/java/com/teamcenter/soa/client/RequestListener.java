// Stand-in for the Teamcenter client library type RequestListener, not the real library.
package com.teamcenter.soa.client;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.client.RequestListener, not
 * the real library: told when a call to the in-memory Teamcenter starts and ends.
 */
public interface RequestListener {
	/** One call: its request id, the service and the operation. */
	public static class Info {
		public final String id;
		public final String service;
		public final String operation;

		public Info(String id, String service, String operation) {
			this.id = id;
			this.service = service;
			this.operation = operation;
		}
	}

	void serviceRequest(Info info);

	void serviceResponse(Info info);
}
