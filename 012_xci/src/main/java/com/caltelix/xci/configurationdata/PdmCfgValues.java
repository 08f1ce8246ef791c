/*
 * Holds configuration values as parallel arrays of names, config ids, values and multiselect
 * flags, copied from the given lists. Entries are matched by index, and the list lengths are not
 * checked against each other.
 */
package com.caltelix.xci.configurationdata;

import java.util.Arrays;
import java.util.List;

public class PdmCfgValues {
    private String[] configIds;
    private String[] names;
    private String[] values;
    private Boolean[] multiselects;

    public PdmCfgValues(List<String>names, List<String>configIds, List<String>values){
        this.configIds=configIds.toArray(new String[configIds.size()]);
        this.names=names.toArray(new String[names.size()]);
        this.values=values.toArray(new String[values.size()]);
        // Sized by the value count, with every flag false when no flags are given.
        this.multiselects = new Boolean[values.size()];
        Arrays.fill(this.multiselects,false);
    }
    public PdmCfgValues(List<String>names, List<String>configIds, List<String>values, List<Boolean> multiselects){
        this.configIds = configIds.toArray(new String[configIds.size()]);
        this.names = names.toArray(new String[names.size()]);
        this.values = values.toArray(new String[values.size()]);
        this.multiselects = multiselects.toArray(new Boolean[multiselects.size()]);
    }

    /**
     * The getters return the internal arrays, so a caller's writes change this object.
     */
    public String[] getConfigIds() {
        return configIds;
    }

    public String[] getNames() {
        return names;
    }

    public String[] getValues() {
        return values;
    }

    public Boolean[] getMultiselects() { return  multiselects;}
}
