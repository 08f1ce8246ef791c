package com.caltelix.xci.tcu.commons.session;

import com.teamcenter.soa.client.Connection;

public interface TcUSession {

    /**
     * Get the TcU {@link Connection} contained in this session.
     * 
     * @return the active connection
     */
    public Connection getConnection();

    /**
     * Returns the cache helper bound to this session's connection.
     */
    public TcUCacheUtil getCache();

}
