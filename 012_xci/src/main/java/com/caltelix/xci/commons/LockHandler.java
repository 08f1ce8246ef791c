/*
 * Hands out exclusive tickets per string id, with one LockHandler per key kept in a static
 * registry. A caller asks for a ticket for an id and keeps polling while another holder has a
 * ticket for the same id. The holder must pass the returned number to releaseTicket so later
 * callers can proceed.
 */
package com.caltelix.xci.commons;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LockHandler {

    private final Logger LOG = LogManager.getLogger(LockHandler.class);

    /**
     * Shared by all threads. getLockHandler is synchronized, so two callers with the same key
     * receive the same instance.
     */
    private static Map<String, LockHandler> handlerMap = new HashMap<String, LockHandler>();

    public static synchronized LockHandler getLockHandler(String id) {
        if (handlerMap.containsKey(id)) {
            return handlerMap.get(id);

        } else {
            LockHandler result = new LockHandler();
            handlerMap.put(id, result);
            return result;
        }
    }

    private Long ticketId;
    private Map<Long, String> ticketMap;

    public LockHandler() {
        ticketId = 0L;
        ticketMap = new HashMap<Long, String>();
    }

    private enum TicketMode {
        GET, RELEASE
    }

    /**
     * All ticket state changes under the instance lock. GET returns -1 when the id already holds a
     * ticket, and otherwise the next counter value, starting at 1. RELEASE ignores unknown tickets
     * and returns 0.
     */
    private long handleTickets(String id, Long ticket, TicketMode mode) {
        synchronized (this) {
            switch (mode) {
                case GET:
                    if (ticketMap.values().contains(id)) {
                        LOG.debug("Found clash with tickets for: " + id);
                        return -1;
                    } else {
                        ticketId++;
                        ticketMap.put(ticketId, id);

                        return ticketId;
                    }

                case RELEASE:
                    if (ticketMap.containsKey(ticket)) {
                        ticketMap.remove(ticket);
                    }
                    break;

            }
            return 0L;
        }
    }

    /**
     * Polls every five seconds for a ticket until one is free or the timeout (ms) has passed;
     * returns 0 on timeout.
     */
    public long getJobTicketForId(String id, long maxTimeout) {
        // Elapsed time is tested only after a sleep, so even a maxTimeout of 0 makes one attempt.
        // The -1 from a clash is never returned; the result is either a positive ticket or 0.
        Date start = new Date();

        long ticket = 0L;
        do {
            ticket = handleTickets(id, 0L, TicketMode.GET);
            if (ticket > 0L) {
                return ticket;

            } else {
                try {
                    Thread.sleep(5 * 1000L);
                } catch (InterruptedException e) {
                }
            }
        } while (new Date().getTime() - start.getTime() < maxTimeout);

        return 0L;
    }

    public void releaseTicket(long ticket) {
        handleTickets(null, ticket, TicketMode.RELEASE);
    }
}
