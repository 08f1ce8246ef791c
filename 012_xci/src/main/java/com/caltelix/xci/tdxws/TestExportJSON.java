/*
 * Builds a JSON export request for one root object in STEPAP242XML format, with a main that prints
 * a sample built from fixed strings. getExportJSON fills one "objects" entry and two "parameters":
 * an Engineering one with depth, optional geometry formats and completion options, and a Document
 * one asking for files.
 */
package com.caltelix.xci.tdxws;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestExportJSON {

    public static void main(String[] args) {

        JSONObject json = getExportJSON("URL", "rootId", "-1",
                true, true, "VPMReference");

        // The argument 2 indents nested levels by two spaces.
        System.out.println(json.toString(2));
    }


    public static JSONObject getExportJSON(String r3dUri, String rootId, String expandDepth, boolean parts, boolean drawings, String rootType) {

        JSONObject result = new JSONObject();
        result.put("version", "3.0");
        result.put("title", rootId);
        result.put("format", "STEPAP242XML");

        JSONArray object_array = new JSONArray();
        result.put("objects", object_array);

        JSONObject obj = new JSONObject();
        object_array.put(obj);
        obj.put("source", r3dUri);
        obj.put("type", rootType);
        obj.put("identifier", rootId);
        // The path segment is fixed, so rootId "abc" gives ".../VPMReference/abc" whatever
        // rootType is.
        obj.put("relativePath", "resource/v1/modeler/dseng/VPMReference/" + rootId);

        JSONArray par_array = new JSONArray();
        result.put("parameters", par_array);

        // structure par
        JSONObject par1 = new JSONObject();
        par_array.put(par1);
        par1.put("domain", "Engineering");
        par1.put("expandDepth", expandDepth);
        // The array is attached only when parts or drawings is true; with both true, Part precedes
        // Drawing.
        JSONArray ad = new JSONArray();
        if (drawings || parts) {
            // only add ad array when a geometrical format is requested
            par1.put("geometricalFormats", ad);
        }
        // tell we would like to have the Part Geometry
        JSONObject part = new JSONObject();
        if (parts) {
            // The object is added before it is filled; the array holds the same instance, so later
            // puts still appear.
            ad.put(part);
        }
        // When parts is false these puts go to an object outside the result.
        part.put("type", "Part");
        part.put("allNativeCADs", true);
        part.put("ignoreIfNotFound", true);

        if (drawings) {
            // tell we would like to have the Drawings
            JSONObject dwg = new JSONObject();
            ad.put(dwg);
            dwg.put("type", "Drawing");
            dwg.put("ignoreIfNotFound", true);
            dwg.put("allNativeCADs", true);

        }


        // These options stay the same whatever the parts and drawings flags are.
        par1.put("applicativeCompletionOptions", getApplicativeCompletionOptions());

        // document par
        JSONObject par2 = new JSONObject();
        par_array.put(par2);
        par2.put("domain", "Document");
        par2.put("withFiles", "Yes");

        return result;
    }

    /**
     * Returns a new object on each call, with all three flags true.
     */
    private static JSONObject getApplicativeCompletionOptions() {
        JSONObject ac_obj = new JSONObject();
        ac_obj.put("with3DShapes", true);
        ac_obj.put("withDrawings", true);
        ac_obj.put("withDocuments", true);
        return ac_obj;
    }

}
