/*
 * Logs each Teamcenter SOA service request and response of one session at debug level and marks
 * each operation's start and end in Tasklogger. Only the most recent request's id and start time
 * are kept, and a response is given a duration only when its id matches that request.
 */
package com.caltelix.xci.tcu.client;

import com.caltelix.xci.commons.Tasklogger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SessionRequestListener implements com.teamcenter.soa.client.RequestListener {

    private static final Logger LOG = LogManager.getLogger(SessionRequestListener.class);
    /**
     * Groups digits with US commas; for example, 1234567 ns is logged as "1,234,567 ns".
     */
    private static final NumberFormat FORMAT = new DecimalFormat("###,###", DecimalFormatSymbols.getInstance(Locale.US));

    private String requestId;
    private long requestTime;

    public SessionRequestListener() {
        super();
    }

    @Override
    public void serviceRequest(com.teamcenter.soa.client.RequestListener.Info info) {
        this.requestId = info.id;
        // Taken with nanoTime, so durations are elapsed time and do not follow wall-clock changes.
        this.requestTime = System.nanoTime();
        if (LOG.isDebugEnabled()) LOG.debug("> " + info.id + " > " + info.service + "." + info.operation);
        Tasklogger.startTcFunction(info.operation);
    }

    @Override
    public void serviceResponse(com.teamcenter.soa.client.RequestListener.Info info) {
        if (LOG.isDebugEnabled()) {
            String msg = "< " + info.id + " < " + info.service + "." + info.operation;
            // A response to an earlier request, already overwritten by a newer one, is logged
            // without a duration.
            if (this.requestId != null && this.requestId.equals(info.id)) {
                final long duration = System.nanoTime() - this.requestTime;
                msg += " - " + FORMAT.format(duration) + " ns";
            }
            LOG.debug(msg);
        }
        // Called whether or not debug logging is on, so every startTcFunction call made in
        // serviceRequest is paired with an end call.
        Tasklogger.endTcFunction(info.operation);
    }

}
