/*
 * Clears data from an existing revision in the PDM before the import overwrites it, driven by the
 * revision cleanup section of the conversion settings. prepareNewRevision checks two optional
 * switches: one removes every child of a configured relation type through removeAllChildren, the
 * other calls deleteDatasets. deleteDatasets expands the revision along relation types and deletes
 * those relations one relation type at a time; on Teamcenter it then also deletes the related
 * objects themselves. All PDM access goes through the PdmSystem singleton with the caller's
 * session.
 */
package com.caltelix.xci.customization;

import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.RelationData;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.XCISettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Import interface to be adjusted on site specific needs.
 */
public class PDMImport implements ICustomization {
  private static final Logger LOG = LogManager.getLogger(PDMImport.class);
  /**
   * Holds the general settings taken at construction; the conversion section is read from it again
   * on each call.
   */
  private final XCISettings xciSettings;

  /**
   * Constructor.
   */
  public PDMImport() {
    xciSettings = Settings.general();
  }

  /**
   * Removes all children of the given relation type.
   *
   * @param session            active PDM session
   * @param relationType       relation type of the children
   * @param objectToRemoveFrom parent object
   * @throws PdmException if the PDM access fails
   */
  protected void removeAllChildren(IPdmSession session, String relationType,
                                   IPdmModelObject objectToRemoveFrom) throws PdmException {
    // Only the key set of this map is handed to deleteChildren as the objects to remove, so the
    // map values play no part here.
    Map<IPdmModelObject, IPdmModelObject> relations = PdmSystem.getInstance().getChildren(session, objectToRemoveFrom,
        relationType);
    PdmSystem.getInstance().deleteChildren(session, objectToRemoveFrom, relationType,
        relations.keySet().toArray(new IPdmModelObject[relations.keySet().size()]));
  }

  /**
   * Prepare a part before it gets overwritten
   *
   * @param session active PDM session
   * @param ds      part to prepare
   * @throws PdmException if the PDM access fails
   */
  public void prepareNewPart(IPdmSession session, IPdmModelObject ds) throws PdmException {

  }

  /**
   * Prepares a revision before it's data should be overwritten
   *
   * @throws PdmException if the PDM access fails
   */
  public void prepareNewRevision(IPdmSession session, IPdmModelObject ds) throws PdmException {
    Conversion.RevisionCleanupForPdm revisionCleanupForPdm = xciSettings.getConversion().getRevisionCleanupForPdm();
    // Without a revision cleanup section the revision is left unchanged; each of the two steps
    // below also needs its own subsection present and enabled.
    if (revisionCleanupForPdm != null) {
      // remove children
      if (revisionCleanupForPdm.getCleanChildren() != null && revisionCleanupForPdm.getCleanChildren().isEnabled()) {
        removeAllChildren(session, revisionCleanupForPdm.getCleanChildren().getBvrType(), ds);
      }
      if (revisionCleanupForPdm.getCleanDocuments() != null && revisionCleanupForPdm.getCleanDocuments().isEnabled()) {
                // The configured relation types and types may be null or empty, in which case
                // deleteDatasets falls back to its built-in defaults.
                deleteDatasets(session, ds, revisionCleanupForPdm.getCleanDocuments().getExpandRelationType(), revisionCleanupForPdm.getCleanDocuments().getExpandType());
            }
        }
    }

  protected void deleteDatasets(IPdmSession session, IPdmModelObject ds, List<String> expandRelationTypeList,
                                List<String> expandTypeList) throws PdmException {

        // The default types to expand depend on the PDM system type; a system type matched by none
        // of the checks below keeps this empty array unless the settings supply types.
        String[] expandTypes = new String[0];
        if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)) {
            expandTypes = new String[] { "CATPart", "CATProduct", "CATDrawing", "CMI2Part", "CMI2Product", "CMI2Drawing", "CMI2Cgr", "CMI2CacheCgr", "CMI2Model", "DirectModel" };
        }
        if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.ARAS)) {
            expandTypes = new String[] {"CAD", "Document"};
        }
        if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.CIMDB)) {
            expandTypes = new String[] {"document"};
        }

        // A non-empty configured type list replaces the defaults entirely rather than adding to
        // them.
        if (expandTypeList != null && expandTypeList.size() > 0) {
            expandTypes = expandTypeList.toArray(new String[expandTypeList.size()]);
        }

        // Collects objects to delete across all relation passes; the contains check keeps an
        // object reached by two relation types from being listed twice, so a dataset attached
        // under both default relations gives two removed relations but one entry here.
        List<IPdmModelObject> l = new ArrayList<>();
        String[] expandRelation = new String[] { "IMAN_specification", "IMAN_Rendering" };
        if (expandRelationTypeList != null && expandRelationTypeList.size() > 0) {
            expandRelation = expandRelationTypeList.toArray(new String[expandRelationTypeList.size()]);
        }
        // Each relation type is expanded and deleted in its own call, so every RelationData
        // carries the relation type the object was found under.
        for (String expandRelationType : expandRelation) {
            String[] expand=new String[]{expandRelationType};
            IPdmModelObject[] datasetList=new IPdmModelObject[0];
            IPdmModelObject[] expandList = new IPdmModelObject[]{ds};
            IPdmModelObject[][] result=PdmSystem.getInstance().expandRelation(session, expandList, expand, expandTypes);
            // Any result other than exactly one row leaves datasetList empty, and a zero-length
            // RelationData array is then passed to deleteRelation for that relation type.
            if (result != null && result.length == 1) {
                datasetList = result[0];
            }
            RelationData[] relationData = new RelationData[datasetList.length];
            for (int i=0; i<datasetList.length; i++) {
                IPdmModelObject imo=datasetList[i];
                // Only on Teamcenter are the related objects queued for deletion; on other systems
                // only the links to them are removed.
                if (! l.contains(imo)) {
                    // new object
                    if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)) {
                        l.add(imo);
                        LOG.info("marking object for delete " + getRepString(imo));
                    }
                }
                relationData[i] = new RelationData(ds, imo, expandRelationType);
                LOG.info("marking relation for delete " + getRepString(ds) + " -[" + expandRelationType + "]-> " + getRepString(imo));
            }
            PdmSystem.getInstance().deleteRelation(session, relationData);
        }
        // Objects are deleted once, after every relation pass has removed its links.
        if (l.size() > 0) {
            IPdmModelObject[] mos = l.toArray(new IPdmModelObject[l.size()]);
            PdmSystem.getInstance().deleteObjects(session, mos);
        }
    }

    /**
     * Produces "type(uid)" for log lines, or "null" when no object is given.
     */
    protected String getRepString(IPdmModelObject imo) {
        if (imo != null) {
            return imo.getType() + "(" +
                    imo.getUid() + ")";
        }
        return "null";
    }

  @Override
  public final String getCustomizationType() {
    return "TeamcenterImport";
  }

  @Override
  public String getDescriptor() {
    // The DEFAULT_ prefix makes Customization log this handler at trace level rather than debug
    // when it is created.
    return DEFAULT_PREFIX + getCustomizationType();
  }
}
