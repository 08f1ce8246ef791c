/*
 * Resolves the 3DEXPERIENCE representation type, file extension, file format and aux flag for a
 * PDM document. getMatchingRepTypeMapping picks a configured representation whose extension
 * matches one of the document's file names and whose doctype equals the document's object type.
 * The public method returns that mapping's values, or, when its representation type is unset and
 * PowerBy import is enabled for a UGMASTER NX mapping, decides between PRODUCT and REP_3_D from
 * the part revision's structure children. Every other unresolved case throws XciException.
 */
package com.caltelix.xci.customization;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdmdata.PdmDocument;
import com.caltelix.xci.pdmdata.PdmFile;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.V6RepresentationType;

import java.util.List;

public class CustomRepresentationTypeMapping implements ICustomization {
    @Override
    public final String getCustomizationType() {
        return "CustomRepresentationTypeMapping";
    }

    @Override
    public String getDescriptor() {
        return "DEFAULT_" + getCustomizationType();
    }

    /**
     * Immutable result combining the resolved type with the file details copied from the matched
     * mapping.
     */
    public record V6RepresentationInfo(V6RepresentationType representationType, String fileExtension,
                                       String fileFormat, boolean isAux) {

    }

    public V6RepresentationInfo getV6RepresentationTypeForPdmDocument(final IPdmSession session,
                                                                      final PdmPartRevision partRev, final PdmDocument doc) throws XciException {
        Conversion.PdmV6FileType.V6Representation v6Repr = getMatchingRepTypeMapping(doc);
        if (v6Repr == null) {
            throw new XciException("No 3DX representation type mapping for " + doc + "!");
        }

        V6RepresentationType tmpReprType = v6Repr.getRepresentationType();
        if (tmpReprType == null) {
            // The fallback applies only with PowerBy import enabled and a mapping of doctype
            // UGMASTER with format NX; otherwise an unset type is an error.
            if (Settings.admin().getEnovia().getImportPowerBy() != null
                    && Settings.admin().getEnovia().getImportPowerBy().isEnabled()
                    && v6Repr.getDoctype().equals("UGMASTER") && v6Repr.getFileformat().equals("NX")) {
                // The part revision is needed only on this path, to inspect its structure.
                if (partRev == null) {
                    throw new XciException("No PDM Part available for document representation mapping of " + doc + "!");
                }

                String strType = PdmSystem.getInstance().getStructureElementType(session);
                var subParts = PdmSystem.getInstance().getStructureElements(session,
                        session.getModelObjectProxy(partRev.getUid()), strType);
                // Any child structure element makes the document an assembly-level PRODUCT; a part
                // with none becomes a REP_3_D.
                if (subParts.length > 0) {
                    tmpReprType = V6RepresentationType.PRODUCT;
                } else {
                    tmpReprType = V6RepresentationType.REP_3_D;
                }
            } else {
                throw new XciException("No representation type mapping defined  for " + doc + "!");
            }
        }

        return new V6RepresentationInfo(tmpReprType, v6Repr.getFileextension(), v6Repr.getFileformat(), v6Repr.isAux());
    }

    protected Conversion.PdmV6FileType.V6Representation getMatchingRepTypeMapping(final PdmDocument doc) {
        // A null list returns null, which the caller turns into an exception.
        List<Conversion.PdmV6FileType.V6Representation> reprs = Settings.general().getConversion().getPdmV6FileType().getV6Representation();
        if (reprs == null) {
            return null;
        }

        String strDocType = doc.getObjectType();

        PdmFile[] files = doc.getFiles();
        if (files == null) {
            return null;
        }

        // Files are the outer loop, so the first usable file decides; mapping order only matters
        // among mappings that fit that file.
        for (PdmFile file : files) {
            if (file == null) {
                continue;
            }

            String strFileName = file.getFileName();
            if (StringUtil.isNullOrEmpty(strFileName)) {
                continue;
            }

            // find a match with existing mapping
            for (Conversion.PdmV6FileType.V6Representation repr : reprs) {
                String strFileExt = repr.getFileextension();
                String strDoctypeFromRepr = repr.getDoctype();

                // The extension becomes a wildcard pattern, so a file "bracket.prt" with extension
                // "prt" is checked against "*.prt".
                boolean bRet = StringUtil.compareStringWithWildcard(strFileName, "*." + strFileExt);
                // Both the file-name pattern and an exact doctype match are required; a mapping
                // without doctype never matches.
                if (!bRet || StringUtil.isNullOrEmpty(strDoctypeFromRepr) || !strDoctypeFromRepr.equals(strDocType)) {
                    continue;
                }

                return repr;
            }
        }

        return null;
    }
}
