/*
 * Queries the Teamcenter session service for server and login details. getVersionInfo assembles a
 * labelled map of version, user, group, role, host, volume and site, while getVersion returns only
 * the server version. Both methods log service errors and catch exceptions, falling back to an
 * Unknown value.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.services.loose.core.SessionService;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;

import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Information Utilities
 *
 */
public class TcUInfoUtil {

  private static final Logger LOG = LogManager.getLogger(TcUInfoUtil.class);

  public static LinkedHashMap<String,String> getVersionInfo(Session session)
  {
    LOG.debug("TcUInfoUtil.getVersionInfo start");
    // LinkedHashMap keeps the labels in insertion order, so the display order follows the order of
    // the checks below.
    LinkedHashMap <String, String> rc = new LinkedHashMap <String, String> ();
    try
    {
      SessionService sessionService = SessionService.getService(session.getConnection());
  
      com.teamcenter.services.loose.core._2007_01.Session.GetTCSessionInfoResponse info = sessionService.getTCSessionInfo();
      ServiceDataHelper.outputErrors(LOG, info.serviceData);
      rc.put("Version", info.serverVersion);
      // Each related object is optional; a null one leaves its label out of the map, and each
      // value is read as the displayable value of a single property.
      if ( info.user != null )
      {
        ModelObjectProxy userModelObject = new ModelObjectProxy(session, info.user);
        rc.put("User Name", TcUPropertyUtil.getPropertyDisplayableValue(session, userModelObject, ("user_name")));
        rc.put("User ID", TcUPropertyUtil.getPropertyDisplayableValue(session, userModelObject, ("user_id")));
      }
      if ( info.group != null )
      {
        rc.put("Group", TcUPropertyUtil.getPropertyDisplayableValue(session, new ModelObjectProxy(session, info.group), ("name")));
      }
      if ( info.role != null )
      {
        rc.put("Role", TcUPropertyUtil.getPropertyDisplayableValue(session, new ModelObjectProxy(session, info.role), ("role_name")));
      }
      // The host name comes from the extraInfo map; a missing key or a null value leaves it out.
      if ( info.extraInfo!= null && info.extraInfo.containsKey("hostName"))
      {
        Object hostname = info.extraInfo.get("hostName");
        if( hostname != null )
        {
          rc.put("Host",hostname.toString());
        }
      }
      if ( info.tcVolume != null )
      {
        rc.put("Volume", TcUPropertyUtil.getPropertyDisplayableValue(session, new ModelObjectProxy(session, info.tcVolume), ("volume_name")));
      }
      if ( info.site != null )
      {
        rc.put("Site", TcUPropertyUtil.getPropertyDisplayableValue(session, new ModelObjectProxy(session, info.site), ("name")));
      }
    }
    catch (final Exception e) {
      // On failure the map keeps any entries already added, with Version overwritten to Unknown
      // and the exception message stored under Error.
      LOG.error("Failed to get Teamcenter Session Info: " + e.getMessage(), e);
      rc.put("Version", "Unknown");
      rc.put("Error", e.getMessage());
    } finally {
      LOG.debug("TcUInfoUtil.getVersionInfo end");
    }
    
    return rc;
  }
  
  public static String getVersion(Session session)
  {
    String rc = "Unknown";
    try
    {
      SessionService sessionService = SessionService.getService(session.getConnection());
      com.teamcenter.services.loose.core._2007_01.Session.GetTCSessionInfoResponse info = sessionService.getTCSessionInfo();
      ServiceDataHelper.outputErrors(LOG, info.serviceData);
      // On success rc becomes serverVersion even when that is null; Unknown is kept only when an
      // exception is thrown.
      rc = info.serverVersion;
    }
    catch (Exception e)
    {
      LOG.error("Failed to get Session info: " + e.getMessage(), e);
    }
    return rc;
  }

}
