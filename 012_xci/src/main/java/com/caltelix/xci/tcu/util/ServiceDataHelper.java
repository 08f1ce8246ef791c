/*
 * Turns the partial errors of a ServiceData response into text. getErrorText builds the message,
 * outputErrors logs that message at WARN, and hasPartialError checks for a stack with a given
 * client id.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ServiceData;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class ServiceDataHelper {

	public static String getErrorText(ServiceData serviceData) {
		// Stays empty when there are no partial errors, so callers can tell success by comparing
		// the result with the empty string.
		String erro = "";
		if (serviceData != null) {
			int errorNum = serviceData.sizeOfPartialErrors();
			if (errorNum > 0) {
				StringBuilder sbErro = new StringBuilder();
				// The header counts stacks, not messages. For example, two stacks holding three
				// messages in total give "returned partial 2 errors:" and then three lines. A null
				// stack adds the line "null".
				sbErro.append("Service ").append(serviceData.getClass().getName()).append(" returned partial ").append(errorNum).append(" errors:");
				for (int i = 0; i < errorNum; i++) {
					ErrorStack es = serviceData.getPartialError(i);
					if (es != null) {
						String[] messages = es.getMessages();
						if (messages != null) {
							for (String s : messages) {
								sbErro.append('\n').append(s);
							}
						}
					} else {
						sbErro.append('\n').append("null");
					}
				}
				erro = sbErro.toString();
			}
		} else {
			erro = "response to check is null";
		}
		return erro;
	}

	/**
	 * log errors to String via Logger
	 */
	public static String outputErrors(Logger logger, ServiceData serviceData) {
		String erro = "";
		// The WARN check runs first, so no text is built while warnings are off. In that case the
		// method returns an empty string even when errors exist.
		if (serviceData != null && logger != null && logger.isEnabled(Level.WARN)) {
			if (0 < serviceData.sizeOfPartialErrors()) {
				erro = getErrorText(serviceData);
				if (!"".equals(erro)) {
					logger.warn(erro);
				}
			}
		}
		return erro;
	}
	
	/**
	 * Checks for partial errors with a specified id
	 */
	public static boolean hasPartialError(String id, ServiceData serviceData){
		boolean ret = false;
		// Expects a non-null serviceData and non-null stacks. Stacks whose client id is null are
		// skipped, and the first matching id ends the loop.
		int errors = serviceData.sizeOfPartialErrors();
		
		for(int i=0; i < errors; i++){
			ErrorStack es = serviceData.getPartialError(i);
			String clientId = es.getClientId();
			if(clientId != null){
				if(clientId.equals(id)) {
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}
}
