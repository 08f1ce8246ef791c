package com.caltelix.xci.customization;

import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.ProjectInfo;
import com.caltelix.xci.settings.general.XCISettings;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmBusinessObject;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * User mapping interface to be adjusted on site specific needs
 */
public class CustomUserMapping implements ICustomization {
  private static final Logger LOG = LogManager.getLogger(CustomUserMapping.class);
  private static final String DEFAULT_USER = "";
  private static final String DEFAULT_PROJECT = "";

  private static final String DEFAULT_ORG = "";

  private final XCISettings xciSettings;

  /**
   * Constructor.
   */
  public CustomUserMapping() {
    xciSettings = Settings.general();
  }

  /**
   * @param session      PDM access object
   * @param object       exported PDM object
   * @param mappingKey   the mapping key from the settings
   * @param ownerUserId  current owner id as string
   * @param ownerGroupId current owner group id as string
   * @return mapped owner user id as string
   */
  public String getOwnerForV6(IPdmSession session, IPdmModelObject object, String mappingKey, String ownerUserId, String ownerGroupId) {
    // The group id is only the starting value. It survives only if the settings lookup throws
    // before a result is assigned.
    String owner = ownerGroupId;
    try {
      Conversion.Projects projects = xciSettings.getConversion().getProjects();
      ProjectInfo selectedProject = projects.getDefaultProject();
      // A null or empty user id skips the search, so the default project is used.
      if (null != ownerUserId && ownerUserId.length() > 0) {
        // The first project whose name equals the user id wins. Later duplicates with the same
        // name are never reached.
        for (ProjectInfo project : projects.getProject()) {
          if (ownerUserId.equals(project.getName())) {
            // we found the project for this owner id
            selectedProject = project;
            break;
          }
        }
      }
      // If the default project is null and no name matched, this throws. The catch then keeps the
      // group id as the owner.
      owner = selectedProject.getOwner();
    } catch (Exception e) {
      // Any failure is logged and swallowed, so callers always get a string back.
      LOG.error(e.getMessage());
    }
    // Unlike organization and project, an empty owner is passed through unchanged. Only null is
    // replaced.
    if (null == owner) {
      owner = DEFAULT_USER;
    }
    return owner;
  }

  /**
   * @param session      PDM access object
   * @param object       exported PDM object
   * @param mappingKey   the mapping key from the settings
   * @param ownerUserId  current owner id as string
   * @param ownerGroupId current owner group id as string
   * @return mapped owner organization as string
   */
  public String getOrganizationForV6(IPdmSession session, IPdmModelObject object, String mappingKey, String ownerUserId,
                                     String ownerGroupId) {
    // Same lookup as the owner mapping, but reads the organization of the selected project.
    String organization = ownerGroupId;
    try {
      Conversion.Projects projects = xciSettings.getConversion().getProjects();
      ProjectInfo selectedProject = projects.getDefaultProject();
      if (null != ownerUserId && ownerUserId.length() > 0) {
        for (ProjectInfo project : projects.getProject()) {
          if (ownerUserId.equals(project.getName())) {
            // we found the project for this owner id
            selectedProject = project;
            break;
          }
        }
      }
      organization = selectedProject.getOrganization();
    } catch (Exception e) {
      LOG.error(e.getMessage());
    }
    // Empty and null are both replaced by the default here.
    if (null == organization || organization.length() <= 0) {
      organization = DEFAULT_ORG;
    }
    return organization;
  }

  /**
   * @param session      PDM access object
   * @param object       exported PDM object
   * @param mappingKey   the mapping key from the settings
   * @param ownerUserId  current owner id as string
   * @param ownerGroupId current owner group id as string
   * @return mapped owner PDM project as string
   */
  public String getProjectForV6(IPdmSession session, IPdmModelObject object, String mappingKey, String ownerUserId,
                                String ownerGroupId) {
    // Same lookup as the owner mapping, but reads the project name of the selected project.
    String project = ownerGroupId;
    try {
      Conversion.Projects projects = xciSettings.getConversion().getProjects();
      ProjectInfo selectedProject = projects.getDefaultProject();
      if (null != ownerUserId && ownerUserId.length() > 0) {
        for (ProjectInfo xmlProject : projects.getProject()) {
          if (ownerUserId.equals(xmlProject.getName())) {
            // we found the project for this owner id
            selectedProject = xmlProject;
            break;
          }
        }
      }
      project = selectedProject.getProjectName();
    } catch (Exception e) {
      LOG.error(e.getMessage());
    }
    // Empty and null are both replaced by the default here.
    if (null == project || project.length() <= 0) {
      project = DEFAULT_PROJECT;
    }
    return project;
  }

  /**
   * Map the owner of a document.
   *
   * @param session                PDM access object
   * @param thisObject             exported PDM object
   * @param document               processed reference document
   * @param documentEndItem        PDM the reference document is related to
   * @param mappingKey             the mapping key from the settings
   * @param owningDocumentUserId   owner of the document
   * @param owningDocumentGroupId  project of the document
   * @param referencedDocumentUser document owner of the reference document
   * @param rererencedDocumentGrp  document project of the reference document
   * @return mapped user for the specified document
   */
  public String getDocumentOwnerForV6(IPdmSession session, IPdmModelObject thisObject, IPdmModelObject document,
                                      Product documentEndItem, String mappingKey, String owningDocumentUserId,
                                      String owningDocumentGroupId, String referencedDocumentUser, String rererencedDocumentGrp) {
    // Each owning value falls back to its referenced-document counterpart independently. A null
    // owning user with a non-null owning group mixes the two sources.
    if (null == owningDocumentUserId) {
      LOG.warn("project of owning revision is null, fallback to document project [{}] for mapping owner of {}", referencedDocumentUser, document);
    }
    if (null == owningDocumentGroupId) {
      LOG.warn("owner of owning revision is null, fallback to document owner [{}] for mapping owner of {}", referencedDocumentUser, document);
    }

    // The document, not thisObject, is passed as the object. documentEndItem is not used.
    return getOwnerForV6(session, document, mappingKey, null != owningDocumentUserId ? owningDocumentUserId :
        referencedDocumentUser, null != owningDocumentGroupId ? owningDocumentGroupId : rererencedDocumentGrp);
  }

  /**
   * @param session                PDM access object
   * @param thisObject             exported PDM object
   * @param document               processed reference document
   * @param documentEndItem        PDM the reference document is related to
   * @param mappingKey             the mapping key from the settings
   * @param owningDocumentUserId   owner of the document
   * @param owningDocumentGroupId  project of the document
   * @param referencedDocumentUser document owner of the reference document
   * @param rererencedDocumentGrp  document project of the reference document
   * @return mapped PDM organization for the specified document
   */
  public String getDocumentOrganizationForV6(IPdmSession session, IPdmModelObject thisObject, IPdmModelObject document,
                                             Product documentEndItem, String mappingKey, String owningDocumentUserId,
                                             String owningDocumentGroupId, String referencedDocumentUser, String rererencedDocumentGrp) {
    if (null == owningDocumentUserId) {
      LOG.warn("project of owning revision is null, fallback to document project [{}] for mapping organization of {}", referencedDocumentUser, document);
    }
    if (null == owningDocumentGroupId) {
      LOG.warn("owner of owning revision is null, fallback to document owner [{}] for mapping organization of {}", referencedDocumentUser, document);
    }

    // Same fallback as the owner mapping. The organization comes from the project matched by the
    // chosen user id.
    return getOrganizationForV6(session, document, mappingKey, null != owningDocumentUserId
        ? owningDocumentUserId : referencedDocumentUser, null != owningDocumentGroupId ? owningDocumentGroupId :
        rererencedDocumentGrp);
  }

  /**
   * @param session                PDM access object
   * @param thisObject             exported PDM object
   * @param document               processed reference document
   * @param documentEndItem        PDM the reference document is related to
   * @param mappingKey             the mapping key from the settings
   * @param owningDocumentUserId   owner of the document
   * @param owningDocumentGroupId  project of the document
   * @param referencedDocumentUser document owner of the reference document
   * @param rererencedDocumentGrp  document project of the reference document
   * @return mapped PDM project for the specified document
   */
  public String getDocumentProjectForV6(IPdmSession session, IPdmModelObject thisObject, IPdmModelObject document,
                                        Product documentEndItem, String mappingKey, String owningDocumentUserId,
                                        String owningDocumentGroupId, String referencedDocumentUser, String rererencedDocumentGrp) {
    if (null == owningDocumentUserId) {
      LOG.warn("project of owning revision is null, fallback to document project [{}] for mapping project of {}", referencedDocumentUser, document);
    }
    if (null == owningDocumentGroupId) {
      LOG.warn("owner of owning revision is null, fallback to document owner [{}] for mapping project of {}", referencedDocumentUser, document);
    }

    // Same fallback as the owner mapping. The project name comes from the project matched by the
    // chosen user id.
    return getProjectForV6(session, document, mappingKey, null != owningDocumentUserId ? owningDocumentUserId :
        referencedDocumentUser, null != owningDocumentGroupId ? owningDocumentGroupId : rererencedDocumentGrp);
  }

  /**
   * @param session                PDM access object
   * @param thisObject             exported PDM object
   * @param document               processed reference document
   * @param documentEndItem        PDM the reference document is related to
   * @param mappingKey             the mapping key from the settings
   * @param owningDocumentUserId   owner of the document
   * @param owningDocumentGroupId  project of the document
   * @param referencedDocumentUser document owner of the reference document
   * @param rererencedDocumentGrp  document project of the reference document
   * @return mapped document owner for the specified route
   */
  public String getDocumentInstanceOwnerForV6(IPdmSession session, IPdmModelObject thisObject, IPdmModelObject document,
                                              Product documentEndItem, String mappingKey, String owningDocumentUserId,
                                              String owningDocumentGroupId, String referencedDocumentUser, String rererencedDocumentGrp) {
    if (null == owningDocumentUserId) {
      LOG.warn("project of owning revision is null, fallback to document project [{}] for mapping owner of {}", referencedDocumentUser, document);
    }
    if (null == owningDocumentGroupId) {
      LOG.warn("owner of owning revision is null, fallback to document owner [{}] for mapping owner of {}", referencedDocumentUser, document);
    }

    // The instance variants pass null as the object, so mapping here may depend only on the ids.
    return getOwnerForV6(session, null, mappingKey, null != owningDocumentUserId ? owningDocumentUserId :
        referencedDocumentUser, null != owningDocumentGroupId ? owningDocumentGroupId : rererencedDocumentGrp);
  }

  /**
   * @param session                PDM access object
   * @param thisObject             exported PDM object
   * @param document               processed reference document
   * @param documentEndItem        PDM the reference document is related to
   * @param mappingKey             the mapping key from the settings
   * @param owningDocumentUserId   owner of the document
   * @param owningDocumentGroupId  project of the document
   * @param referencedDocumentUser document owner of the reference document
   * @param rererencedDocumentGrp  document project of the reference document
   * @return mapped document organization for the specified route
   */
  public String getDocumentInstanceOrganizationForV6(IPdmSession session, IPdmModelObject thisObject,
                                                     IPdmModelObject document, Product documentEndItem, String mappingKey, String owningDocumentUserId,
                                                     String owningDocumentGroupId, String referencedDocumentUser, String rererencedDocumentGrp) {
    if (null == owningDocumentUserId) {
      LOG.warn("project of owning revision is null, fallback to document project [{}] for mapping organization of {}", referencedDocumentUser, document);
    }
    if (null == owningDocumentGroupId) {
      LOG.warn("owner of owning revision is null, fallback to document owner [{}] for mapping organization of {}", referencedDocumentUser, document);
    }

    // Null object, as in the other instance variants.
    return getOrganizationForV6(session, null, mappingKey, null != owningDocumentUserId ? owningDocumentUserId :
        referencedDocumentUser, null != owningDocumentGroupId ? owningDocumentGroupId : rererencedDocumentGrp);
  }

  /**
   * @param session                PDM access object
   * @param thisObject             exported PDM object
   * @param document               processed reference document
   * @param documentEndItem        PDM the reference document is related to
   * @param mappingKey             the mapping key from the settings
   * @param owningDocumentUserId   owner of the document
   * @param owningDocumentGroupId  project of the document
   * @param referencedDocumentUser document owner of the reference document
   * @param rererencedDocumentGrp  document project of the reference document
   * @return mapped document project for the specified route
   */
  public String getDocumentInstanceProjectForV6(IPdmSession session, IPdmModelObject thisObject,
                                                IPdmModelObject document, Product documentEndItem, String mappingKey, String owningDocumentUserId,
                                                String owningDocumentGroupId, String referencedDocumentUser, String rererencedDocumentGrp) {
    if (null == owningDocumentUserId) {
      LOG.warn("project of owning revision is null, fallback to document project [{}] for mapping project of {}", referencedDocumentUser, document);
    }
    if (null == owningDocumentGroupId) {
      LOG.warn("owner of owning revision is null, fallback to document owner [{}] for mapping project of {}", referencedDocumentUser, document);
    }

    // Null object, as in the other instance variants.
    return getProjectForV6(session, null, mappingKey, null != owningDocumentUserId ?
        owningDocumentUserId : referencedDocumentUser, null != owningDocumentGroupId ?
        owningDocumentGroupId : rererencedDocumentGrp);
  }

  /**
   * @param object object to map owning user for
   * @return owner for the specified object
   */
  public String getOwningUserForPdm(XpdmBusinessObject object) {
    Conversion.UserMappingForPdm userMappingForPdm = xciSettings.getConversion().getUserMappingForPdm();
    if (userMappingForPdm != null) {
      return userMappingForPdm.getOwner();
    }

    return null;
  }

  /**
   * @param object The object to get the owning group for.
   * @return The owning group for the provided object.
   */
  public String getOwningGroupForPdm(XpdmBusinessObject object) {
    Conversion.UserMappingForPdm userMappingForPdm = xciSettings.getConversion().getUserMappingForPdm();
    if (userMappingForPdm != null) {
      return userMappingForPdm.getGroup();
    }

    return null;
  }

  /**
   * Returns the objects reached from the change object over the configured relation and type
   * lists. Returns null when an input is missing, the object is not a Product, the lists are
   * empty, or the PDM call fails.
   */
  public IPdmModelObject[] getAdditionalChangeOwnerObjects(XpdmBusinessObject object, IPdmSession session, IPdmModelObject changeObject) {
    try {
      if (changeObject == null || session == null || !(object instanceof Product)) {
        return null;
      }

      Conversion.UserMappingForPdm userMappingForPdm = xciSettings.getConversion().getUserMappingForPdm();
      if (userMappingForPdm == null || userMappingForPdm.getAdditionalChangeOwnerObjectsForPdm() == null) {
        return null;
      }
      Conversion.UserMappingForPdm.AdditionalChangeOwnerObjectsForPdm additionalChangeOwnerObjectsForPdm = userMappingForPdm.getAdditionalChangeOwnerObjectsForPdm();

      try {
        List<String> relationTypeList = additionalChangeOwnerObjectsForPdm.getExpandRelationType();
        // An empty relation or type list means the feature is off, so no expand call is made.
        if (relationTypeList == null || relationTypeList.isEmpty()) {
          return null;
        }
        List<String> typeList = additionalChangeOwnerObjectsForPdm.getExpandType();
        if (typeList == null || typeList.isEmpty()) {
          return null;
        }
        IPdmModelObject[][] objects = PdmSystem.getInstance().expandRelation(session, new IPdmModelObject[]{changeObject},
            relationTypeList.toArray(new String[relationTypeList.size()]),
            typeList.toArray(new String[typeList.size()]));
        // One input object was passed, so only the first row of the result belongs to it.
        return objects[0];
      } catch (PdmException e) {
        // PDM failures are logged as warnings. Anything else falls through to the outer catch as
        // an error.
        LOG.warn("getAdditionalChangeOwnerObjects failed: " + e.getMessage());
      }

    } catch (Exception e) {
      LOG.error(e.getMessage());
    }
    return null;
  }

  @Override
  public final String getCustomizationType() {
    return "CustomUserMappingHandler";
  }

  @Override
  public String getDescriptor() {
    return DEFAULT_PREFIX + getCustomizationType();
  }
}
