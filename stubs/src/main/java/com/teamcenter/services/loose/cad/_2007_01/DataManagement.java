// Stand-in for the Teamcenter client library type DataManagement, not the real library.
package com.teamcenter.services.loose.cad._2007_01;

import com.teamcenter.soa.client.model.ServiceData;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.cad._2007_01.DataManagement, not the real
 * library: result of creating or updating parts in the in-memory Teamcenter.
 */
public class DataManagement {
	public static class CreateOrUpdatePartsResponse {
		public ServiceData serviceData;
	}
}
