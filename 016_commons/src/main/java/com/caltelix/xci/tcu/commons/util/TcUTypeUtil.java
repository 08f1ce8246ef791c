/*
 * Answers Teamcenter type questions for a session: whether an object belongs to a named type,
 * which revision type an item type maps to, and which property names a type's creation input
 * accepts. The revision and creation lookups both ask the ConstantsService for a single type
 * constant, log any service errors, then use the first returned value or throw TcException. Type
 * names are turned into Type objects through the connection's client meta model.
 */
package com.caltelix.xci.tcu.commons.util;

import com.teamcenter.services.loose.businessmodeler.ConstantsService;
import com.teamcenter.services.loose.businessmodeler._2007_06.Constants;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Type;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.session.TcUSession;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class TcUTypeUtil {

	private static final Logger LOG = LogManager.getLogger(TcUTypeUtil.class);

	private static final Map<String, String> cachedItemToItemRevisionTypeMapping = new ConcurrentHashMap<>();

	/**
	 * A null object gives false. An exact type-name match returns true at once; otherwise the meta
	 * model's inheritance check decides.
	 */
	public static boolean isTypeOf(final TcUSession session, final ModelObject modelObject, final String type) {
		Tasklogger.startFunction("TcUTypeUtil.isTypeOf");
		boolean result = false;

		if (modelObject != null) {

			final Type typeObject = modelObject.getTypeObject();
			final String typeName = typeObject.getName();
			if (typeName.equals(type)) {
				result = true;
			} else if (typeName.equals("BOMLine")) {
				result = false;
			} else {
				result = typeObject.isInstanceOf(type);
                            }
                    }
          
		Tasklogger.endFunction("TcUTypeUtil.isTypeOf");
              return result;
                }

	public static boolean isTypeOf(final TcUSession session, final ModelObjectProxy object, final String type) {
                if (object != null) {
			// The proxy is resolved through the session cache; if the cache yields no object, the
			// result is false rather than an exception.
			final ModelObject modelObject = session.getCache().getModelObject(object);
                    if (modelObject != null) {
				return isTypeOf(session, modelObject, type);
                    }
                }

		return false;
	}

	/**
	 * Reads the "ItemRevision" type constant of the given item type, so passing an item type
	 * returns the name of its matching revision type.
	 */
	public static String getRevisionTypeForItemType(final TcUSession session, final String itemType)
			throws TcException {

		final Constants.TypeConstantKey key = new Constants.TypeConstantKey();
		key.typeName = itemType;
		key.constantName = "ItemRevision";

		// perfom service call to get TypeConstants
		final ConstantsService service = ConstantsService.getService(session.getConnection());
		final Constants.TypeConstantValueResponse typeConstants = service.getTypeConstantValues(new Constants.TypeConstantKey[] {
			key
		});
		// Service errors are only logged here; failure is decided by whether a constant value came
		// back.
		ServiceDataHelper.outputErrors(LOG, typeConstants.serviceData);

		if (typeConstants.constantValues != null && typeConstants.constantValues.length > 0
				&& typeConstants.constantValues[0] != null) {
			return typeConstants.constantValues[0].value;
		} else {
			throw new TcException("Could not get ItemRevision type based on Item type [" + itemType + "]");
                    }
	}

	/**
	 * Unlike the meta model lookup it wraps, this never returns null and throws TcException for an
	 * unknown type name.
	 */
	public static Type getType(final TcUSession session, final String typeName) throws TcException {
		Type type = session.getConnection().getClientMetaModel().getType(typeName, session.getConnection());
		if (type == null) {
			throw new TcException("Could not get type information for Teamcenter type: " + typeName);
			}
        return type;
	}

	/**
	 * Property descriptor keys are copied into a new set, so callers can test membership of
	 * create-input property names.
	 */
	public static Set<String> getCreateDescriptorPropertyNames(final TcUSession session, final String baseType)
			throws TcException {
		final Type createDescriptor = getCreateDescriptorType(session, baseType);

		final Enumeration<String> keysEnumeration = createDescriptor.getPropDescs().keys();
		final Set<String> textDescriptorValues = new HashSet<>();
		while (keysEnumeration.hasMoreElements()) {
			textDescriptorValues.add(keysEnumeration.nextElement());
		}
		return textDescriptorValues;
	}

	/**
	 * Runs in two steps: the "CreateInput" constant names the descriptor type, then the meta model
	 * resolves that name. A failure at either step throws, so the result is never null.
	 */
	private static Type getCreateDescriptorType(final TcUSession session, final String baseType) throws TcException {
		// create constant key
		final Constants.TypeConstantKey key = new Constants.TypeConstantKey();
		key.typeName = baseType;
		key.constantName = "CreateInput";

		// perfom service call to get TypeConstants
		final ConstantsService service = ConstantsService.getService(session.getConnection());
		final Constants.TypeConstantValueResponse typeConstants = service.getTypeConstantValues(new Constants.TypeConstantKey[] {
			key
		});
		ServiceDataHelper.outputErrors(LOG, typeConstants.serviceData);

		Type type = null;
		if (typeConstants.constantValues != null && typeConstants.constantValues.length > 0
				&& typeConstants.constantValues[0] != null) {
			final String createDescriptorType = typeConstants.constantValues[0].value;

			// The resolved name is checked separately from the constant lookup, so the error
			// message can say which descriptor type could not be loaded.
			type = session.getConnection().getClientMetaModel().getType(createDescriptorType, session.getConnection());
			if (type == null) {
				throw new TcException(
						"Could not get type information for Teamcenter CreateDescriptor type: " + createDescriptorType);
		}
        } else {
			throw new TcException("Could not get CreateDescriptor name for type [" + baseType + "]");
		}

		return type;
	}

}
