package com.caltelix.xci.settings.util;

import com.caltelix.xci.settings.admin.BatchInstallation;

import java.util.List;
import java.util.Set;

/**
 * Static helper only; the private constructor prevents instances.
 */
public class BatchInstallationFilter {


    private BatchInstallationFilter() {
        // Hide implicit public constructor
    }

    /**
     * Get the list of installations for BatchInstallation, 'all' if given set of target installation IDs is empty, all selected, if list is not empty.
     *
     * @param installationList list of installations of server
     * @param targetInstallationIds all or set of targetInstallationIds
     * @return the selected installations
     */
    public static List<BatchInstallation> filterInstallationsByTargetIds(List<? extends BatchInstallation> installationList, Set<String> targetInstallationIds) {
        List<BatchInstallation> batchInstallationList;
        if(targetInstallationIds.isEmpty()){
            batchInstallationList = installationList.stream().map(BatchInstallation.class::cast).toList();
        } else {
            batchInstallationList = installationList.stream()
                .filter( i -> targetInstallationIds.contains(i.getId()))
                .map(BatchInstallation.class::cast).toList();
        }
        return batchInstallationList;
    }

}
