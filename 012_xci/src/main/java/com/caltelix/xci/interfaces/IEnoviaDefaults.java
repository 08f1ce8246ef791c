/*
 * Declares a source of configuration values: for each kind of object (design, folder, bookmark,
 * document, model, variant, variability group and option) it supplies a type name and an array of
 * default attribute names, plus single attribute names for type, name, revision, title, maturity
 * and modification. The two void methods give their result only by writing into the map the caller
 * passes in.
 */
package com.caltelix.xci.interfaces;

import java.util.Map;

public interface IEnoviaDefaults {
    String getDesignObjectType();
    String[] getDesignDefaultObjectAttributes();

    String getRootFolderObjectType();
    String getFolderObjectType();
    String[] getFolderDefaultObjectAttributes();

    String getRootBookmarkObjectType();
    String getBookmarkObjectType();
    String[] getBookmarkDefaultObjectAttributes();

    String getFolderConnectionObjectType();
    String[] getFolderConnectionDefaultObjectAttributes();

    String getDocumentObjectType();
    String[] getDocumentDefaultObjectAttributes();
    String getDefaultDisplayPattern();

    String getDesignRepresentationObjectType();
    String getDrawingObjectType();
    String[] getDefaultDocumentAttributeNames();
    String getDocumentModifiedAttributeName();
    String getDesignTypeAttributeName();
    String getDesignNameAttributeName();
    String getDesignRevisionAttributeName();
    String getDocumentTitleAttributeName();
    String getDocumentMaturityAttributeName();
    String getModelObjectType();
    String getModelVersionObjectType();
    /**
     * These return nothing, so attrs is the only way the attributes for the given id, type and
     * revision reach the caller.
     */
    void putIdAttributes(String id, String type, String revision, Map<String, String> attrs);
    void putDocumentAttributes(String id, String type, String revision,
                               Map<String, String> attrs);

    String[] getDefaultModelAttributeNames();

    String[] getDefaultModelVersionAttributeNames();

    String getVariantType();

    String[] getDefaultVariantAttributeNames();

    String getVariantValueType();

    String[] getDefaultVariantValueAttributeNames();

    String getVariabilityGroupType();

    String[] getDefaultVariabilityGroupAttributeNames();

    String getVariabilityOptionType();

    String[] getDefaultVariabilityOptionAttributeNames();

    String[] getDefaultProductConfigurationAttributeNames();

    String[] getDefaultSelectedOptionRelAttributeNames();
}
