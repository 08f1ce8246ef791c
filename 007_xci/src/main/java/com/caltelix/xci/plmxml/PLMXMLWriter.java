package com.caltelix.xci.plmxml;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.plmxml.entities.Instance;
import com.caltelix.xci.plmxml.entities.InstanceGraph;
import com.caltelix.xci.plmxml.entities.PLMXML;
import com.caltelix.xci.plmxml.entities.Part;
import com.caltelix.xci.plmxml.entities.ProductDef;
import com.caltelix.xci.plmxml.entities.UserData;
import com.caltelix.xci.xpdmxml.CADOrigin;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writer writing a PLMXML file with the NX parts, instances and drawing links of the XPDMXML.
 */
public class PLMXMLWriter {

    /**
     * Counters below make generated ids unique per writer object only; a reused writer continues
     * numbering, so ids stay distinct across calls but differ from a fresh writer's output.
     */
    private static final Logger LOG = LogManager.getLogger(PLMXMLWriter.class);

    // identity transformation Matrix 4x4
    private static final String PLMXML_IDENTITY_TRAFO = "1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1";

    /**
     * Instance ids from this counter start with "INST_", while ProductInst instances reuse their
     * internal id, so the two sources only collide if an internal id has that form.
     */
    private int instanceCounter = 0;
    private int transformCounter = 0;
    private int userDataCounter = 0;

    /**
     * Translates the NX objects of the given XpdmXml into a PLMXML graph structure
     * and serializes it to the file system.
     *
     * @param xml       containing all objects to be serialized to the file system
     * @param rootNode  to be used as root of given xml
     * @param file      target file for PLMXML serialization
     * @param idMapping internal id to UID mapping written as user data of the Parts
     * @throws XciException if marshaling fails
     */
    public void write(XpdmXml xml, Product rootNode, Path file, Map<String, String> idMapping) throws XciException {
        // A failing marshal leaves whatever the marshaller had written to the file; nothing here
        // deletes it.
        LOG.info("translating XPDMXML to PLMXML with root {}", rootNode);
        PLMXML plmXml = buildPlmXml(xml, rootNode, idMapping);

        try {
            // A new JAXBContext is built on every call; it is costly, so writing many files
            // repeats that cost.
            Marshaller m = JAXBContext.newInstance(PLMXML.class).createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            m.marshal(plmXml, file.toFile());
            LOG.info("PLMXML written to {}", file);
        } catch (JAXBException e) {
            // JAXBException is wrapped so callers handle only XciException; the cause is kept for
            // the stack trace.
            throw new XciException("Failed to write PLMXML for NX Preprocessing: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the hierarchic data structure for the PLMXML file.
     * Internally calls methods to read the structure and create the corresponding PLMXML components
     * and to write the structure hierarchies, links and ids.
     *
     * @param xpdmxml   containing all objects to be serialized to the file system
     * @param root      to be used as root of given xml
     * @param idMapping internal id to UID mapping written as user data of the Parts
     * @return PLMXML root node
     */
    private PLMXML buildPlmXml(XpdmXml xpdmxml, Product root, Map<String, String> idMapping) {
        LOG.debug("initializing PLMXML structure");
        PLMXML plmXml = new PLMXML();

        ProductDef pd0 = new ProductDef();
        pd0.setId("PD_0");
        plmXml.setProductDef(pd0);

        InstanceGraph ig0 = new InstanceGraph();
        ig0.setId("IG_0");
        pd0.setInstanceGraph(ig0);

        // first write all parts =========================================================
        List<Product> products = xpdmxml.getAll(Product.class).stream()
                .filter(p -> p.getCADOrigin() != null && p.getCADOrigin() == CADOrigin.NX)
                .toList();

        // Only Products whose CADOrigin is NX become Parts; a null origin is filtered out
        // explicitly before the comparison.
        LOG.debug("translating {} Product nodes to Parts", products.size());
        // Products and Drawings share one id-to-Part map, so a Drawing with the same internal id
        // as a Product replaces that Product's entry in putAll.
        Map<String, Part> geometryParts = writeParts(ig0, products.stream().map(XpdmFileObject.class::cast).toList(), idMapping);
        List<Drawing> drawings = xpdmxml.getAll(Drawing.class).stream().filter(p -> p.getCADOrigin() != null && p.getCADOrigin() == CADOrigin.NX).toList();
        LOG.debug("translating {} Drawing nodes to Parts", drawings.size());
        geometryParts.putAll(writeParts(ig0, drawings.stream().map(XpdmFileObject.class::cast).toList(), idMapping));

        // write all instances ==========================================================
        LOG.debug("translating product instances and creating drawings links to geometry parts");
        // Instances must come after all Parts exist, because parent and child Parts are looked up
        // by internal id in geometryParts.
        writeInstancesForProductInsts(ig0, xpdmxml.getAll(ProductInst.class), geometryParts);

        // write instances linking drawings to their geometry parts =====================
        writeInstancesForDrawings(ig0, drawings, geometryParts);

        // set root instances ===========================================================
        LOG.debug("creating root instances");
        // A Set is used, but each root Instance is a new object, so no duplicates are removed; ids
        // are joined in hash order, not creation order.
        Set<Instance> rootInstances = new HashSet<>();
        rootInstances.addAll(writeRootInstances(ig0, List.of(root), geometryParts));
        // Every NX Drawing is also a root, so a drawing appears at top level beside the product
        // root. Example: root plus 2 drawings gives rootInstanceRef "INST_a INST_b INST_c".
        rootInstances.addAll(writeRootInstances(ig0, drawings.stream().map(XpdmFileObject.class::cast).toList(), geometryParts));
        ig0.setRootInstanceRef(rootInstances.stream().map(Instance::getId).collect(Collectors.joining(" ")));

        return plmXml;
    }

    /**
     * Creates a Part node for each object and creates its representation and adds it to the PLMXML.
     * Sets the appropriate IDs as to be used in instance structures.
     *
     * @param graph   instance graph a Part is written to
     * @param parents objects that are translated to Parts
     * @param mapping internal id to UID mapping written as user data of the Parts
     */
    private Map<String, Part> writeParts(InstanceGraph graph, List<XpdmFileObject> parents, Map<String, String> mapping) {
        // Keys are internal ids; a duplicate id in parents keeps only the last Part in the map,
        // though both Parts are added to the graph.
        Map<String, Part> parts = new HashMap<>();
        for (XpdmFileObject p : parents) {
            Part part = new Part();
            graph.getInstanceOrPart().add(part);
            part.setId(p.getInternalId());

            // User data is only written when a UID is mapped; the value is prefixed "PH=", e.g.
            // UID "X1" gives "PH=X1".
            if (mapping.containsKey(p.getInternalId())) {
                UserData userData = new UserData();
                userData.setId(generateUserDataId());
                part.setUserData(userData);

                UserData.UserValue userValue = new UserData.UserValue();
                userValue.setTitle("USERPROP::CXP_TC_UID");
                userValue.setValueAttribute("PH=" + mapping.get(p.getInternalId()));
                userData.getUserValue().add(userValue);
            }

            LOG.debug("created Part[{}] for {}", part.getId(), p);

            // An own FileRef wins; otherwise the aggregated Rep3D owned by this object is used. If
            // several match, the last one found overwrites earlier representations.
            if (p.getFileRef() != null) {
                // write representation from the object's own file reference
                Part.Representation rep = buildRepresentation(p.getFileRef());
                part.setRepresentation(rep);
                LOG.debug("attached Representation[{}] to Part[{}]", rep.getId(), part.getId());
            } else {
                for (Rep3D rep3D : p.getXpdmXml().getAll(Rep3D.class)) {
                    // This scans every Rep3D of the whole document per part, so cost grows with
                    // parts times representations.
                    if (rep3D instanceof Rep3DAggr && ((Rep3DAggr)rep3D).getOwned().equals(p.getInternalId())) {
                        Part.Representation rep = buildRepresentation(((Rep3DAggr)rep3D).getFileRef());
                        part.setRepresentation(rep);
                        LOG.debug("attached Representation[{}] to Part[{}]", rep.getId(), part.getId());
                    }
                }
            }

            parts.put(p.getInternalId(), part);
        }

        return parts;
    }

    /**
     * For each ProductInst node, one Instance node is created in the PLMXML and referenced by the parent Part.
     * Child Part referenced by instancing aggregation will be referenced.
     * Transformation matrices contained in the pdmxml file are transformed to fit the PLMXML Instances.
     *
     * @param ig0       instance graph an Instance is written to
     * @param instances NX instances to be written to the PLMXML graph
     * @param parts     id to Part mapping to reference owner/instancing hierarchies
     */
    private void writeInstancesForProductInsts(InstanceGraph ig0, List<ProductInst> instances, Map<String, Part> parts) {
        for (ProductInst pi : instances) {
            Instance instance;
            Part parent;

            // An instance is skipped when either end is non-NX, so both Part lookups below
            // succeed.
            if (!parts.containsKey(pi.getOwned()) || !parts.containsKey(pi.getInstancing())) {
                LOG.debug("ignoring product instance {} due to non NX parent or child", pi);
                continue;
            }

            instance = new Instance();
            ig0.getInstanceOrPart().add(instance);
            instance.setId(pi.getInternalId());
            // The instance id is the ProductInst internal id, so it must not clash with Part ids
            // in the same graph.
            instance.setPartRef(parts.get(pi.getInstancing()).getId());

            // set instance as sub-instanceRef to parent node
            parent = parts.get(pi.getOwned());
            // Instance refs are a space-separated id list; the first id is set alone to avoid a
            // leading space.
            if (StringUtil.isNullOrEmpty(parent.getInstanceRefs())) {
                parent.setInstanceRefs(instance.getId());
            } else {
                parent.setInstanceRefs(parent.getInstanceRefs() + " " + instance.getId());
            }
            LOG.debug("created Instance[{}] for {} and attached to parent Part[{}] with instances: {}", instance.getId(), pi, parent.getId(), parent.getInstanceRefs());

            // create transformation matrix for Instance
            Instance.Transform t = new Instance.Transform();
            t.setId(generateTransformId());
            // Rotation must split into exactly 9 and translation into exactly 3 tokens; any other
            // count, including from repeated spaces, throws.
            String[] rotation = pi.getRotation3D().split(" ");
            String[] translation = pi.getTranslation3D().split(" ");
            if (rotation.length != 9 || translation.length != 3) {
                throw new IllegalArgumentException("Cannot parse transformation matrix for NX preprocessing for " + pi
                        + ": invalid length of matrix elements. Rotation: " + pi.getRotation3D() + ", Translation: " + pi.getTranslation3D());
            }

            // 3x3 rotation and translation combined into a 4x4 matrix
            String trafo = rotation[0] + " " + rotation[1] + " " + rotation[2] + " 0 "
                    + rotation[3] + " " + rotation[4] + " " + rotation[5] + " 0 "
                    + rotation[6] + " " + rotation[7] + " " + rotation[8] + " 0 "
                    + translation[0] + " " + translation[1] + " " + translation[2] + " 1";
            // The 3x3 rotation is laid out row by row with a 0 column, and the translation forms
            // the last row. Example: identity rotation with translation "10 20 30" gives "1 0 0 0
            // 0 1 0 0 0 0 1 0 10 20 30 1".
            t.setValue(trafo);
            instance.setTransform(t);

        }
    }

    /**
     * Links each NX Drawing Part to its geometry Part through a new Instance with identity
     * transform, hung under the drawing Part.
     */
    private void writeInstancesForDrawings(InstanceGraph ig0, List<Drawing> drawings, Map<String, Part> parts) {
        for (Drawing d : drawings) {
            Instance instance;
            Part ownedPart = null;
            if (d instanceof DrawingAggr) {
                ownedPart = parts.get(((DrawingAggr) d).getOwned());
            } else {
                // A non-aggregated drawing finds its geometry through DrawingInst; when several
                // match, the last one wins.
                for (DrawingInst di : d.getXpdmXml().getAll(DrawingInst.class)) {
                    if (di.getInstancing().equals(d.getInternalId())) {
                        ownedPart = parts.get(di.getOwned());
                    }
                }
            }

            // Drawings without an NX geometry Part are skipped rather than failing.
            if (ownedPart == null) {
                LOG.debug("ignoring drawing link {} without geometry", d);
                continue;
            }

            if (!parts.containsKey(d.getInternalId())) {
                LOG.debug("ignoring drawing link {} pointing to non-NX geometry", d);
                continue;
            }

            // create Instance under drawing pointing to its geometry
            instance = new Instance();
            ig0.getInstanceOrPart().add(instance);
            instance.setId(generateInstanceId());
            instance.setPartRef(ownedPart.getId());

            // create transformation matrix for Instance
            Instance.Transform t = new Instance.Transform();
            t.setId(generateTransformId());
            t.setValue(PLMXML_IDENTITY_TRAFO);
            instance.setTransform(t);

            // set Instance as sub-instance to drawing node
            Part drawingPart = parts.get(d.getInternalId());
            if (StringUtil.isNullOrEmpty(drawingPart.getInstanceRefs())) {
                drawingPart.setInstanceRefs(instance.getId());
            } else {
                drawingPart.setInstanceRefs(drawingPart.getInstanceRefs() + " " + instance.getId());
            }
            LOG.debug("created Instance[{}] for {} pointing to Part[{}]", instance.getId(), d, ownedPart.getId());
        }
    }

    /**
     * Creates one identity-transform root Instance per given object that has a Part; objects
     * without a Part produce nothing.
     */
    private Set<Instance> writeRootInstances(InstanceGraph ig0, List<XpdmFileObject> parents, Map<String, Part> parts) {
        Set<Instance> rootInstanceRefs = new HashSet<>();
        for (XpdmFileObject parent : parents) {
            if (parts.containsKey(parent.getInternalId())) {
                Instance rootInstance = new Instance();
                rootInstance.setId(generateInstanceId());
                rootInstance.setPartRef(parts.get(parent.getInternalId()).getId());
                Instance.Transform rootInstanceTransform = new Instance.Transform();
                rootInstanceTransform.setId(generateTransformId());
                rootInstanceTransform.setValue(PLMXML_IDENTITY_TRAFO);
                rootInstance.setTransform(rootInstanceTransform);
                ig0.getInstanceOrPart().add(rootInstance);
                rootInstanceRefs.add(rootInstance);
                LOG.debug("created root Instance[{}] pointing to Part[{}]", rootInstance.getId(), rootInstance.getPartRef());
            }
        }

        return rootInstanceRefs;
    }

    private Part.Representation buildRepresentation(FileRef file) {
        Part.Representation rep = new Part.Representation();
        // The representation id is the FileRef's internal id, so two Parts sharing a FileRef get
        // the same representation id.
        rep.setId(file.getInternalId());
        // Format is always "prt", whatever the file name's extension.
        rep.setFormat("prt");
        rep.setLocation(file.getFileName());
        LOG.debug("created Representation[{}] for {}", rep.getId(), file);
        return rep;
    }

    private String generateInstanceId() {
        return "INST_" + instanceCounter++;
    }

    private String generateTransformId() {
        return "TR_" + transformCounter++;
    }

    private String generateUserDataId() {
        return "USR_" + userDataCounter++;
    }
}
