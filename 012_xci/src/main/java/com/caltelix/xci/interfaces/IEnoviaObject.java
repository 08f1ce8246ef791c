/*
 * Declares access to one object record as string name-value pairs: getValue and getAttributes
 * expose the pairs, setValue changes one, and typed getters return single fields such as identity,
 * revision, owner, timestamps and maturity. The getters starting with Relation describe a link to
 * another object, including its from and to ids and its 3D placement.
 */
package com.caltelix.xci.interfaces;

import java.util.Map;

public interface IEnoviaObject {
    String getValue(String attrName);
    String toDisplayString();

    String getIdAttributeName();
    String getId();
    String getPhysicalId();

    void setValue(String name, String value);

    Map<String, String> getAttributes();

    String getName();
    String getRevision();
    String getTitle();

    String getMajorRevision();
    String getMinorRevision();

    String getType();
    String getOwner();

    String getDescription();
    String getOrganization();
    String getProject();

    String getCreatedUtc();
    String getModifiedUtc();

    String getMaturity();
    String getRevisionIndex();
    String getEnterpriseItemNumber();
    String getVersionId();

    String getPolicy();

    boolean is3DPart();
    String getRelationType();
    String getRelationName();
    String getRelationTitle();
    String getRelationDescription();
    String getRelationOwner();
    String getRelationOrganization();
    String getRelationProject();
    String getRelationCreatedUtc();
    String getRelationModifiedUtc();
    String getRelationTreeOrder();
    /**
     * Rotation and translation come back as arrays of strings rather than numbers, so any numeric
     * use needs parsing first.
     */
    String[] getRelationRotation3D();
    String[] getRelationTranslation3D();
    boolean isShareable();

    String getDocumentTitle();
    String getDocumentVersion();
    String getDocumentRevIndex();
    String getMarketingName();
    String getDisplayName();
    String[] getSelectedOptionsIds();
    String getRelationToType();
    String getRelationToName();
    String getRelationToId();
    String getRelationFromId();

}
