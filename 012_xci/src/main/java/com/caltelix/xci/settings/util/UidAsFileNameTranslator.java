/*
 * Decides from the admin UidAsFileName settings whether a file is named by its UID, with listed
 * extensions acting as exceptions or as the only cases.
 */
package com.caltelix.xci.settings.util;

import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Administration;

import java.util.List;

public class UidAsFileNameTranslator {

    public static boolean useUidAsFilename(String file) {


        Administration.UidAsFileName uidAsFileName = Settings.admin().getAdministration() != null ? Settings.admin().getAdministration().getUidAsFileName() : null;


        if (uidAsFileName != null) {

            List<String> exludeFileExtensionsList = uidAsFileName.getExcludeFileExtension();
            // Takes the text after the last dot, or the whole name if there is no dot: "a.b.stp"
            // gives "stp"; matching is case-sensitive.
            String fileName = file.substring(file.lastIndexOf('.') + 1);


            if (uidAsFileName.isRename()) {
                return !exludeFileExtensionsList.contains(fileName);
            }
            else {
                return exludeFileExtensionsList.contains(fileName);
            }


        }
        return Administration.UidAsFileName.DEFAULT_RENAME;
    }
}
