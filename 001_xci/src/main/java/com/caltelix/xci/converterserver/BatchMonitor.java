/*
 * Counts, per converter server URL, how many batch jobs of each kind are running, using the key
 * "local" for jobs on this host. Both increaseType and decreaseType map a ConverterServerTaskType
 * onto a BatchType, then move the matching Info row in that URL's list up or down.
 * registerBatchType seeds zero-count rows so that a type is listed before any job runs. Every
 * method here that changes a list is synchronized on the instance, and cleanTypes rebuilds the map
 * without rows that have dropped to zero.
 */
package com.caltelix.xci.converterserver;

import com.caltelix.xci.convertertask.ConverterServerTaskType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// singleton class
public class BatchMonitor  {
	private static final Logger LOG = LogManager.getLogger(BatchMonitor.class);

	public static final String LOCAL = "local";

	public enum BatchType {
		V5ToV6Pre, V6ToV5Post, NXToV6Pre,
		FileExport, MappingInfo,
		Cloc, SetFilter,
		XPDMExport, XPDMImport,
		FolderImport, FolderExport,
		Revise,
		FileConversion, EffectivityExport
	}

	/**
	 * One counter row: type is fixed when the row is created, and count is the number of running
	 * jobs; the decrease path stops at zero.
	 */
	public static class Info {
		public int count;
		public BatchType type;
	}

	private static final BatchMonitor batchMonitor = new BatchMonitor();

	public static BatchMonitor get() {
		return batchMonitor;
	}

	/**
	 * Keyed by server URL or LOCAL; each value is a plain ArrayList with at most one Info per
	 * BatchType, and this class changes those lists only inside synchronized methods.
	 */
	private final Map<String, List<Info>> urlToCSInfoMap = new ConcurrentHashMap<>();

	public void registerLocalBatchType(BatchType batchType) {
		registerBatchType(LOCAL, batchType);
	}

	/**
	 * Adds a zero-count row unless the URL already has one for this type; a repeated registration
	 * returns early and leaves counts untouched.
	 */
	public synchronized void registerBatchType(final String url, final BatchType batchType) {
		LOG.debug("BatchMonitor.putType [{}][{}]", url, batchType);
		List<Info> infoList = this.urlToCSInfoMap.get(url);
		if (infoList == null) {
			infoList = new ArrayList<>();
			Info info = new Info();
			info.count = 0;
			info.type = batchType;
			infoList.add(info);
			this.urlToCSInfoMap.put(url, infoList);
		} else {
			for (Info info : infoList) {
				if (info.type == batchType) {
					return;
				}
			}
			Info info = new Info();
			info.count = 0;
			info.type = batchType;
			infoList.add(info);
		}
		// Only this method sorts, so rows appended later by increaseTypeInternal stay in arrival
		// order; registering Revise, Cloc, FileExport gives Cloc, FileExport, Revise.
		this.urlToCSInfoMap.get(url).sort(Comparator.comparing(o -> o.type.name()));
	}

	void increaseLocalType(ConverterServerTaskType taskType) {
		increaseType(LOCAL, taskType);
	}

	/**
	 * These cases match the switch expression in decreaseType, which the compiler forces to cover
	 * every enum constant, so each task type maps to exactly one BatchType.
	 */
	void increaseType(final String url, final ConverterServerTaskType taskType) {
		LOG.debug("BatchMonitor.increaseType [{}][{}]", url, taskType.value());
		switch (taskType) {
			case COMRECON_V5_PREPROCESSING:
				increaseTypeInternal(url, BatchType.V5ToV6Pre);
				break;
			case COMRECON_V5_POSTPROCESSING:
				increaseTypeInternal(url, BatchType.V6ToV5Post);
				break;
			case COMRECON_NX_PREPROCESSING:
				increaseTypeInternal(url, BatchType.NXToV6Pre);
				break;
			case TSI3DXBATCH_V6_CLOC:
				increaseTypeInternal(url, BatchType.Cloc);
				break;
			case TSI3DXBATCH_V6_EFFECTIVITY_EXPORT:
				increaseTypeInternal(url, BatchType.EffectivityExport);
				break;
			case TSI3DXBATCH_V6_FILE_EXPORT:
				increaseTypeInternal(url, BatchType.FileExport);
				break;
			case TSI3DXBATCH_V6_FOLDER_EXPORT:
				increaseTypeInternal(url, BatchType.FolderExport);
				break;
			case TSI3DXBATCH_V6_FOLDER_IMPORT:
				increaseTypeInternal(url, BatchType.FolderImport);
				break;
			case TSI3DXBATCH_V6_MAPPING_INFO:
				increaseTypeInternal(url, BatchType.MappingInfo);
				break;
			case TSI3DXBATCH_V6_REVISE:
				increaseTypeInternal(url, BatchType.Revise);
				break;
			case TSI3DXBATCH_V6_SET_FILTER:
				increaseTypeInternal(url, BatchType.SetFilter);
				break;
			case TSI3DXBATCH_V6_XPDM_IMPORT:
				increaseTypeInternal(url, BatchType.XPDMImport);
				break;
			case TSI3DXBATCH_V6_XPDM_EXPORT:
				increaseTypeInternal(url, BatchType.XPDMExport);
				break;
			case FILE_CONVERSION:
				increaseTypeInternal(url, BatchType.FileConversion);
				break;
		}
	}

	/**
	 * Creates the list or the row with count 1 when missing, so a type that was never registered
	 * can still be counted.
	 */
	private synchronized void increaseTypeInternal(final String url, final BatchType batchType) {
		List<Info> infoList = this.urlToCSInfoMap.get(url);
		if (infoList == null) {
			infoList = new ArrayList<>();
			Info info = new Info();
			info.count = 1;
			info.type = batchType;
			infoList.add(info);
			this.urlToCSInfoMap.put(url, infoList);
		} else {
			for (Info info : infoList) {
				if (info.type == batchType) {
					info.count++;
					return;
				}
			}
			Info info = new Info();
			info.count = 1;
			info.type = batchType;
			infoList.add(info);
		}
	}

	void decreaseLocalType(ConverterServerTaskType taskType) {
		decreaseType(LOCAL, taskType);
	}

	/**
	 * A missing list, a missing row or a count already at 0 only logs a warning, so unbalanced
	 * decreases neither throw nor go negative.
	 */
	synchronized void decreaseType(final String url, final ConverterServerTaskType taskType) {
		LOG.debug("BatchMonitor.decreaseType [{}][{}]", url, taskType.value());
		List<Info> infoList = this.urlToCSInfoMap.get(url);
		if (infoList == null) {
			LOG.warn("cannot decrease batch usage for [{}][{}], no batch info found", url, taskType.value());
			return;
		}
		BatchType batchType = switch (taskType) {
			case COMRECON_V5_PREPROCESSING -> BatchType.V5ToV6Pre;
			case COMRECON_V5_POSTPROCESSING -> BatchType.V6ToV5Post;
			case COMRECON_NX_PREPROCESSING -> BatchType.NXToV6Pre;
			case TSI3DXBATCH_V6_CLOC -> BatchType.Cloc;
			case TSI3DXBATCH_V6_EFFECTIVITY_EXPORT -> BatchType.EffectivityExport;
			case TSI3DXBATCH_V6_FILE_EXPORT -> BatchType.FileExport;
			case TSI3DXBATCH_V6_FOLDER_EXPORT -> BatchType.FolderExport;
			case TSI3DXBATCH_V6_FOLDER_IMPORT -> BatchType.FolderImport;
			case TSI3DXBATCH_V6_MAPPING_INFO -> BatchType.MappingInfo;
			case TSI3DXBATCH_V6_REVISE -> BatchType.Revise;
			case TSI3DXBATCH_V6_SET_FILTER -> BatchType.SetFilter;
			case TSI3DXBATCH_V6_XPDM_IMPORT -> BatchType.XPDMImport;
			case TSI3DXBATCH_V6_XPDM_EXPORT -> BatchType.XPDMExport;
			case FILE_CONVERSION -> BatchType.FileConversion;
		};

		for (Info info : infoList) {
			if (info.type == batchType) {
				if (info.count == 0) {
					LOG.warn("cannot decrease batch usage for [{}][{}], already 0", url, batchType);
				} else {
					info.count--;
				}
				return;
			}
		}
		LOG.warn("cannot decrease batch usage for [{}][{}], no info for batch type", url, batchType);
	}

	/**
	 * Returns the live map rather than a copy, so callers see later count changes.
	 */
	public Map<String, List<Info>> getConverterServerInfo() {
		return this.urlToCSInfoMap;
	}

	public synchronized void cleanTypes() {
		// The snapshot is needed because the same map is cleared and refilled below.
		Map<String, List<Info>> oldData = new HashMap<>(this.urlToCSInfoMap);
		this.urlToCSInfoMap.clear();
		for (String url : oldData.keySet()) {
			List<Info> infoList = oldData.get(url);
			if (infoList == null || infoList.isEmpty()) continue;
			for (Info info : infoList) {
				if (info.count > 0) {
					// Replays each count through increaseTypeInternal: a row with count 3 becomes
					// three calls that rebuild it as 1, 2, 3. Rows at 0, including rows seeded by
					// registerBatchType, disappear, and so do URLs that have no rows left.
					for (int i=0; i<info.count; i++) {
						increaseTypeInternal(url, info.type);
					}
				}
			}
		}
	}
}
