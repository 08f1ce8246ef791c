package com.caltelix.xci.pdm.service.file;

/**
 * Class that is used to describe which file should be downloaded from a PDM (at least the minimum).
 * <p>
 * uid = uid of the modelObject
 * <p>
 * filename = filename you want to assign to the file after downloading
 */
public record PdmFileDownloadInput(String uid, String filename) {
}
