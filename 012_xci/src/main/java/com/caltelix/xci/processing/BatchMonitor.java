/*
 * Keeps, per server URL or the "local" key, a count for each BatchType, and renders these counts
 * as JSON. putType registers a type at count zero, and increaseType and decreaseType adjust the
 * counts. getJSON probes each non-local host for liveness. cleanTypes rebuilds the map, keeping
 * only positive counts. All mutating methods and getJSON are synchronized on the instance and
 * share infoMap.
 */
package com.caltelix.xci.processing;

import com.caltelix.xci.commons.ConverterServerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BatchMonitor {

    private static final Logger LOG = LogManager.getLogger(BatchMonitor.class);

    protected final static String LOCAL = "local";

    private static BatchMonitor singelton;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static BatchMonitor get() {
	if (singelton == null)
	    singelton = new BatchMonitor();
	return singelton;
    }

    public enum BatchType {
	V5ToV6Pre, V6ToV5Post, FileExport, MappingInfo, Cloc, SetFilter, XPDMExport, XPDMImport, FolderImport, FolderExport, Revise, FileConversion, EffectivityExport
    }

    public class Info {
	public int count;
	public BatchType type;
    }

    /**
     * Maps a URL, or LOCAL, to its Info entries; putType and increaseTypeInternal only add an
     * entry when the type is absent, so each list holds at most one Info per BatchType.
     */
    Map<String, List<Info>> infoMap = new ConcurrentHashMap<String, List<Info>>();

    public void putLocalType(BatchType type) {
	this.putType(LOCAL, type);
    }

    /**
     * Registers a type without counting it: an unknown URL gets a new list with one zero-count
     * entry, and a type already present is left unchanged, so repeated calls have no further
     * effect.
     */
    public synchronized void putType(final String url, BatchType type) {
	LOG.debug("BatchMonitor.putType [" + url + "][" + type + "]");
	List<Info> list = infoMap.get(url);
	if (list == null) {
	    list = new ArrayList<BatchMonitor.Info>();
	    Info info = new Info();
	    info.count = 0;
	    info.type = type;
	    list.add(info);
	    infoMap.put(url, list);
	    return;
	}

	for (Info info : list) {
	    if (info.type == type)
		return;
	}

	Info info = new Info();
	info.count = 0;
	info.type = type;
	list.add(info);

    }

    public void increaseLocalType(BatchType type) {
	this.increaseType(LOCAL, type);
    }

    public synchronized void increaseType(final String url, BatchType type) {
	LOG.debug("BatchMonitor.increaseType [" + url + "][" + type + "]");
	this.increaseTypeInternal(url, type);
    }

    /**
     * Unlike putType, a new URL or type starts at count 1 because this call is its first
     * occurrence; both callers hold the instance lock while it runs.
     */
    private void increaseTypeInternal(final String url, BatchType type) {
	List<Info> list = infoMap.get(url);
	if (list == null) {
	    list = new ArrayList<BatchMonitor.Info>();
	    Info info = new Info();
	    info.count = 1;
	    info.type = type;
	    list.add(info);
	    infoMap.put(url, list);
	    return;
	}

	for (Info info : list) {
	    if (info.type == type) {
		info.count++;
		return;
	    }
	}

	Info info = new Info();
	info.count = 1;
	info.type = type;
	list.add(info);
    }

    public void decreaseLocalType(BatchType type) {
	this.decreaseType(LOCAL, type);
    }

    public synchronized void decreaseType(final String url, BatchType type) {
	LOG.debug("BatchMonitor.decreaseType [" + url + "][" + type + "]");
	List<Info> list = infoMap.get(url);
	if (list == null) {
	    LOG.warn("BatchMonitor.decreaseType [" + url + "] not found");
	    return;
	}

	for (Info info : list) {
	    if (info.type == type) {
		// Counts never go below zero: a decrease on a zero count is only logged.
		if (info.count == 0)
		    LOG.warn("BatchMonitor.decreaseType [" + url + "][" + type + "] ignoring decrease request");
		else
		    info.count--;
		return;
	    }
	}

	LOG.warn("BatchMonitor.decreaseType [" + url + "][" + type + "] not found");

    }

    /**
     * Example: a single LOCAL entry with Cloc at count 2 yields [{ "url":"local","alive":true,
     * "data":[{ "type":"Cloc","count":2}]}]; any exception while building the string returns "[]"
     * instead.
     */
    public synchronized String getJSON() {
	try {
	    String json = "[";
	    for (Iterator<String> it = infoMap.keySet().iterator(); it.hasNext();) {
		final String url = it.next();
		Boolean isAlive = true;
		if (!url.equals(LOCAL)) {
		    try {
			// A failing liveness probe marks only that host as not alive instead of aborting the
			// whole listing.
			isAlive = ConverterServerUtil.isCsHostAlive(url);
		    } catch (Exception e) {
			isAlive = false;
		    }
		}
		json += "{ \"url\":\"" + url + "\"," + "\"alive\":" + isAlive.toString() + ", \"data\":[";
		for (Iterator<Info> it2 = infoMap.get(url).iterator(); it2.hasNext();) {
		    Info info = it2.next();
		    json += "{ \"type\":\"" + info.type + "\",\"count\":" + info.count + "}" + (it2.hasNext() ? "," : "");
		}
		json += "]}" + (it.hasNext() ? "," : "");
	    }
	    json += "]";
	    return json;
	} catch (Exception e) {
	    return "[]";
	}
    }

    /**
     * Swaps in a fresh map and replays every positive count through increaseTypeInternal, so
     * zero-count entries, including types only registered by putType, disappear, along with URLs
     * left empty. Example: local holding Cloc 0 and Revise 2 becomes local holding only Revise 2.
     */
    public synchronized void cleanTypes() {
	Map<String, List<Info>> currInfoMap = this.infoMap;
	this.infoMap = new HashMap<String, List<Info>>();

	for (String url : currInfoMap.keySet()) {

	    List<Info> list = currInfoMap.get(url);
	    if (list != null && !list.isEmpty()) {
		for (Info info : list) {
		    if (info.count > 0)
			for (int i = 0; i < info.count; i++)
			    this.increaseTypeInternal(url, info.type);
		}
	    }
	}

    }

    /**
     * Returns the internal map itself; after cleanTypes replaces the field, a reference obtained
     * earlier no longer sees updates.
     */
    public Map<String, List<Info>> getBatchMonitorInfo() {
	return this.infoMap;
    }

}
