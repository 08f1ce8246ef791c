/*
 * Parallel arrays, one cloc request per index, all starting empty.
 */
package com.caltelix.xci.processing;

public class EnoviaClocInput {

    public String[] clocNames = {};
    public String[] clocRevs = {};
    public String[] clocTypes = {};
    public String[] clocIds = {};
    public String[] clocModes = {};
}
