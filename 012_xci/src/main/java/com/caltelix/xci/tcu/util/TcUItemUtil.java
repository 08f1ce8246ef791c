/*
 * Builds and sends Teamcenter DataManagement service requests that create an item together with
 * its first revision, generate a new revision id, and revise an item or item revision. createItem
 * logs its arguments and delegates to createItemInternal. createItemInternal fills a compound
 * CreateInput for the item, nests a revision CreateInput under the "revision" key, and has
 * addCustomPropsToCreateInput add the extra properties. That helper keeps only the names in the
 * type's create descriptor and converts their string values according to the Teamcenter property
 * value type. Every method brackets its work with Tasklogger start and end calls in a finally
 * block, reports service failures as TcException, and returns its results as ModelObjectProxy
 * objects bound to the session.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.core.DataManagementService;
import com.teamcenter.services.loose.core._2006_03.DataManagement.GenerateRevisionIdsProperties;
import com.teamcenter.services.loose.core._2006_03.DataManagement.GenerateRevisionIdsResponse;
import com.teamcenter.services.loose.core._2006_03.DataManagement.RevisionIds;
import com.teamcenter.services.loose.core._2008_06.DataManagement;
import com.teamcenter.services.loose.core._2008_06.DataManagement.DeepCopyData;
import com.teamcenter.services.loose.core._2008_06.DataManagement.ReviseInfo;
import com.teamcenter.services.loose.core._2008_06.DataManagement.ReviseOutput;
import com.teamcenter.services.loose.core._2008_06.DataManagement.ReviseResponse2;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.Type;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.customization.CustomPartType;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.commons.util.TcUTypeUtil;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class {@link TcUItemUtil} provides some static utility methods to handle items.
 */
public class TcUItemUtil {

	/**
	 * Shared by all methods and handed to ServiceDataHelper.outputErrors, so service errors are
	 * logged under this class.
	 */
	private static final Logger LOG = LogManager.getLogger(TcUItemUtil.class);

	/**
	 * Method to create a new {@code Item}. It takes the arguments, empty string as default.
	 * 
	 * <strong>Integration points through {@code Customization} interface:</strong>
	 * <ul>
	 * <li>{@code ItemTypeCreateAttributes getItemTypeAttributesForCreate(String itemType, String itemId, String itemName, String[] inputPropNames,
	 * String[][] inputPropValues)}</li>
	 * </ul>
	 * The interface method can be used to adjust the parameters for the creation.
	 * 
	 * @param session
	 *            the Teamcenter session
	 * @param type
	 *            the Teamcenter {@code Type} technical name
	 * @param id
	 *            the {@code ItemId}
	 * @param name
	 *            the {@code ItemName}
	 * @param description
	 *            the revision description
	 * @param revId
	 *            the {@code RevId}
	 * @param inputPropNames
	 *            the custom property names to be set during create
	 * @param inputPropValues
	 *            the custom property values to be set during create
	 * @return the created {@code Item}
	 * @throws TcException
	 *             if we have problems to create the {@code Item}
	 */
	public static ModelObjectProxy createItem(final Session session, final String type, final String id, final String name, final String description, final String revId,
			final String[] inputPropNames, final String[][] inputPropValues) throws TcException {
		// log
		Tasklogger.startFunction("TcUItemUtil.createItem");
		// The finally block keeps the Tasklogger start and end calls paired even when creation
		// throws.
		try {
			// The argument string joins both property arrays, so it is only built when debug
			// logging is enabled.
			if (LOG.isDebugEnabled()) {
				LOG.debug("createItem [{}][{}][{}][{}][{}][{}][{}]", type, id, name, description, revId, String.join(", ", inputPropNames),
						Arrays.stream(inputPropValues)
						.map(v -> "(" + String.join(", ", v) + ")")
						.collect(Collectors.joining(", ")));
			}
			return createItemInternal(session, type, id, name, description, revId, inputPropNames, inputPropValues);
		} finally {
			// log
			Tasklogger.endFunction("TcUItemUtil.createItem");
		}
	}

	/**
	 * Sends one createObjects request for the item and its nested revision, and returns a proxy of
	 * the created revision, not of the item. Any failed check ends in a TcException.
	 */
	private static ModelObjectProxy createItemInternal(final Session session, final String type, final String id, final String name, final String description,
			final String revId, final String[] inputPropNames, final String[][] inputPropValues) throws TcException {
		// log
		Tasklogger.startFunction("TcUItemUtil.createItemInternal");
		try {
			final DataManagement.CreateInput createItemInput = new DataManagement.CreateInput();
			createItemInput.boName = type;
			createItemInput.stringProps = new HashMap<>();
			// Null id and name are sent as empty strings, the default the public javadoc
			// describes.
			createItemInput.stringProps.put("item_id", id == null ? "" : id);
			createItemInput.stringProps.put("object_name", name == null ? "" : name);

			// get the custom attributes to be set for creating this item type
			final CustomPartType.ItemTypeCreateAttributes itemTypeAttributesForCreate = Customization.get()
					.getCustInstance(CustomPartType.class)
					.getItemTypeAttributesForCreate(type, id, name, inputPropNames, inputPropValues);

			// The item receives the property arrays returned by the customization hook, while the
			// revision later receives the caller's raw arrays. If getType returns null, the helper
			// logs this and adds no custom properties.
			addCustomPropsToCreateInput(session, createItemInput, TcUTypeUtil.getType(session, type), itemTypeAttributesForCreate.propNames, itemTypeAttributesForCreate.propValues);

			// get the related ItemRevision Type for the given ItemType
			final DataManagement.CreateInput createItemRevisionInput = new DataManagement.CreateInput();
			// Nesting the revision input under the "revision" key lets the single createObjects
			// call create the item and its revision together.
			createItemInput.compoundCreateInput.put("revision", new DataManagement.CreateInput[] { createItemRevisionInput });
			// The revision type name is also used after the call to pick the revision out of the
			// created objects.
			final String revisionType = TcUTypeUtil.getRevisionTypeForItemType(session, type);
			createItemRevisionInput.boName = revisionType;
			createItemRevisionInput.stringProps.put("item_revision_id", revId == null ? "" : revId);
			createItemRevisionInput.stringProps.put("object_desc", description == null ? "" : description);

			addCustomPropsToCreateInput(session, createItemRevisionInput, TcUTypeUtil.getType(session, revisionType), inputPropNames, inputPropValues);

			final DataManagement.CreateIn createIn = new DataManagement.CreateIn();
			// The client id only has to label the single request in this call, so the object's
			// hash code is used.
			createIn.clientId = String.valueOf(createIn.hashCode());
			createIn.data = createItemInput;

			final DataManagement.CreateResponse response = DataManagementService.getService(session.getConnection()).createObjects(new DataManagement.CreateIn[] { createIn });
			ServiceDataHelper.outputErrors(LOG, response.serviceData);

			// Success requires no partial errors, exactly one output entry and at least one
			// created object. Anything else falls through to the TcException below.
			if (response != null && response.serviceData != null && response.serviceData.sizeOfPartialErrors() == 0
					&& response.output != null && response.output.length == 1 && response.output[0].objects != null
					&& response.output[0].objects.length > 0) {
				// The output can hold the item as well as its revision. Only an object whose type
				// name equals revisionType exactly is returned, and it is the first such match.
				for (final ModelObject object : response.output[0].objects) {
					if (object != null && object.getTypeObject().getName().equals(revisionType)) {
						return new ModelObjectProxy(session, object);
					}
				}
				// The service created objects but none has the expected revision type. The type
				// name and UID of each created object are logged before the exception is thrown.
				LOG.error("failed to create ItemRevision {}, created: {}", revisionType,
						Arrays.stream(response.output[0].objects).map(o -> o.getTypeObject().getName() + " " + o.getUid()).collect(Collectors.joining(", ")));
			}
			// Reached when any success check fails or when no revision-typed object was found.
			throw new TcException("Could not create ItemRevision [" + type + "][" + id + "][" + revId + "][" + name + "][" + description + "]");
		} catch (final ServiceException e) {
			// The service exception is wrapped with the same message and kept as the cause.
			throw new TcException("Could not create ItemRevision [" + type + "][" + id + "][" + revId + "][" + name + "][" + description + "]", e);
		} finally {
			// log
			Tasklogger.endFunction("TcUItemUtil.createItemInternal");
		}
	}

	/**
	 * propNames and propValues are parallel arrays: propValues[i] holds the values for
	 * propNames[i]. Each problem with a single property is logged and only that property is left
	 * out, so the create still goes ahead with the rest.
	 */
	private static void addCustomPropsToCreateInput(final Session session, final DataManagement.CreateInput input, final Type type, final String[] propNames, final String[][] propValues) {
		// log
		Tasklogger.startFunction("TcUItemUtil.addCustomPropsToCreateInput");
		try {
			// Without the Type no property descriptors can be read, so every custom property is
			// skipped. The base input stays as it was.
			if (type == null) {
				LOG.error("failed to get Teamcenter type for {}, skipping custom properties during Item create", input.boName);
				return;
			}
			Set<String> createPropertyNames = new HashSet<>();
			// The create descriptor is fetched only when there are names. With an empty array the
			// set stays empty and the loop does not run.
			if (propNames.length > 0) {
				try {
					createPropertyNames = TcUTypeUtil.getCreateDescriptorPropertyNames(session, input.boName);
				} catch (final TcException e) {
					// If the descriptor cannot be read, all custom properties are dropped, but the
					// caller's create still proceeds.
					LOG.atError().withThrowable(e).log("failed to get Teamcenter CreateDescriptor properties for type {}, skipping custom properties during Item create", input.boName);
					return;
				}
			}
			for (int i = 0; i < propNames.length; i++) {
				final String propName = propNames[i];
				// Only properties in the type's create descriptor can be set in a create input, so
				// any other name is skipped.
				if (!createPropertyNames.contains(propName)) {
					// not included in create descriptor in TC - cannot set this in the input
					LOG.debug("skipping property {} during Item create of {}, as it is not part of CreateDescriptor", propName, input.boName);
					continue;
				}
				final String[] values = propValues[i];
				// get the property descriptor from the type
				final PropertyDescription propDesc = type.getPropDesc(propName);
				if (propDesc == null) {
					LOG.error("failed to get property descriptor for {} property {}, skipping this property during Item create", input.boName, propName);
					continue;
				}
				// Only the first value is tested. An array property whose first element is empty
				// is skipped entirely, while empty later elements still go to conversion.
				if (values == null || values.length == 0 || StringUtil.isNullOrEmpty(values[0])) {
					LOG.error("no property value for {} property {}, skipping this property during Item create", input.boName, propName);
					continue;
				}
				// add property to the input, depending on the Teamcenter property value type
				switch (propDesc.getType()) {
					// Boolean.parseBoolean yields true only for "true", ignoring case. Any other
					// text, such as "yes", becomes false without an error.
					case 6: // boolean
						if (propDesc.isArray()) {
							final boolean[] convValues = new boolean[values.length];
							for (int j = 0; j < convValues.length; j++) {
								convValues[j] = Boolean.parseBoolean(values[j]);
							}
							input.boolArrayProps.put(propName, convValues);
						} else {
							final Boolean convValue = Boolean.parseBoolean(values[0]);
							input.boolProps.put(propName, convValue);
						}
						break;
					case 3: // double
						// A single unparsable element throws out of the whole block, so no partial
						// array is stored for that property.
						try {
							if (propDesc.isArray()) {
								final double[] convValues = Arrays.stream(values).mapToDouble(Double::valueOf).toArray();
								input.doubleArrayProps.put(propName, convValues);
							} else {
								final double convValue = Double.parseDouble(values[0]);
								input.doubleProps.put(propName, convValue);
							}
						} catch (final NumberFormatException e) {
							// A conversion failure only logs. The property is missing from the
							// input, and the loop continues with the next name.
							LOG.atError().withThrowable(e).log("failed to convert values of {} property {} to double while creating during Item create: {}", input.boName, propName, String.join(", ", values));
						}
						break;
					case 4: // float
						// Float.parseFloat accepts values beyond float range and returns infinity
						// instead of throwing.
						try {
							if (propDesc.isArray()) {
								final float[] convValues = new float[values.length];
								for (int j = 0; j < convValues.length; j++) {
									convValues[j] = Float.parseFloat(values[j]);
								}
								input.floatArrayProps.put(propName, convValues);
							} else {
								final float convValue = Float.parseFloat(values[0]);
								input.floatProps.put(propName, convValue);
							}
						} catch (final NumberFormatException e) {
							LOG.atError().withThrowable(e).log("failed to convert values of {} property {} to float while creating during Item create: {}", input.boName, propName, String.join(", ", values));
						}
						break;
					case 5: // integer
						// Array values are parsed as int, while a single value becomes a
						// BigInteger. "12345678901" is therefore accepted as a scalar, but in an
						// array it throws NumberFormatException and the property is dropped.
						try {
							if (propDesc.isArray()) {
								final int[] convValues = Arrays.stream(values).mapToInt(Integer::valueOf).toArray();
								input.intArrayProps.put(propName, convValues);
							} else {
								final BigInteger convValue = new BigInteger(values[0]);
								input.intProps.put(propName, convValue);
							}
						} catch (final NumberFormatException e) {
							LOG.atError().withThrowable(e).log("failed to convert values of {} property {} to integer while creating during Item create: {}", input.boName, propName, String.join(", ", values));
						}
						break;
					case 2: // date
						// Dates must match the pattern with milliseconds and a zone offset (X). A
						// value without milliseconds raises ParseException, and the property is
						// skipped.
						try {
							if (propDesc.isArray()) {
								final Calendar[] convValues = new Calendar[values.length];
								final DateUtil convUtil = new DateUtil();
								for (int j = 0; j < convValues.length; j++) {
									convValues[j] = convUtil.getCalendar("yyyy-MM-dd'T'HH:mm:ss.SSSX", values[j]);
								}
								input.dateArrayProps.put(propName, convValues);
							} else {
								final GregorianCalendar convValue = new DateUtil().getCalendar("yyyy-MM-dd'T'HH:mm:ss.SSSX", values[0]);
								input.dateProps.put(propName, convValue);
							}
						} catch (final ParseException e) {
							LOG.atError().withThrowable(e).log("failed to convert values of {} property {} to date while creating during Item create: {}", input.boName, propName, String.join(", ", values));
						}
						break;
					// Values are strings resolved through the session to proxies and then to
					// cached ModelObjects.
					case 9: // object reference
						// In the array form an unresolved entry leaves a null slot, and the array
						// is still stored. In the scalar form an unresolved value leaves the
						// property out.
						if (propDesc.isArray()) {
							final ModelObject[] convValues = new ModelObject[values.length];
							for (int j = 0; j < values.length; j++) {
								final ModelObjectProxy proxy = session.getModelObjectProxy(values[j]);
								if (proxy != null) {
									convValues[j] = session.getCache().getModelObject(proxy);
								} else {
									LOG.error("failed to convert values of {} property {} to Teamcenter objects while creating during Item create: {}", input.boName, propName, String.join(", ", values));
								}
							}
							input.tagArrayProps.put(propName, convValues);
						} else {
							final ModelObjectProxy proxy = session.getModelObjectProxy(values[0]);
							if (proxy != null) {
								final ModelObject convValue = session.getCache().getModelObject(proxy);
								input.tagProps.put(propName, convValue);
							} else {
								LOG.error("failed to convert values of {} property {} to Teamcenter objects while creating during Item create: {}", input.boName, propName, String.join(", ", values));
							}
						}
						break;
					case 8: // string
						// String values are put as given, with no conversion.
						if (propDesc.isArray()) {
							input.stringArrayProps.put(propName, values);
						} else {
							input.stringProps.put(propName, values[0]);
						}
						break;
					// Other type codes add nothing and log nothing.
					default:
						break;
				}
			}
		} finally {
			// log
			Tasklogger.endFunction("TcUItemUtil.addCustomPropsToCreateInput");
		}
	}

	/**
	 * This method generates a new revision identifier for the given item. The {@code inputItemType} can be provided optionally and will be used for determining
	 * the naming rules to be applied; if it is {@code null}, the type of the item is used.
	 * 
	 * @param session
	 *            the Teamcenter session
	 * @param item
	 *            the item for which we want the id
	 * @param inputItemType
	 *            the item type whose naming rules are applied, or {@code null}
	 * @return the new revision Id
	 * @throws TcException
	 *             if we cannot generate the revision id
	 */
	public static String generateRevisionId(final Session session, final ModelObjectProxy item, final String inputItemType) throws TcException {
		// log
		Tasklogger.startFunction("TcUItemUtil.generateItemId");
		// The finally block keeps the Tasklogger calls paired when the id cannot be generated.
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("generateRevisionId [" + item + "][" + inputItemType + "]");
			}
			final DataManagementService dmService = DataManagementService.getService(session.getConnection());
			final GenerateRevisionIdsProperties revisionIdProperty = new GenerateRevisionIdsProperties();
			// The service needs the ModelObject behind the proxy, taken from the session cache.
			revisionIdProperty.item = session.getCache().getModelObject(item);
			// A given type decides which naming rules apply. Otherwise the item's own type is
			// used.
			if (inputItemType != null) {
				revisionIdProperty.itemType = inputItemType;
			} else {
				revisionIdProperty.itemType = item.getType();
			}
			// A single-element request is sent, so at most one result is looked at below.
			final GenerateRevisionIdsResponse response = dmService.generateRevisionIds(new GenerateRevisionIdsProperties[] { revisionIdProperty });
			ServiceDataHelper.outputErrors(LOG, response.serviceData);
			if ((response != null) && (response.outputRevisionIds != null) && (!response.outputRevisionIds.isEmpty())) {
				final Set<ModelObject> keys = response.outputRevisionIds.keySet();
				// Only one request was sent, so the first map entry is taken as its result.
				final RevisionIds revisionIds = (RevisionIds) response.outputRevisionIds.get(keys.iterator().next());
				if (revisionIds != null) {
					return revisionIds.newRevId;
				}
			}
			// Reached when the map is null or empty or its entry is null. The failure is logged at
			// debug level and then thrown.
			LOG.debug("could not get id for item [" + item + "] with type [" + inputItemType + "]");
			throw new TcException("could not get id for item [" + item + "] with type [" + inputItemType + "]");
		} finally {
			// log
			Tasklogger.endFunction("TcUItemUtil.generateItemId");
		}
	}

	/**
	 * Creates a new revision with newRevId from an Item or an ItemRevision. For an Item, the last
	 * entry of its revision_list is the base. It returns null when the input is neither type or
	 * when that last entry is not an ItemRevision. It throws TcException when the service does not
	 * return exactly one revise output.
	 */
	public static ModelObjectProxy revise(final Session session, final ModelObjectProxy input, final String newRevId) throws TcException {
		// log
		Tasklogger.startFunction("TcUItemUtil.revise");
		// Declared outside the try so the value can be returned after the finally block has run.
		ModelObjectProxy newRev = null;
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("revise [" + input + "][" + newRevId + "]");
			}
			ModelObjectProxy baseRev = null;
			if (TcUTypeUtil.isTypeOf(session, input, "Item")) {
				// revision_list is loaded first so the following read sees a current value.
				TcUPropertyUtil.loadProperties(session, input, new String[] { "revision_list" });
				final ModelObjectProxy[] revs = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, input, "revision_list");
				// The last element of revision_list is taken as the base revision to copy from.
				final ModelObjectProxy rev = revs[revs.length - 1];
				if (TcUTypeUtil.isTypeOf(session, rev, "ItemRevision")) {
					baseRev = rev;
				}
			} else if (TcUTypeUtil.isTypeOf(session, input, "ItemRevision")) {
				baseRev = input;
			}
			// An unsuitable input yields null rather than an exception.
			if (baseRev == null) {
				LOG.debug("no item or item revision found in input");
				return null;
			}
			final ReviseInfo[] revInfo = new ReviseInfo[1];
			revInfo[0] = new ReviseInfo();
			revInfo[0].baseItemRevision = session.getCache().getModelObject(baseRev);
			revInfo[0].newRevId = newRevId;
			revInfo[0].deepCopyInfo = new DeepCopyData[1];
			revInfo[0].deepCopyInfo[0] = new DeepCopyData();
			// Expands the IMAN_master_form relation of the base revision. The [0] takes the row
			// for the single input object.
			final ModelObjectProxy[] forms = TcUStructureUtil.expandGRMRelation(session, new ModelObjectProxy[] { baseRev }, new String[] { "IMAN_master_form" })[0];
			// With exactly one master form, the deep copy entry names that form, its relation type
			// and copyRelations true. With zero or several forms, the entry gets action 2,
			// copyRelations false and no target object.
			if (forms.length == 1) {
				revInfo[0].deepCopyInfo[0].action = 0;
				revInfo[0].deepCopyInfo[0].copyRelations = true;
				revInfo[0].deepCopyInfo[0].isTargetPrimary = true;
				revInfo[0].deepCopyInfo[0].isRequired = true;
				revInfo[0].deepCopyInfo[0].relationTypeName = "IMAN_master_form";
				revInfo[0].deepCopyInfo[0].otherSideObjectTag = session.getCache().getModelObject(forms[0]);
			} else { // 0 or more than 1
				revInfo[0].deepCopyInfo[0].action = 2;
				revInfo[0].deepCopyInfo[0].copyRelations = false;
			}
			final ReviseResponse2 response = DataManagementService.getService(session.getConnection()).revise2(revInfo);
			// The collected error text is kept so it can be added to the failure message below.
			final String err = ServiceDataHelper.outputErrors(LOG, response.serviceData);
			// The new revision is read only when the map holds exactly one entry. Every other case
			// leaves newRev null.
			if ((response.reviseOutputMap == null) || (response.reviseOutputMap.size() != 1)) {
				// no single revise output, handled below
			} else {
				final Collection<ReviseOutput> odo = response.reviseOutputMap.values();
				if (odo.size() == 1) {
					final ReviseOutput ro = odo.iterator().next();
					// The new item revision returned by the service is wrapped as a proxy for the
					// caller.
					newRev = new ModelObjectProxy(session, ro.newItemRev);
				}
			}
			// Every path that produced no single revise output ends here, and the exception
			// message carries the service errors.
			if (newRev == null) {
				final String msg = "revise [" + input + "] to [" + newRevId + "] failed " + err;
				LOG.error(msg);
				throw new TcException(msg);
			}
		} finally {
			// log
			Tasklogger.endFunction("TcUItemUtil.revise");
		}
		// Reached only when newRev is set, because a null newRev throws above.
		return newRev;
	}

}
