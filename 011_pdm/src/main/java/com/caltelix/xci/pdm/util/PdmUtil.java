/*
 * Builds query parameters for finding an item revision, choosing field names to match the type of
 * the current PDM system.
 */
package com.caltelix.xci.pdm.util;

import com.caltelix.xci.pdm.PdmSystem;

import java.util.ArrayList;
import java.util.List;

public class PdmUtil {

    private PdmUtil() {
    }

    public static PdmQueryParams getPdmQueryParameters(String objectType, String itemId, String revision) {
        List<String> fields = new ArrayList<>();
        List<String> values = new ArrayList<>();
        PdmQueryParams params;

        // Each branch adds fields and values in the same order, so index i of fields matches index
        // i of values.
        switch (PdmSystem.getInstance().getType()) {
            // The object type goes into values as classification, not into the objectType slot;
            // e.g. item 100, revision A gives values 100, A, objectType.
            case ARAS -> {
                fields.add("item_number");
                fields.add("major_rev");
                fields.add("classification");
                values.add(itemId);
                values.add(revision);
                values.add(objectType);
                params = new PdmQueryParams(null, fields, values);
            }
            case TEAMCENTER -> {
                fields.add("Item ID");
                fields.add("Revision");
                values.add(itemId);
                values.add(revision);
                params = new PdmQueryParams(objectType, fields, values);
            }
            case CIMDB -> {
                fields.add("teilenummer");
                fields.add("t_index");
                values.add(itemId);
                values.add(revision);
                params = new PdmQueryParams(null, fields, values);
            }
            // Any other system type throws an error instead of returning params.
            default -> throw new IncompatibleClassChangeError();
        }

        return params;
    }


}
