package com.caltelix.xci.tcu.util;

import com.teamcenter.services.loose.core.ReservationService;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Teamcenter Util-Class for Reservations.
 */
public abstract class TcUReservationUtil {

	private static final Logger LOG = LogManager.getLogger(TcUReservationUtil.class);
	
	/**
	 * Checks in objects. Fails if no session is assigned or objects are null.
	 * @param session active session
	 * @param objects to be checked in
	 * @return updated objects that were requested, may contain less values as submitted objects.
	 */
	public static ModelObjectProxy[] checkin(Session session, ModelObjectProxy ... objects) {
	
		// The guard avoids building the array string when trace logging is off.
		if (LOG.isTraceEnabled()) {
			LOG.trace("checkin objects\n  " + ArrayUtil.toString(objects));
		}

		ServiceData result = ReservationService.getService(session.getConnection()).checkin(
				session.getCache().getModelObjects(objects));
		// Errors from partial failures are only logged here, never thrown, so callers must compare
		// the returned array length with the input to detect failures.
		ServiceDataHelper.outputErrors(LOG, result);
		
		// Capacity is the request size, since at most that many matches can be kept.
		List<ModelObjectProxy> returnObjects = new ArrayList<ModelObjectProxy> (objects.length);
		List<ModelObjectProxy> requestedObjects = Arrays.asList(objects);
		// Result order follows the server's updated-object list, not the order of the submitted
		// array; objects that failed or were not updated are simply absent.
		for (int index = 0 ; index < result.sizeOfUpdatedObjects() ; index++) {
			ModelObjectProxy cObject = new ModelObjectProxy(session, result.getUpdatedObject(index));
			// Membership uses ModelObjectProxy.equals against the submitted proxies, so updated
			// objects the server returns that were not requested (side effects) are dropped, and
			// duplicates submitted are matched once per returned entry.
			if (requestedObjects.contains(cObject)) {
				returnObjects.add(cObject);
			}
		}
		
		return returnObjects.toArray(new ModelObjectProxy[returnObjects.size()]);
	}
	
	/**
	 * Checks out objects. Fails if no session is assigned or objects are null.
	 * @param session active session
	 * @param objects to be checked out
	 * @return updated objects that were requested, may contain less values as submitted objects.
	 */
	public static ModelObjectProxy[] checkout(Session session, String reserverId, String process, ModelObjectProxy ... objects) {
	
		if (LOG.isTraceEnabled()) {
			LOG.trace("checkout objects\n" + ArrayUtil.toString(objects));
		}

		ServiceData result = ReservationService.getService(session.getConnection()).checkout(
				session.getCache().getModelObjects(objects), process, reserverId);
		ServiceDataHelper.outputErrors(LOG, result);
		
		List<ModelObjectProxy> returnObjects = new ArrayList<ModelObjectProxy> (objects.length);
		List<ModelObjectProxy> requestedObjects = Arrays.asList(objects);
		for (int index = 0 ; index < result.sizeOfUpdatedObjects() ; index++) {
			ModelObjectProxy cObject = new ModelObjectProxy(session, result.getUpdatedObject(index));
			if (requestedObjects.contains(cObject)) {
				returnObjects.add(cObject);
			}
		}
		
		return returnObjects.toArray(new ModelObjectProxy[returnObjects.size()]);
	}
	
	/**
	 * Returns true if the input object is checked out.
	 * Fails if no session is assigned or object is null.
	 * @param session active session
	 * @param object to be checked 
	 * @return true if the object is checked out.
	 */
	public static boolean isCheckedOut(Session session, ModelObjectProxy object) {
		Tasklogger.startFunction("TcUReservationUtil.isCheckedOut");

		boolean result = false;
		
		// Properties are loaded before reading so the displayable value is not taken from stale or
		// unloaded cache data.
		TcUPropertyUtil.loadProperties(session, object, "checked_out");
		
		String value = TcUPropertyUtil.getPropertyDisplayableValue(
				session, object, "checked_out");
		// The displayable value is matched by its first letter only, case-insensitive, so any text
		// starting with Y counts as checked out; a null or other value yields false.
		result = value != null && (value.startsWith("Y") || value.startsWith("y"));
		
		Tasklogger.endFunction("TcUReservationUtil.isCheckedOut");
		return result;
	}

	/**
	 * Returns true if the input object is checked out by the session user. Fails if no session is assigned or object is null.
	 * @param session active session
	 * @param object to be checked 
	 * @return true if the object is checked out by the session user.
	 */
	public static boolean isCheckedOutBySessionUser(Session session, ModelObjectProxy object) {
		Tasklogger.startFunction("TcUReservationUtil.isCheckedOutBySessionUser");
		
		boolean result = false;
		
		// The owner lookup is skipped when the object is not checked out, saving the extra
		// property loads.
		if (isCheckedOut(session, object)) {
			ModelObjectProxy user = session.getUser();
			ModelObjectProxy checkUser = TcUPropertyUtil.getPropertyModelObjectValue(session, object, "checked_out_user");
			
			// Both users are loaded in a single call to fetch user_id for each before comparing.
			TcUPropertyUtil.loadProperties(session, new ModelObjectProxy[] {user, checkUser}, "user_id");
			String checkUserId = TcUPropertyUtil.getPropertyDisplayableValue(session, checkUser, "user_id");
			String userId = TcUPropertyUtil.getPropertyDisplayableValue(session, user, "user_id");
			// Users are compared by user_id text rather than by proxy identity; a missing id on
			// either side gives false.
			if (userId != null && checkUserId != null && userId.equals(checkUserId)) {
				result = true;
			}
		}
		
		Tasklogger.endFunction("TcUReservationUtil.isCheckedOutBySessionUser");
		return result;
	}
		
	/**
	 * Cancel checkout objects. Fails if no session is assigned or objects are null.
	 * @param session active session
	 * @param objects whose checkout is cancelled
	 * @return updated objects that were requested, may contain less values as submitted objects.
	 */
	public static ModelObjectProxy[] cancelCheckout(Session session, ModelObjectProxy ... objects) {
	
		if (LOG.isTraceEnabled()) {
			LOG.trace("cancel checkout objects\n  " + ArrayUtil.toString(objects));
		}

		ServiceData result = ReservationService.getService(session.getConnection()).cancelCheckout(
				session.getCache().getModelObjects(objects));
		ServiceDataHelper.outputErrors(LOG, result);
		
		List<ModelObjectProxy> returnObjects = new ArrayList<ModelObjectProxy> (objects.length);
		List<ModelObjectProxy> requestedObjects = Arrays.asList(objects);
		for (int index = 0 ; index < result.sizeOfUpdatedObjects() ; index++) {
			ModelObjectProxy cObject = new ModelObjectProxy(session, result.getUpdatedObject(index));
			if (requestedObjects.contains(cObject)) {
				returnObjects.add(cObject);
			}
		}
		
		return returnObjects.toArray(new ModelObjectProxy[returnObjects.size()]);
	}
	
}
