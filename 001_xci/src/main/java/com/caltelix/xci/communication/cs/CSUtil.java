package com.caltelix.xci.communication.cs;

import com.caltelix.xci.commons.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CSUtil
{
	private static final Logger LOG = LogManager.getLogger(CSUtil.class);

	/**
	 * Verify if the CS host is alive and available.
	 * 
	 * @param csHostURL the CS host URL
	 * @return true if CS host is available.
	 */
	public static boolean isCsHostAlive(String csHostURL)
	{
		LOG.trace("isCsHostAlive start [{}]", csHostURL);
		try
		{
			// An empty or null URL counts as alive, because such an installation runs locally and
			// needs no remote check.
			if (StringUtil.isNullOrEmpty(csHostURL))
			{
				return true;
			}

			// Any failure of the probe, whatever its cause, is read as "host unavailable" and
			// gives false.
			try
			{
				IsAliveEndpoint request = new IsAliveEndpoint(csHostURL);
				request.isAlive();
				return true;
			}
			catch (Exception e)
			{
				// Ignore, because this means the host is not available.
				// (There may be any number of reasons why a request fails).
				LOG.debug("request on host {} failed: {}", csHostURL, e.getMessage());
			}

			return false;
		}
		finally
		{
			LOG.trace("isCsHostAlive end");
		}
	}

}
