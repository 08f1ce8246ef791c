/*
 * Holds the folder or bookmark tree read from an export result. rootFolder is the top folder, and
 * each object's children array holds its nested folders and designs. dumpToSA renders the tree as
 * indented text lines, and getDesignObjects flattens it to its designs. Both read rootFolder, so
 * it must be set before either is called.
 */
package com.caltelix.xci.processing;

import java.util.ArrayList;

public class EnoviaFolderExportOutput {

    public class EnoviaObject{
        public EnoviaObject[] children;

        /**
         * Appends one line per descendant in depth-first order, adding two spaces of indent per
         * level. For example, folder F holding design D under the root adds "  Folder [F]..." and
         * then "    Design [D]...".
         */
        public void addChildren( ArrayList<String> infoList, String prefix ){
            if( children != null && children.length > 0 ){
                prefix += "  ";
                for( EnoviaObject c: children){
                    infoList.add(prefix + c.toString());
                    c.addChildren(infoList, prefix);
                }
            }
        }
    }
    public class EnoviaFolder extends EnoviaObject{
        public String folderName;
        public String folderType;
        public String toString(){
            return "Folder [" + folderName + "][" + folderType + "]";
        }
        /**
         * Collects designs depth-first. Folders contribute only the designs inside them, never
         * themselves.
         */
        public void addDesigns( ArrayList<EnoviaDesign> designList){
            if( children != null && children.length > 0 ) {
                for (EnoviaObject c : children) {
                    if (c instanceof EnoviaDesign) {
                        designList.add((EnoviaDesign) c);
                    } else if (c instanceof EnoviaFolder) {
                        ((EnoviaFolder) c).addDesigns(designList);
                    }
                }
            }
        }
    };

    public class EnoviaDesign extends EnoviaObject{
        public String designName;
        public String designType;
        public String designRevision;
        public String designTitle;
        public String docId = null;
        public EnoviaFileExportDocumentResult docData = null;

        public String toString(){
            return "Design [" + designName + "][" + designRevision + "][" + designType + "][" + designTitle + "]";
        }
    };

    public EnoviaFolder rootFolder;
    public String rootFolderObid;

    public String[] dumpToSA(){
        ArrayList<String> infoList = new ArrayList<String>();
        // The root line carries no indent, and its descendants start at two spaces.
        infoList.add(rootFolder.toString());
        rootFolder.addChildren(infoList, "");
        return infoList.toArray(new String[infoList.size()]);
    }

    public EnoviaDesign[] getDesignObjects(){
        ArrayList<EnoviaDesign> designList = new ArrayList<EnoviaDesign>();
        rootFolder.addDesigns(designList);

        return designList.toArray(new EnoviaDesign[designList.size()]);
    }
}
