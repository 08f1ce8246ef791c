/*
 * Sorts ENOVIA REST objects into five kinds (design, part, drawing, document and XCAD product
 * representations) by their type attribute. The constructor fills one list of accepted type names
 * per kind, either from the configured REST metadata or, when that is absent, with one default
 * each. Every predicate then reads the object's type attribute and checks whether its list
 * contains it. The lists are read only once, so settings changed later do not reach an existing
 * instance.
 */
package com.caltelix.xci.tdxws;

import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;

public class TDXWsType {

    private final ArrayList<String> designTypes = new ArrayList<>();
    private final ArrayList<String> partRepresentationTypes = new ArrayList<>();
    private final ArrayList<String> drawingRepresentationTypes = new ArrayList<>();
    private final ArrayList<String> docRepresentationTypes = new ArrayList<>();
    private final ArrayList<String> xcadProductRepresentationTypes = new ArrayList<>();

    public TDXWsType() {

        Enovia.EnoviaRestMeta enoviaMeta = Settings.get().getEnovia().getEnoviaRestMeta();

        // Each configured value is a comma-separated list that is split without trimming, so "A,B"
        // gives entries "A" and "B", while "A, B" gives " B", which only matches a type with that
        // leading space.
        if (enoviaMeta != null) {
            designTypes.addAll(Arrays.asList(enoviaMeta.getTDDesignTypes().split(",")));
            partRepresentationTypes.addAll(Arrays.asList(enoviaMeta.getTDPartRepresentationTypes().split(",")));
            drawingRepresentationTypes.addAll(Arrays.asList(enoviaMeta.getTDDrawingRepresentationTypes().split(",")));
            docRepresentationTypes.addAll(Arrays.asList(enoviaMeta.getTDDocumentRepresentationTypes().split(",")));
            xcadProductRepresentationTypes.addAll(Arrays.asList(enoviaMeta.getTDXCADProductRepresentationTypes().split(",")));
        } else {
            // Without REST metadata, each kind accepts exactly one type name.
            designTypes.add(TDXWsDefaults.DESIGN_OBJECT_TYPE);
            partRepresentationTypes.add(TDXWsDefaults.DESIGN_3DREP_OBJECT_TYPE);
            drawingRepresentationTypes.add(TDXWsDefaults.DESIGN_2DREP_OBJECT_TYPE);
            docRepresentationTypes.add(TDXWsDefaults.NON_CAD_DOCUMENT_TYPE);
            xcadProductRepresentationTypes.add("XCADAssemblyRepReference");
        }

    }

    public boolean isDesignType(TDXWsConnector connector, IEnoviaObject object) {
        // Matching is exact and case-sensitive, and a null attribute value never matches because
        // split never yields null entries.
        String value = object.getValue(TDXWsDefaults.REST_OBJECT_TYPE_ATTRIBUTE);
        return designTypes.contains(value);
    }

    public boolean isPartRepresentationType(TDXWsConnector connector, IEnoviaObject object) {
        String value = object.getValue(TDXWsDefaults.REST_OBJECT_TYPE_ATTRIBUTE);
        return partRepresentationTypes.contains(value);
    }

    public boolean isDrawingRepresentationType(TDXWsConnector connector, IEnoviaObject object) {
        String value = object.getValue(TDXWsDefaults.REST_OBJECT_TYPE_ATTRIBUTE);
        return drawingRepresentationTypes.contains(value);
    }

    public boolean isDocRepresentationType(TDXWsConnector connector, IEnoviaObject object) {
        String value = object.getValue(TDXWsDefaults.REST_OBJECT_TYPE_ATTRIBUTE);
        return docRepresentationTypes.contains(value);
    }

    public boolean isXcadProductRepresentationType(TDXWsConnector connector, IEnoviaObject object) {
        String value = object.getValue(TDXWsDefaults.REST_OBJECT_TYPE_ATTRIBUTE);
        return xcadProductRepresentationTypes.contains(value);
    }
}
