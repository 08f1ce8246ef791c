/*
 * Prepares NX data for preprocessing and runs it for one stored structure. After the skip and
 * parameter checks, doNXPreprocessing reads an optional pipe-separated ID-to-PDM-UID mapping from
 * the structure's store directory. It then walks the XPDMXML product structure to find the topmost
 * NX products, writes one PLMXML file per such product with that mapping, and hands each file to
 * the COMRecon NX converter server. Messages from all runs are collected into one list and decide
 * whether the returned status is success, warning or failure.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.converterserver.COMReconNXConverterServerManager;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.plmxml.PLMXMLWriter;
import com.caltelix.xci.xpdmxml.CADOrigin;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements the business logic of NX Preprocessing
 */
public class NXPreprocessing implements XciService<String> {

    private static final Logger LOG = LogManager.getLogger(NXPreprocessing.class);

    /**
     * Parameters of the NX preprocessing
     */
    private final ServiceParameters params;

    /**
     * State of the NX preprocessing (failure, success, ...)
     */
    private final ServiceStatus state;

    /**
     * Prefix of the generated PLMXML names; for a root product with id P1 the file is
     * nxPreprocessing_P1.plmxml in the structure's work directory.
     */
    private static final String NX_PREPROCESSING_INPUT_FILENAME_BASE = "nxPreprocessing";

    /**
     * Creates a new instance of {@link NXPreprocessing} using the specified
     * parameters.
     *
     * @param params the parameters for parameterizing the NX Preprocessing
     */
    public NXPreprocessing(ServiceParameters params) {
        this.params = params;
        this.state = new ServiceStatus(Activity.NX_PREPROCESS,
                this.params.structureId,
                this.params.parentOperationCtx,
                params.report);
    }

    /**
     * Performs the NX preprocessing, i.e. writing PLMXML files for the NX root products with the PDM UID mapping and
     * running the NX preprocessing on them.
     *
     * @return the service status
     */
    public ServiceStatus doNXPreprocessing() {
        try (OperationContext ctx = this.state.getContext()) {
            // Skipping needs both isForce set to false (it defaults to true) and a context skip
            // mode that permits it; the aggregated information is stored as the result before
            // returning.
            if (!this.params.isForce && this.maySkip()) {
                this.state.setResult(ctx.getAggregatedOperationInformation());
                this.state.setStatus(Status.SKIPPED);
                return this.state;
            }
            // This check comes after the skip check, so a skipped run reports SKIPPED even when no
            // structure id was given.
            if (StringUtil.isNullOrEmpty(this.params.structureId)) {
                this.state.setStatus(Status.FAILED_INVALID_PARAMETERS);
                LOG.error("no structure id specified");
                return this.state;
            }
            this.state.setStatus(Status.RUNNING);
            // The work directory is resolved from the persistent directory and the structure id;
            // the mapping file is read from it and the PLMXML files are written into it.
            File workDirectory = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir()).getInStoreFile(params.structureId);
            Map<String, String> pdmUidMap = new HashMap<>();
            Path pdmUidMapping = Paths.get(workDirectory.getAbsolutePath(), "pdmUidMapping.txt");
            if (Files.exists(pdmUidMapping)) {
                try {
                    for (String s : Files.readAllLines(pdmUidMapping)) {
                        if (s.isBlank()) {
                            continue;
                        }
                        // The pipe is escaped because split takes a regex. For example, "X1|U1"
                        // maps X1 to U1, while "X1|U1|Z" gives three parts and is logged and
                        // dropped. For "X1|" the trailing empty part is removed, so only one part
                        // is left and the line is rejected. A repeated key keeps the value from
                        // its last line.
                        String[] split = s.split("\\|");
                        if (split.length == 2) {
                            pdmUidMap.put(split[0], split[1]);
                        } else {
                            LOG.error("Invalid pdmUidMapping line: {}", s);
                        }
                    }
                } catch (IOException e) {
                    // A read error ends the whole run; the outer catch turns it into a FAILED
                    // status.
                    throw new XciException("Failed to read XPDMXML ID to PDM UID mapping file: " + pdmUidMapping, e);
                }
            } else {
                // A missing mapping file is not an error; the PLMXML files are then written with
                // an empty map.
                LOG.warn("no PDM UID mapping file found for NX preprocessing");
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("got PDM UID mapping: {}", pdmUidMap.entrySet().stream()
                        .map(e -> '(' + e.getKey() + ", " + e.getValue() + ')')
                        .collect(Collectors.joining(", ")));
            }
            Set<Product> rootProducts = findNXRootProducts();
            if (LOG.isDebugEnabled()) {
                LOG.debug("found {} NX root assemblies in XPDMXML with root nodes: {}",
                        rootProducts.size(),
                        rootProducts.stream().map(Product::toString).collect(Collectors.joining(", ")));
            }
            List<Path> plmXmlFiles = new ArrayList<>();
            // Every PLMXML file is written before any preprocessing starts, so a writer exception
            // stops the run before the converter server is called.
            for (Product rootProduct : rootProducts) {
                Path plmXmlPath = Paths.get(workDirectory.getAbsolutePath(),
                        NX_PREPROCESSING_INPUT_FILENAME_BASE + '_' + rootProduct.getId() + ".plmxml");
                new PLMXMLWriter().write(params.xpdmxml, rootProduct, plmXmlPath, pdmUidMap);
                plmXmlFiles.add(plmXmlPath);
            }
            boolean failure = false;
            List<String> messages = new ArrayList<>();
            // The same message list is shared by every run, and later files are still processed
            // after an earlier one fails.
            for (Path plmXmlFile : plmXmlFiles) {
                LOG.info("running NX preprocessing for {}", plmXmlFile);
                boolean success = COMReconNXConverterServerManager
                        .getInstance()
                        .preprocess(ctx, workDirectory.getAbsolutePath(), plmXmlFile, messages, this.params.jobId);
                LOG.info("NX preprocessing finished: {}", success ? "success" : "failed");
                if (!success) {
                    failure = true;
                }
            }
            // After a failure, every collected message goes into the report and the exception
            // text. Without a failure, any messages give WARNING and none give SUCCESS.
            if (failure) {
                StringBuilder errorMessage = new StringBuilder("NX Preprocessing failed:");
                for (String message : messages) {
                    if (params.report != null) {
                        params.report.getMessages().add(message);
                    }
                    errorMessage.append("\n").append(message);
                }
                this.state.setStatus(Status.FAILED, new XciException(errorMessage.toString()));
            } else if (!messages.isEmpty()) {
                if (params.report != null) {
                    for (String message : messages) {
                        params.report.getMessages().add(message);
                    }
                }
                this.state.setStatus(Status.WARNING);
            } else {
                this.state.setStatus(Status.SUCCESS);
            }
        } catch (Throwable e) {
            ExceptionFormater.logException(LOG, "failed to do NX preprocessing", e);
            this.state.setStatus(Status.FAILED, e);
        }
        return this.state;
    }

    /**
     * Find the root nodes of all sub-trees of the product structure whose root product has NX CAD origin
     *
     * @return set of root products of the NX sub trees in the structure
     */
    private Set<Product> findNXRootProducts() {
        // Builds an owner-to-children map: each ProductInst adds its instancing product to the
        // list of its owning product.
        Map<Product, List<Product>> ownerProductMap = new HashMap<>();
        for (ProductInst productInst : params.xpdmxml.getAll(ProductInst.class)) {
            ownerProductMap.computeIfAbsent(params.xpdmxml.get(Product.class, productInst.getOwned()), k -> new ArrayList<>())
                    .add(params.xpdmxml.get(Product.class, productInst.getInstancing()));
        }
        return findNXRootProducts(params.xpdmxml.getProductStructure().getRoots(), ownerProductMap);
    }

    /**
     * Walks down from the given products. An NX product is collected and its children are not
     * visited, while any other product recurses into its children. A product with no entry gets
     * null from the map, which the null check treats as no children. Example: non-NX root A owns
     * NX B and non-NX C, and C owns NX D; the result is {B, D}.
     */
    private Set<Product> findNXRootProducts(List<Product> rootProducts, Map<Product, List<Product>> ownerProducts) {
        Set<Product> found = new HashSet<>();
        if (rootProducts != null) {
            for (Product product : rootProducts) {
                if (product.getCADOrigin() != null && product.getCADOrigin() == CADOrigin.NX) {
                    found.add(product);
                } else {
                    found.addAll(findNXRootProducts(ownerProducts.get(product), ownerProducts));
                }
            }
        }
        return found;
    }

    /**
     * @return {@code true} if operation may be skipped, {@code false} otherwise
     */
    private boolean maySkip() {
        // Only the ALLOW and ENFORCE modes allow skipping; every other mode makes the
        // preprocessing run.
        return switch (this.state.getContext().maySkip()) {
            case ALLOW, ENFORCE -> true;
            default -> false;
        };
    }

    @Override
    public ServiceStatus getStatus() {
        return this.state;
    }

    /**
     * Class for holding the parameters for the NX preprocessing
     */
    public static class ServiceParameters extends XciServiceParamsSkeleton {
        /**
         * Defaults to true, so a run is never skipped unless the caller sets this to false.
         */
        public boolean isForce = true;
        public String structureId;
        public String jobId;
        public XpdmXml xpdmxml;
    }

    /**
     * Class for representing the responses of the {@code doNXPreprocessing} method
     */
    public static class ServiceStatus extends XciServiceStatusSkeleton<String> {

        public ServiceStatus(Activity activity,
                             String structureId,
                             OperationContext ctx,
                             Report report) {
            super(activity, structureId, ctx, report);
        }
    }

}
