/*
 * Gathers database records for a set of operations, the products and documents related to them,
 * and the root product, then renders two XML summaries from them. aggregateOperationInformation,
 * or its entry-point variant, resets the state and loads the data, and must run before either
 * getter. The first getter call builds both XML builders at once and sets a flag so that later
 * calls reuse them. A new aggregation clears the flag and the builders.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.xml.LightXmlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

public class InformationAggregator {

    private final DBAdapter adapter;

    private com.caltelix.xci.db.xciDB1.table.Operation.OperationData[] operations;
    private com.caltelix.xci.db.xciDB1.table.Product.ProductData[] products;
    private com.caltelix.xci.db.xciDB1.table.Document.DocumentData[] documents;
    private com.caltelix.xci.db.xciDB1.table.Product.ProductData rootProduct;
    /**
     * Guards the lazy build. It is reset only by init, so data loaded after the first getter call
     * needs a new aggregation to be rendered.
     */
    private boolean isAggregatedOperationInformationWritten;
    private LightXmlBuilder aggInformationBuilder;
    private LightXmlBuilder relatedObjectsBuilder;

    public InformationAggregator(DBAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Collects the ids of every operation with this entry point and aggregates them together.
     */
    public void aggregateOperationInformationByEntryPoint(String entryPoint) throws DBException {
        List<Long> operationIds = new ArrayList<>();
        Operation.OperationData[] datas = adapter.getOperation().getOperationsByEntryPoint(entryPoint);
        for (int i = 0; i < datas.length; ++i) {
            operationIds.add(datas[i].id);
        }

        Long[] ids = operationIds.toArray(new Long[operationIds.size()]);
        aggregateOperationInformation(ids);
    }

    /**
     * Empty arrays instead of nulls let the writer loop over the arrays without null checks, even
     * before data is loaded.
     */
    public void init() {
        this.operations = new Operation.OperationData[0];
        this.products = new Product.ProductData[0];
        this.documents = new Document.DocumentData[0];
        this.rootProduct = null;
        this.isAggregatedOperationInformationWritten = false;
        this.aggInformationBuilder = null;
        this.relatedObjectsBuilder = null;
    }

    public void aggregateOperationInformation(Long...operationIds) throws DBException {
        init();
        getData(operationIds);
    }

    /**
     * The root object comes from the first operation with a non-null root object; the root objects
     * of later operations are ignored.
     */
    private void getData(Long...operationIds) {
        operations = adapter.getOperation().get(operationIds);

        String rootObjectXid = "";
        for (int i = 0; i < operations.length; ++i) {
            if (operations[i] != null && operations[i].rootObject != null) {
                rootObjectXid = operations[i].rootObject;
                break;
            }

        }

        // The same id list is looked up in both the product and the document table; null entries
        // in the results are skipped by the loops here and in the writer.
        String[] relatedObjectsXids = adapter.getOperationRelated().getRelatedObjects(operationIds);
        products = adapter.getProduct().get(relatedObjectsXids);
        documents = adapter.getDocument().get(relatedObjectsXids);

        for (int i = 0; i < products.length; ++i) {
            // The root product is the first loaded product whose 3DX id equals the root object id;
            // it stays null when none matches.
            if (products[i] != null && rootObjectXid.equals(products[i].v6XID)) {
                rootProduct = products[i];
                break;
            }
        }
    }

    private void writeAggregatedOperationInformationResult() throws XMLStreamException {
        if (!isAggregatedOperationInformationWritten) {

            aggInformationBuilder = new LightXmlBuilder();
            relatedObjectsBuilder = new LightXmlBuilder();

            // Activity and entry point come from the first operation only; the fallback values are
            // used when no operation was loaded.
            Integer activityCode = -1;
            String entryPoint = "";

            if (operations.length > 0) {
                activityCode = operations[0].activity;
                entryPoint = operations[0].entryPoint;
            }

            relatedObjectsBuilder.obj("objects", Activity.valueOf(activityCode).name());
            // Non-null products are numbered for their element names, and the last number is the
            // item-revision count. For example, products [A, null, B] are written as elements "1"
            // and "2", and no_item_revisions is 2.
            int revisionNo = 0;
            for (int i = 0; i < products.length; ++i) {
                if (products[i] != null) {
                    ++revisionNo;
                    writeObjInfo(relatedObjectsBuilder, products[i], Integer.toString(revisionNo));
                }
            }

            long totalSize = 0;

            // Counts documents per PDM document type and sums the sizes that are present. Two
            // documents of one type sized 10 and 5, plus one of another type with a null size,
            // give no_ counts of 2 and 1 and size 15. Because HashMap order is unspecified, the
            // order of these attributes can vary.
            Map<String, Integer> documentTypeCountMap = new HashMap<String, Integer>();
            for (int i = 0; i < documents.length; ++i) {
                if (documents[i] != null) {
                    Integer count = documentTypeCountMap.get(documents[i].pdmDocumentType);
                    if (count == null) {
                        count = 0;
                    }

                    ++count;
                    documentTypeCountMap.put(documents[i].pdmDocumentType, count);

                    if (documents[i].size != null) {
                        totalSize += documents[i].size;
                    }
                }
            }

            aggInformationBuilder.obj(entryPoint, Activity.valueOf(activityCode).name());
            aggInformationBuilder.attr("no_item_revisions", revisionNo);
            aggInformationBuilder.attr("size", totalSize);

            for (Map.Entry<String, Integer> entry : documentTypeCountMap.entrySet()) {
                aggInformationBuilder.attr("no_" + entry.getKey(), entry.getValue());
            }

            if (rootProduct != null) {
                writeObjInfo(aggInformationBuilder, rootProduct, "rootObject");
            }

            isAggregatedOperationInformationWritten = true;
        }
    }

    /**
     * Writes an ObjectPair element with a PDMObject child and a V6Object child, each closed by
     * endObj so the nesting stays balanced. Dates become epoch milliseconds or null, and
     * sequence_id is always null.
     */
    private void writeObjInfo(LightXmlBuilder builder, Product.ProductData data, String elementName)
            throws XMLStreamException {
        builder.obj(elementName, "ObjectPair");
        builder.obj(elementName, "PDMObject");
        builder.attr("UID", data.pdmRevisionOBID);
        builder.attr("type", data.pdmType);
        builder.attr("part_id", data.pdmPartID);
        builder.attr("revision_id", data.pdmRevisionID);
        builder.attr("sequence_id", null);
        builder.attr("lastModDate", data.pdmLastModDate != null ? data.pdmLastModDate.getTime() : null);
        builder.endObj();
        builder.obj(elementName, "V6Object");
        builder.attr("XID", data.v6XID);
        builder.attr("familyXID", data.v6FamilyXID);
        builder.attr("familyIndex", data.v6FamilyIndex);
        builder.attr("type", data.v6Type);
        builder.attr("name", data.v6ExternalID);
        builder.attr("revision", data.v6RevisionName);
        builder.attr("minor-revision", data.v6MinorRevision);
        builder.attr("lastModDate", data.v6LastModDate != null ? data.v6LastModDate.getTime() : null);
        builder.endObj();
        builder.endObj();
    }

    /**
     * Both getters return strings from the same lazily built pair of builders, so calling them in
     * either order gives the same result.
     */
    public String getAggregatedOperationInformationResult() throws XMLStreamException {
        writeAggregatedOperationInformationResult();
        return aggInformationBuilder.toString();
    }

    public String getRelatedObjectsInformationResult() throws XMLStreamException {
        writeAggregatedOperationInformationResult();
        return relatedObjectsBuilder.toString();
    }
}
