package com.caltelix.xci.customization;

import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handler for optional part reuse.
 */
public class PartReuse implements ICustomization {
  private static final Logger LOG = LogManager.getLogger(PartReuse.class);
  /**
   * A part counts as reusable only when its description equals this text exactly.
   */
  private static final String PART_REUSE_COMMENT_MARKER_STRING = "XCI REUSEABLE ITEM - This Item was created to " +
      "reserve a Partnumber.";

  /**
   * Creates a stub part reserving a part number. The part is marked by its description.
   *
   * @param customization customization used to look up the part type
   * @param session       PDM access object for creation
   * @param partNumber    unique part number of the part to create
   * @return created part
   * @throws PdmException if any error occurs
   */
  public IPdmModelObject createReuseablePart(Customization customization, IPdmSession session, String partNumber)
	      throws PdmException {

	  // The part is created only with a type and this marker as its description. All other fields
	  // are null.
	  String type = customization.getCustInstance(CustomPartType.class).getReusePartTypeForCreate();
	  IPdmModelObject part = PdmSystem.getInstance().createPart(session, type,
	      null,
	      null,
	      PART_REUSE_COMMENT_MARKER_STRING, // sets "Description"
	      null, null,
	      null,
	      null);

    return part;
  }

  /**
   * Checks whether the given part has a single revision and carries the reuse marker.
   *
   * @param session PDM access object for creation
   * @param part    part to check
   * @return reuseable revision or null if none exists
   * @throws PdmException if any error occurs
   */
  public IPdmModelObject getReuseableRevision(IPdmSession session, IPdmModelObject part)
	      throws PdmException {

	  IPdmModelObject ret = null;

	  if(PdmSystem.getInstance().isPartType(session, part)) {
	  IPdmModelObject[] sortedRevisions= PdmSystem.getInstance().getRevisionObjects(session, part);


	  // Only a part with exactly one revision is considered.
	  if (sortedRevisions.length == 1 && sortedRevisions[0] != null) {
      if (PART_REUSE_COMMENT_MARKER_STRING.equals(PdmSystem.getInstance()
          .getObjectDescValue(session, part))) {
        // the revision is not handed out for reuse
      }
    }

	  } else {
      if (LOG.isDebugEnabled()) {
        LOG.debug(part + " is no valid item to check for reuse");
      }
    }

    return ret;
  }

  /**
   * Removes the reuse marker from the description of a reused part.
   * <ul>
   * <li>part description has been removed</li>
   * </ul>
   *
   * @param session PDM access object for creation
   * @param part    reused part or one of its revisions
   * @throws PdmException if any error occurs
   */
  public void usedReuseablePart(IPdmSession session, IPdmModelObject part) throws PdmException {
	  IPdmModelObject myPart = null;

	  // A revision is resolved to its part, because the marker sits on the part's description.
	  // Other object types are ignored.
	  if(PdmSystem.getInstance().isRevisionType(session, part)) {
		  myPart = PdmSystem.getInstance().getPartForRevision(session, part);
	  } else if(PdmSystem.getInstance().isPartType(session, part)) {
		  myPart = part;
	  } else {
		  return;
	  }


    // The description is cleared only if it still holds the marker exactly. Any other description
    // is left untouched.
    if (PART_REUSE_COMMENT_MARKER_STRING.equals(PdmSystem.getInstance().getObjectDescValue(session, myPart))) {
      // remove comment / description

      PdmSystem.getInstance().setDescription(session, myPart, "");
	}
  }

	  @Override
	  public String getDescriptor() {
	    return DEFAULT_PREFIX + getCustomizationType();
	  }

	  @Override
	  public final String getCustomizationType() {
	    return "ItemReuse";
	  }
  }
