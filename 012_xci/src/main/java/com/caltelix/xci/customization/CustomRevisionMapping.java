/*
 * Translates between revision strings in the PDM system and integer revision indexes, using the
 * scheme in the admin revision-mapping settings. getRevisionIndex turns a PDM revision into an
 * index, and getRevisionID and getDocumentRevisionID turn a stored index back into a PDM revision
 * ID. toNumeric and toAlphabetic are the inverse pair behind the ALPHABETICAL scheme, where A is
 * 1, Z is 26 and AA is 27. The SYSTEM scheme hands each step to the PdmSystem singleton, and
 * without a scheme the methods fall back to a first-free index or to IDs the PDM system generates.
 */
package com.caltelix.xci.customization;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.exceptions.PdmRuntimeException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.RevisionSchemaForPdmType;
import com.caltelix.xci.settings.admin.XCIAdminSettings;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmFileObject;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomRevisionMapping implements ICustomization {
    private final static Logger LOG = LogManager.getLogger(CustomRevisionMapping.class);
    /**
     * Upper bound of the fallback search in getRevisionIndex; the loop stops before it, so only
     * indexes 1 to 1022 are tried.
     */
    private static final int MAX_REV_INCEMENT = 1023;

    /**
     * Settings object taken once when the instance is built; the mapping values are looked up
     * through getAdministration on each call rather than stored here.
     */
    private final XCIAdminSettings xciSettings = Settings.admin();

    public CustomRevisionMapping() {
    }

    /**
     * default revision mechanism
     */
    public int getRevisionIndex(final IPdmSession session, final String pdmId, final List<Integer> usedRevisions, final String pdmRev) throws PdmException {
        LOG.trace("getRevisionIndex start");
        try {
            // The scheme is consulted only for a non-empty pdmRev; a null or empty revision, a
            // missing scheme or a scheme other than the three handled all fall through to the
            // free-index search below.
            if (xciSettings.getAdministration().getPdmRevisionMapping() != null) {
                if (!StringUtil.isNullOrEmpty(pdmRev)) {
                    if (RevisionSchemaForPdmType.NUMERICAL.equals(xciSettings.getAdministration().getPdmRevisionMapping())) {
                        try {
                            // NUMERICAL: the revision text is the index itself, so "3" gives 3;
                            // text that is not an int is logged and rethrown unchecked as
                            // PdmRuntimeException, unlike the checked PdmException used in the ID
                            // methods.
                            return Integer.parseInt(pdmRev);
                        } catch (NumberFormatException e) {
                            String message = "revision mapping failed to convert to integer from '"+pdmRev+"' (revision mapping is NUMERIC)";
                            LOG.error(message, e);
                            throw new PdmRuntimeException(message, e);
                        }
                    } else if (RevisionSchemaForPdmType.ALPHABETICAL.equals(xciSettings.getAdministration().getPdmRevisionMapping())) {
                        // ALPHABETICAL: letters are read as a base-26 number with A as 1, so "C"
                        // gives 3 and "AB" gives 28; toNumeric throws on any character outside A
                        // to Z after upper-casing.
                        return toNumeric(pdmRev);
                    } else if (RevisionSchemaForPdmType.SYSTEM.equals(xciSettings.getAdministration().getPdmRevisionMapping())) {
                        return PdmSystem.getInstance().getRevisionIndex(session, pdmId, pdmRev);
                    }
                    LOG.debug("Not numeric, Not abc use default");
                }
            }

            /* Without PDM scheme or an empty revision we define just incrementing revisions */
            for (int i = 1; i < MAX_REV_INCEMENT; i++) {
                if (!usedRevisions.contains(i)) {
                    return i;
                }
            }
            // Reached only when 1 to 1022 are all taken; 1 is then returned even though it is in
            // use.
            return 1;
        } finally {
            LOG.trace("getRevisionIndex end");
        }
    }

    public String getDocumentRevisionID(final IPdmSession session, final XpdmFileObject xpdmFileObject, final String documentName, final String pdmRevIndex, final String prodId, final String docType, final String extension, final Boolean IsPdmTypeProduct) throws PdmException {
        LOG.trace("getDocumentRevisionID start");
        try {
            // Same branching as getRevisionID but driven by the document mapping setting; no
            // scheme or an unhandled one falls through to generateDocumentRevisionId with the
            // product ID, document type and extension. documentName and IsPdmTypeProduct are not
            // read.
            if (xciSettings.getAdministration().getPdmDocumentRevisionMapping() != null) {
                if (RevisionSchemaForPdmType.ALPHABETICAL.equals(xciSettings.getAdministration().getPdmDocumentRevisionMapping())) {
                    String revIndex;
                    // The index stored on the file object wins over the pdmRevIndex argument
                    // whenever a file object is given; the same choice is repeated in each branch.
                    if (xpdmFileObject != null) {
                        revIndex = xpdmFileObject.getRevisionIndex();
                    } else {
                        revIndex = pdmRevIndex;
                    }
                    try {
                        // The stored index becomes letters: "1" gives "A", "27" gives "AA". A null
                        // or non-integer index raises NumberFormatException and becomes a checked
                        // PdmException, and an index below 1 is rejected by toAlphabetic.
                        return toAlphabetic(Integer.parseInt(revIndex));
                    } catch (NumberFormatException e) {
                        String message = "revision mapping failed to convert to integer from '"+revIndex+"'";
                        LOG.error(message, e);
                        throw new PdmException(message, e);
                    }
                } else if (RevisionSchemaForPdmType.NUMERICAL.equals(xciSettings.getAdministration().getPdmDocumentRevisionMapping())) {
                    String revIndex;
                    if (xpdmFileObject != null) {
                        revIndex = xpdmFileObject.getRevisionIndex();
                    } else {
                        revIndex = pdmRevIndex;
                    }
                    try {
                        // Parsing and printing again normalizes the index text, so "007" becomes
                        // "7" and "+5" becomes "5".
                        return Integer.toString(Integer.parseInt(revIndex));
                    } catch (NumberFormatException e) {
                        String message = "revision mapping failed to convert to integer from '"+revIndex+"'";
                        LOG.error(message, e);
                        throw new PdmException(message, e);
                    }
                } else if (RevisionSchemaForPdmType.SYSTEM.equals(xciSettings.getAdministration().getPdmDocumentRevisionMapping())) {
                    String revIndex;
                    if (xpdmFileObject != null) {
                        revIndex = xpdmFileObject.getRevisionIndex();
                    } else {
                        revIndex = pdmRevIndex;
                    }
                    try {
                        int revInt = Integer.parseInt(revIndex);
                        // The PDM system maps the integer index to a revision ID for the given
                        // document type.
                        return PdmSystem.getInstance().getPdmRevisionId(session, docType, revInt);
                    } catch (NumberFormatException e) {
                        String message = "revision mapping failed to convert to integer from '"+revIndex+"'";
                        LOG.error(message, e);
                        throw new PdmException(message, e);
                    }
                }
                LOG.debug("Not numeric, Not abc, Not system, use default");
            }
            return PdmSystem.getInstance().generateDocumentRevisionId(session, prodId, docType, extension);
        } finally {
            LOG.trace("getDocumentRevisionID end");
        }
    }

    /**
     * By default calls the PdmSystem method generateRevisionId
     */
    public String getRevisionID(final IPdmSession session, final Product product, final IPdmModelObject itemID, final String itemType) throws PdmException {
        LOG.trace("getRevisionID start");
        try {
            // Item revision IDs follow the general revision mapping setting, the same one
            // getRevisionIndex reads, so the two methods are inverses for upper-case letters and
            // for plain numbers without leading zeros.
            if (xciSettings.getAdministration().getPdmRevisionMapping() != null) {
                if (RevisionSchemaForPdmType.ALPHABETICAL.equals(xciSettings.getAdministration().getPdmRevisionMapping())) {
                    // product must not be null once a scheme is set; its revision index string is
                    // the only input for all three schemes.
                    String revIndex = product.getRevisionIndex();
                    try {
                        return toAlphabetic(Integer.parseInt(revIndex));
                    } catch (NumberFormatException e) {
                        String message = "revision mapping failed to convert to integer from '"+revIndex+"'";
                        LOG.error(message, e);
                        throw new PdmException(message, e);
                    }
                } else if (RevisionSchemaForPdmType.NUMERICAL.equals(xciSettings.getAdministration().getPdmRevisionMapping())) {
                    String revIndex = product.getRevisionIndex();
                    try {
                        return Integer.toString(Integer.parseInt(revIndex));
                    } catch (NumberFormatException e) {
                        String message = "revision mapping failed to convert to integer from '"+revIndex+"'";
                        LOG.error(message, e);
                        throw new PdmException(message, e);
                    }
                } else if (RevisionSchemaForPdmType.SYSTEM.equals(xciSettings.getAdministration().getPdmRevisionMapping())) {
                    String revIndex = product.getRevisionIndex();
                    try {
                        int revInt = Integer.parseInt(revIndex);
                        return PdmSystem.getInstance().getPdmRevisionId(session, itemType, revInt);
                    } catch (NumberFormatException e) {
                        String message = "revision mapping failed to convert to integer from '"+revIndex+"'";
                        LOG.error(message, e);
                        throw new PdmException(message, e);
                    }
                }
                LOG.debug("Not numeric, Not abc use default");
            }
            // Without a scheme, or with an unhandled one, the PDM system generates the ID from the
            // item and type.
            return PdmSystem.getInstance().generateRevisionId(session, itemID, itemType);
        } finally {
            LOG.trace("getRevisionID end");
        }
    }

    public boolean useUnmappedRevision(final IPdmSession session, final Product product, final IPdmModelObject itemRev) {
        // Starts false, so other system types and any failure during the lookups leave the answer
        // false.
        boolean result = false;

        try {
            IPdmModelObject owUser = PdmSystem.getInstance().getOwningUser(session, itemRev);
            IPdmModelObject owGroup = PdmSystem.getInstance().getOwningGroup(session, itemRev);
            String[] relStatus = PdmSystem.getInstance().getReleaseStatusList(session, itemRev);
            LOG.debug("useUnmappedItemRev checking for item revision ["+itemRev+"] owned by current user ["+owUser+"] and group ["+owGroup+"] with status ["+relStatus+"]");
            if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER) {
                // Teamcenter requires an empty, non-null release-status list and both the owning
                // user and owning group to equal the session's; a revision with any status, or
                // owned by someone else, yields false.
                result = (relStatus != null && relStatus.length == 0) && (owUser != null && owUser.equals(session.getUser())) && (owGroup != null && owGroup.equals(session.getGroup()));
            }
            else if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS) {
                // Aras and CIMDB check only release status and owning user; the owning group is
                // fetched but not compared.
                result = (relStatus != null && relStatus.length == 0) && (owUser != null && owUser.equals(session.getUser()));
            }
            else if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.CIMDB) {
                result = (relStatus != null && relStatus.length == 0) && (owUser != null && owUser.equals(session.getUser()));
            }
        } catch (Exception e) {
            // Any exception from the lookups, including runtime ones, is only logged as a warning,
            // so the caller gets false instead of an error.
            LOG.warn("useUnmappedItemRev: "+e.getMessage());
        }
        return result;
    }

    public boolean isRevisionValid(final IPdmSession session, String revision, String item, String itemType) throws PdmException {
        LOG.trace("isRevisionValid start");
        try {
            // Without a revision scheme every revision, including null, is accepted.
            if(xciSettings.getAdministration().getPdmRevisionMapping() == null) {
                return true;
            }
            if (RevisionSchemaForPdmType.ALPHABETICAL.equals(xciSettings.getAdministration().getPdmRevisionMapping())) {
                // Every character must be a letter and null is rejected; an empty string passes
                // because allMatch on an empty stream is true.
                return revision == null ? false : revision.chars().allMatch(Character::isLetter);
            } else if (RevisionSchemaForPdmType.NUMERICAL.equals(xciSettings.getAdministration().getPdmRevisionMapping())) {
                // Same rule with digits, so "12" passes and "1a" fails.
                return revision == null ? false : revision.chars().allMatch(Character::isDigit);
            } else if (RevisionSchemaForPdmType.SYSTEM.equals(xciSettings.getAdministration().getPdmRevisionMapping())) {
                return PdmSystem.getInstance().isRevisionValid(session, itemType, revision);
            }
            // A scheme other than the three handled accepts everything.
            return true;
        } finally {
            LOG.trace("isRevisionValid end");
        }
    }

    /**
     * Reads the revision as bijective base 26 from the right: for "AB", i=0 takes B as 2 times 1
     * and i=1 takes A as 1 times 26, giving 28. Lower case is accepted through toUpperCase, an
     * empty string yields 0, and null is not handled here.
     */
    public int toNumeric(final String revision) {
        int x = 0;
        String upperCaseRevision = revision.toUpperCase();
        int numOfDigits = upperCaseRevision.length();
        int digit = 0; // char value converted to digit
        for (int i = 0; i < numOfDigits; i++) {
            char c = upperCaseRevision.charAt(numOfDigits - 1 - i);
            if (c < 'A' || c > 'Z') {
                String message = "revision mapping failed to convert to integer from '"+revision+"'";
                LOG.error(message);
                throw new PdmRuntimeException(message);
            }
            digit = c - 'A' + 1; // 'A' is actually 1
            x = x + digit * (int) Math.pow(26, i);
        }

        return x;
    }

    /**
     * Inverse of toNumeric for indexes from 1: shifting to zero-based lets each letter come from
     * plain division and remainder, so 1 gives "A", 26 gives "Z" and 27 gives "AA".
     */
    public String toAlphabetic(final int numeric) throws PdmException {
        if (numeric < 1) {
            String message = "revision index is lower than 1 :"+numeric;
            throw new PdmException(message);
        }
        return toAlphabeticZeroBased(numeric-1);
    }

    /**
     * returns the alphabetic string to the corresponding integer starting with A as integer 0 (always using zero delta for recursion)
     */
    private String toAlphabeticZeroBased(int numeric) throws PdmException {
        /* Ensure that numeric is not negative */
        if (numeric < 0) {
            String message = "revision index is lower than 0 :"+numeric;
            throw new PdmException(message);
        }

        // Example for 26 (index 27): count is 1 and the trailing letter is A, then the recursion
        // on 0 yields A, giving "AA"; 701 gives count 26 and Z, recursing on 25 for another Z, so
        // "ZZ".
        final int recursiveCount = (numeric / 26); //[0 - 25] --> 0, [26 - 51] --> 1, etc.
        char trailingLetter = (char) ('A' + (numeric % 26));

        // When count is nonzero the prefix is built from count minus 1, because in this numbering
        // a leading A stands for one full round of 26 rather than zero.
        if (recursiveCount == 0) {
            return "" + trailingLetter;
        }

        /* Add recursive value plus new trailing letter */
        return toAlphabeticZeroBased(recursiveCount - 1) + trailingLetter;
    }

    @Override
    public final String getCustomizationType() {
        // Fixed type key; the method is final, so subclasses keep this key while getDescriptor may
        // still be overridden.
        return "CustomRevisionMappingHandler";
    }

    @Override
    public String getDescriptor() {
        // Yields DEFAULT_CustomRevisionMappingHandler.
        return "DEFAULT_" + getCustomizationType();
    }

}
