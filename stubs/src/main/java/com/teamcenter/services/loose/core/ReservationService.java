// Stand-in for the Teamcenter client library type ReservationService, not the real library.
package com.teamcenter.services.loose.core;

import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ErrorValue;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core.ReservationService, not the real
 * library: checks objects of the in-memory Teamcenter out and in; an object checked out by another user cannot be checked out.
 */
public class ReservationService {
	private final Connection connection;

	private ReservationService(Connection connection) {
		this.connection = connection;
	}

	public static ReservationService getService(Connection connection) {
		return new ReservationService(connection);
	}

	/**
	 * The changeId argument is ignored in this stub, whereas the real service sends it to the
	 * server along with the comment.
	 */
	public ServiceData checkout(ModelObject[] objects, String comment, String changeId) {
		return connection.call("Core-2006-03-Reservation", "checkout", () -> {
			ServiceData sd = new ServiceData();
			for (int i = 0; i < objects.length; i++) {
				ModelObject mo = objects[i];
				Object by = mo.getStored("checked_out_user");
				if (by != null && by != connection.getUser()) {
					sd.addError(new ErrorStack(mo, null, i, new ErrorValue(32009, 3, mo.getUid() + " is checked out by another user.")));
					continue;
				}
				mo.setValue("checked_out", "Y");
				mo.setValue("checked_out_user", connection.getUser());
				mo.setValue("checkout_comment", comment);
				TcServer.get().touch(mo);
				sd.addUpdated(mo);
			}
			return sd;
		});
	}

	public ServiceData checkin(ModelObject[] objects) {
		return connection.call("Core-2006-03-Reservation", "checkin", () -> release(objects));
	}

	/**
	 * In this stub cancelling does the same as checkin, so values set since checkout stay; the
	 * real service discards them.
	 */
	public ServiceData cancelCheckout(ModelObject[] objects) {
		return connection.call("Core-2006-03-Reservation", "cancelCheckout", () -> release(objects));
	}

	private ServiceData release(ModelObject[] objects) {
		ServiceData sd = new ServiceData();
		for (int i = 0; i < objects.length; i++) {
			ModelObject mo = objects[i];
			if (mo.getStored("checked_out_user") == null) {
				sd.addError(new ErrorStack(mo, null, i, new ErrorValue(32011, 3, mo.getUid() + " is not checked out.")));
				continue;
			}
			mo.setValue("checked_out", null);
			mo.setValue("checked_out_user", null);
			sd.addUpdated(mo);
		}
		return sd;
	}
}
