/*
 * Runs a list of part revision queries in parallel against the Aras session and returns their
 * results. Each input becomes a task tagged with its list position, and the tasks go to a bulk
 * executor whose parallel width comes from the admin settings. Each task calls the PDM system's
 * attribute search with this service's session.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.concurrent.BulkTaskExecutor;
import com.caltelix.xci.concurrent.BulkTaskResult;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.service.PdmQueryService;
import com.caltelix.xci.pdm.service.query.PdmQueryInput;
import com.caltelix.xci.pdm.service.query.PdmQueryResult;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Pdm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

public class ArasQueryService extends AbstractArasService implements PdmQueryService {

    public ArasQueryService(final IPdmSession session) throws PdmException {
        super(session);
    }

    @Override
    public List<PdmQueryResult> findPartRevisionByAttributesBulk(final List<PdmQueryInput> queryInputsList) throws PdmException {
        final String FUNCTION_NAME = "ArasQueryService.findPartRevisionByAttributesBulk";
        Tasklogger.startFunction(FUNCTION_NAME);
        List bulkOperationResults;

        try {
            ArrayList<Callable<BulkTaskResult<PdmQueryResult>>> bulkOperations = new ArrayList<>();
            for (int i = 0; i < queryInputsList.size(); ++i) {
                // The task id is the input's index, which lets each result be matched back to its
                // query.
                bulkOperations.add(new ArasBulkQueryTask(i, queryInputsList.get(i)));
            }

            // The built-in default applies when the settings have no Pdm or BulkOperation section;
            // otherwise the configured size is used.
            int bulkTaskParallelSize = Pdm.BulkOperation.DEFAULT_PARTREVISIONQUERYPARALLELSIZE.intValue();
            if (Settings.admin().getPdm() != null && Settings.admin().getPdm().getBulkOperation() != null)
                bulkTaskParallelSize = Settings.admin().getPdm().getBulkOperation().getPartRevisionQueryParallelSize().intValue();

            // The try-with-resources block closes the executor once run returns or throws, and the
            // executor's name embeds the input list's hash code.
            try (BulkTaskExecutor executor = new BulkTaskExecutor("Aras BulkPartRevisionQuery [" + Objects.hashCode(queryInputsList) + "]", bulkTaskParallelSize, bulkOperations )) {
                bulkOperationResults = executor.run();
            }
        } catch (Exception ex) {
            // Any failure, whether in building tasks, reading settings or running the executor, is
            // wrapped in a PdmException with the function name prefixed.
            throw new PdmException(FUNCTION_NAME + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endFunction(FUNCTION_NAME);
        }

        return bulkOperationResults;
    }

    private class ArasBulkQueryTask implements Callable<BulkTaskResult<PdmQueryResult>> {
        private final int taskId;
        private final PdmQueryInput queryInput;

        private ArasBulkQueryTask(int taskId, PdmQueryInput queryInput) {
            this.taskId = taskId;
            this.queryInput = queryInput;
        }

        @Override
        public BulkTaskResult<PdmQueryResult> call() throws Exception {
            // Uses the enclosing service's session, passes an empty list as the fifth argument,
            // and lets the input's maximum count limit the results.
            final IPdmModelObject[] results = PdmSystem.getInstance().findPartRevisionByAttributes(
                    session,
                    queryInput.objectType,
                    queryInput.attributeNames,
                    queryInput.attributeValues,
                    new ArrayList<>(),
                    queryInput.maxNumToReturn
            );

            return new BulkTaskResult<>(taskId, new PdmQueryResult(results));
        }

        @Override
        public String toString() {
            // Joins names and values with commas, so names [a, b] and values [1, 2] print as
            // "attribute names [a,b] attribute values [1,2]".
            return "Aras BulkQueryTask [" + taskId + "] object type [" + queryInput.objectType + "] " +
                    "attribute names [" + String.join(",", queryInput.attributeNames) + "] attribute values [" + String.join(",", queryInput.attributeValues) + "]";
        }

    }
}
