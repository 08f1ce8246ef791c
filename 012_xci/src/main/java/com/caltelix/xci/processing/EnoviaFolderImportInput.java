/*
 * Holds the tree that an import writes into its request: rootFolderNames and rootFolderTypes are
 * parallel arrays, and folders[i] is the tree placed under root i. Inner classes are non-static,
 * so they need an outer instance.
 */
package com.caltelix.xci.processing;

public class EnoviaFolderImportInput {

    public String[] rootFolderNames;
    public String[] rootFolderTypes;
    public String[] rootFolderUid;

    public class EnoviaObject{
        public EnoviaObject[] children;
    }
    public class EnoviaFolder extends EnoviaObject{
        public String folderName;
        public String folderType;
    };

    public class EnoviaDesign extends EnoviaObject{
        public String designName;
        public String designType;
        public String designRevision;
        public String physicalId;
    };

    public EnoviaFolder[] folders;
}
