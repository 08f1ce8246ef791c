// Stand-in for the Teamcenter client library type PartialErrorListener, not the real library.
package com.teamcenter.soa.client.model;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.soa.client.model.PartialErrorListener, not the real library: told of the
 * partial errors of each call to the in-memory Teamcenter.
 */
public interface PartialErrorListener {
	void handlePartialError(ErrorStack[] stacks);
}
