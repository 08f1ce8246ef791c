// Stand-in for the Teamcenter client library type DataManagement, not the real library.
package com.teamcenter.services.loose.core._2008_06;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2008_06.DataManagement, not the real
 * library: data of the data management service of the in-memory Teamcenter.
 */
public class DataManagement {
	/** Property values of an object to create, per value type. */
	public static class CreateInput {
		public String boName;
		public Map<String, String> stringProps = new HashMap<>();
		public Map<String, String[]> stringArrayProps = new HashMap<>();
		public Map<String, BigInteger> intProps = new HashMap<>();
		public Map<String, int[]> intArrayProps = new HashMap<>();
		public Map<String, Double> doubleProps = new HashMap<>();
		public Map<String, double[]> doubleArrayProps = new HashMap<>();
		public Map<String, Float> floatProps = new HashMap<>();
		public Map<String, float[]> floatArrayProps = new HashMap<>();
		public Map<String, Boolean> boolProps = new HashMap<>();
		public Map<String, boolean[]> boolArrayProps = new HashMap<>();
		public Map<String, Calendar> dateProps = new HashMap<>();
		public Map<String, Calendar[]> dateArrayProps = new HashMap<>();
		public Map<String, ModelObject> tagProps = new HashMap<>();
		public Map<String, ModelObject[]> tagArrayProps = new HashMap<>();
		/** Objects created with this one, e.g. "revision" for the revision of an item. */
		public Map<String, CreateInput[]> compoundCreateInput = new HashMap<>();
	}

	public static class CreateIn {
		public String clientId = "";
		public CreateInput data = new CreateInput();
	}

	public static class CreateOut {
		public String clientId;
		/** The created object first, then the objects created with it. */
		public ModelObject[] objects;
	}

	public static class CreateResponse {
		public CreateOut[] output;
		public ServiceData serviceData;
	}

	public static class DatasetProperties2 {
		public String clientId;
		public String type;
		public String name;
		public String description;
	}

	public static class DeepCopyData {
		public ModelObject otherSideObjectTag;
		public String relationTypeName;
		public int action;
		public boolean isTargetPrimary;
		public boolean isRequired;
		public boolean copyRelations;
	}

	public static class ReviseInfo {
		public String clientId;
		public ModelObject baseItemRevision;
		public String newRevId;
		public String name;
		public String description;
		public DeepCopyData[] deepCopyInfo;
	}

	public static class ReviseOutput {
		public ModelObject newItemRev;
	}

	public static class ReviseResponse2 {
		public Map<ModelObject, ReviseOutput> reviseOutputMap;
		public ServiceData serviceData;
	}
}
