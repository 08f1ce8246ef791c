/*
 * Effectivity-export variant that fixes the task type, the job name "effe_exp" and the batch work
 * directory "effe_exp_w", and passes the input file name to TSI3DXBatchInputFileConverterTask. As
 * a result, its output is expected in workDirectory/effe_exp_w/effe_exp.
 */
package com.caltelix.xci.convertertask;

import org.json.JSONObject;

public class TSI3DXBatchEffectivityExportTask extends TSI3DXBatchInputFileConverterTask {
    /**
     * Package-visible so other code in this package can use the same job name, which also names
     * the result subfolder.
     */
    final static String EFFECTIVITY_EXPORT_JOB_NAME = "effe_exp";
    private final static String EFFECTIVITY_EXPORT_WORKDIR_NAME = "effe_exp_w";

    public TSI3DXBatchEffectivityExportTask(final String workDirectory,
                                            final String serverUrl,
                                            final String environment,
                                            final String inputFileName,
                                            final long timeout,
                                            final boolean isTaskkillEnabled,
                                            final String taskkillCommand) {
        super(ConverterServerTaskType.TSI3DXBATCH_V6_EFFECTIVITY_EXPORT, EFFECTIVITY_EXPORT_JOB_NAME,
                EFFECTIVITY_EXPORT_WORKDIR_NAME, workDirectory, serverUrl, environment, inputFileName, timeout,
                isTaskkillEnabled, taskkillCommand);
    }

    /**
     * This class adds no fields, so the superclass constructors restore everything from the JSON.
     */
    public TSI3DXBatchEffectivityExportTask(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public String toString() {
        return "TSI3DXBatchEffectivityExportTask(" + getTaskParametersAsString() + ")";
    }
}
