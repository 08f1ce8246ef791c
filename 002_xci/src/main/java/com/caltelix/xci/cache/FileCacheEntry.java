package com.caltelix.xci.cache;

import com.caltelix.xci.commons.StringUtil;

import java.io.File;

public class FileCacheEntry {

    static final String SEPARATOR_REGEX = "\\|:\\|";
    static final String SEPARATOR = "|:|";

    /**
     * Technical object id of an arbitrary object
     */
    private String objectId;
    /**
     * Type of the object
     */
    private String objectType;
    /**
     * The arbitrary version of this object
     */
    private String objectVersion;
    /**
     * Timestamp of last modification of the object
     */
    private String modified;
    /**
     * Path to file in cache
     */
    private String filePath;
    /**
     * Type of file (e.g content)
     */
    private String fileType;

    public String getObjectId() {
        return objectId;
    }
    public String getObjectType() {
        return objectType;
    }
    public String getObjectVersion() {
        return objectVersion;
    }
    public String getModified() {
        return modified;
    }
    public String getFileType() {
        return fileType;
    }

    /**
     * new entry from line with separators
     *
     * @param line
     */
    public FileCacheEntry(String line) {
        fromTextLine(line);
    }

    /**
     * New Entry
     *
     * @param objectType    the type of the object the cache is for
     * @param objectId      the ID of the object the cache is for
     * @param objectVersion the version of the object
     * @param modified      time of modification
     * @param fileType      the type of the file
     * @param filePath      the path to the file on HDD
     */
    public FileCacheEntry(String objectType, String objectId, String objectVersion, String modified, String fileType, String filePath) {
        this.objectId = objectId;
        this.objectType = objectType;
        this.objectVersion = objectVersion;
        this.modified = modified;
        this.filePath = filePath;
        this.fileType = fileType;
    }

    /**
     * Parses a text line to extract the data
     *
     * @param line the line containing the data
     */
    public void fromTextLine(String line) {
        // The separator is regex-escaped because "|" is a regex metacharacter. Fewer than five
        // fields throws ArrayIndexOutOfBoundsException, which readIndex catches and logs. The
        // sixth field is optional: lines without it get an empty file type.
        String[] data = line.split(SEPARATOR_REGEX);
        objectId = data[0];
        objectType = data[1];
        objectVersion = data[2];
        modified = data[3];
        filePath = data[4];
        if (data.length > 5) {
            fileType = data[5];
        } else {
            fileType = "";
        }
    }

    /**
     * Joins the {@link FileCacheEntry value fields} into a single text line.
     *
     * @return the line with separators
     */
    public String toTextLine() {
        // A null field is written as the text "null" and later reads back as that string. A field
        // containing "|:|" would shift the following fields when parsed back.
        return objectId + SEPARATOR + objectType + SEPARATOR + objectVersion + SEPARATOR + modified + SEPARATOR + filePath + SEPARATOR + fileType;
    }

    /**
     * Checks if valid or not.
     *
     * @return {@code false} if no file path is set or the file does not exist
     */
    public boolean isValid() {
        // check filepath
        if (filePath == null || filePath.trim().length() == 0) {
            return false;
        }
        // Validity checks the disk on every call, so an entry can turn invalid at any time.
        // Callers treat it as current only for that moment.
        File file = new File(filePath);
        return file.exists();
    }
    /**
     * Check if this cache entry is for the given object type, id, version, modification time and file type.
     *
     * @return all given attributes are equal
     */
    public boolean matches(String objectType, String objectId, String objectVersion, String modified, String fileType) {
        // The argument is dereferenced, so a null objectType, objectId, objectVersion or fileType
        // throws NullPointerException. Only modified may be null, and a null modified means it is
        // not compared.
        if (objectType.equals(this.objectType) == false) {
            return false;
        }
        if (objectId.equals(this.objectId) == false) {
            return false;
        }
        if (objectVersion.equals(this.objectVersion) == false) {
            return false;
        }
        // modified kann optional angegeben werden
        if (modified != null) {
            if (modified.equals(this.modified) == false) {
                return false;
            }
        }
        if (fileType.equals(this.fileType) == false) {
            return false;
        }

        return true;
    }

    /**
     * A literal "*" skips a field entirely. Any other pattern goes to
     * StringUtil.compareStringWithWildcard, including null values.
     */
    public boolean matchesWithWildcards(String objectType, String objectId, String objectVersion, String modified, String fileType) {
        if (!"*".equals(objectType)) {
            if (StringUtil.compareStringWithWildcard(this.objectType, objectType) == false) {
                return false;
            }
        }
        if (!"*".equals(objectId)) {
            if (StringUtil.compareStringWithWildcard(this.objectId, objectId) == false) {
                return false;
            }
        }
        if (!"*".equals(objectVersion)) {
            if (StringUtil.compareStringWithWildcard(this.objectVersion, objectVersion) == false) {
                return false;
            }
        }
        if (!"*".equals(modified)) {
            if (StringUtil.compareStringWithWildcard(this.modified,modified) == false) {
                return false;
            }
        }
        if (!"*".equals(fileType)) {
            if (StringUtil.compareStringWithWildcard(this.fileType,fileType) == false) {
                return false;
            }
        }

        return true;
    }



    public String getFilePath() {
        return filePath;
    }

    @Override
    public String toString() {
        return toTextLine();
    }
}
