package com.caltelix.xci.tcu.util;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.core.SessionService;
import com.teamcenter.soa.common.ObjectPropertyPolicy;
import com.caltelix.xci.commons.StringUtil;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides access to the adapted process of the Policy handling.
 */
public class TcUPolicyUtil {
	private static final Logger LOG = LogManager.getLogger(TcUPolicyUtil.class);

	/**
	 * Load a particular teamcenter property policy.
	 *
	 * @param sessionService the session
	 * @param policyLocation the policy to set, empty for the built-in policy
	 * @return <code>true</code> if a policy was set
	 */
	public static boolean loadPolicy(SessionService sessionService, String policyLocation) {
		boolean success = false;
		String tmp = null;
		try {
			// A null or empty location selects the built-in policy. Success here only means the
			// loader returned a non-null result.
			if (StringUtil.isNullOrEmpty(policyLocation)) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("setting build in teamcenter policy");
				}

				SetPolicyFromConfig builtInPolicy = new SetPolicyFromConfig();
				tmp = builtInPolicy.loadPolicy(sessionService);
				if (tmp != null) {
					success = true;
				}
			} else {
				try {
					// This branch can only be reached with a non-empty location, so this check
					// never succeeds.
					if (StringUtil.isNullOrEmpty(policyLocation)) {
						tmp = "<none>";
						success = true;
					} else {
						// The location is passed to the server as a policy name, not read as a
						// local file; setPolicyFromFile reads a local file.
						success = sessionService.setObjectPropertyPolicy(policyLocation);
						if (success) {
							tmp = policyLocation;
						}
					}
				} catch (ServiceException ex) {
					success = false;
					LOG.warn("could not set teamcenter policy", ex);
				}

				if (LOG.isDebugEnabled()) {
					if (success) {
						LOG.debug("successfully set teamcenter policy '" + tmp + "'");
					} else {
						LOG.debug("no teamcenter policy set");
					}
				}
			}

		} catch (ServiceException ex) {
			success = false;
			LOG.warn("could not set teamcenter policy", ex);
		}

		// The outcome is logged again here, so on a named policy success is logged twice.
		if (success) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("successfully set teamcenter policy '" + tmp + "'");
			}
		} else {
			LOG.warn("could not set teamcenter policy");
		}

		return success;
	}

	/**
	 * Set the specified policy to the session.
	 *
	 * @param session the session
	 * @param fileName filename of the policy file to be set to the session
	 * @return <code>TRUE</code>if successful or <code>FALSE</code>otherwise
	 */
	public static boolean setPolicyFromFile(SessionService session, String fileName) {
		LOG.debug("TcUPolicyUtil.setPolicyFromFile start");
		File file = new File(fileName);
		// A missing or unreadable file fails quietly, with only the debug start line logged.
		if (!file.exists() || !file.canRead()) {
			return false;
		}

		String policyLocalFile = file.getAbsolutePath();
		LOG.debug("reading policy from local file: '" + file.getAbsolutePath() + "'");

		try {
			ObjectPropertyPolicy policy = new ObjectPropertyPolicy();
			policy.load(policyLocalFile);

			String newSessionPolicyID = session.setObjectPropertyPolicy(policy);
			// A null policy id from the server counts as failure, even though no exception was
			// thrown.
			if (newSessionPolicyID == null) {
				return false;
			}
			LOG.debug("successfully read policy [" + newSessionPolicyID + "] from local file: '" + file.getAbsolutePath() + "'");
		} catch (IOException ex) {
			LOG.error("problem while reading session policy from file", ex);
			return false;
		}

		return true;
	}
}
