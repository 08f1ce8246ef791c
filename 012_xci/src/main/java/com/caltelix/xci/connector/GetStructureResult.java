/*
 * Holds a product structure as a tree of GSObject nodes rooted at one object id, plus a map from
 * ids to IEnoviaObject details that callers fill in. Each node keeps its child nodes and its
 * representation nodes in separate lists. addChild, add3DRep and addDrawingRep create a node,
 * attach it and return it, so the caller can keep building below it. structureDump walks the tree
 * with the map to produce an indented text view, falling back to raw ids wherever the map has no
 * entry.
 */
package com.caltelix.xci.connector;

import com.caltelix.xci.interfaces.IEnoviaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetStructureResult {

  /**
   * Tree node with an object id and an instance id; the root node gets an empty instance id.
   */
  static public class GSObject {
    protected final String objectId;
    protected final String instId;
    protected final List<GSObject> childList;
    protected final List<GSObject> repList;
    protected final boolean is3DRepresentation;
    protected final boolean isDrawingRepresentation;
    
    public GSObject(String objectId, String instId) {
      this.objectId = objectId;
      this.instId = instId;
      this.childList = new ArrayList<GSObject>();
      this.repList = new ArrayList<GSObject>();
      is3DRepresentation = false;
      isDrawingRepresentation = false;
    }

    public GSObject(String objectId, String instId, boolean is3DRep, boolean isDrawRep) {
      this.objectId = objectId;
      this.instId = instId;
      this.childList = new ArrayList<GSObject>();
      this.repList = new ArrayList<GSObject>();
      is3DRepresentation = is3DRep;
      isDrawingRepresentation = isDrawRep;
    }

    /**
     * Child nodes are created with both representation flags set to false.
     */
    public GSObject addChild(String objectId, String instId) {
      GSObject newChild = new GSObject(objectId, instId);
      this.childList.add(newChild);
      return newChild;
    }

    public GSObject add3DRep(String objectId, String instId) {
      GSObject newRep = new GSObject(objectId, instId, true, false);
      this.repList.add(newRep);
      return newRep;
    }

    public GSObject addDrawingRep(String objectId, String instId) {
      GSObject newRep = new GSObject(objectId, instId, false, true);
      this.repList.add(newRep);
      return newRep;
    }

    public boolean is3DRepresentation() {
      return is3DRepresentation;
    }
    
    public boolean isDrawingRepresentation() {
      return isDrawingRepresentation;
    }
    
    public String getId() {
      return objectId;
    }
    
    public String getInstId() {
      return instId;
    }
    
    public GSObject[] getChildren() {
      // Returns a new array, so changes to it do not alter the node's own list.
      return childList.toArray(new GSObject[]{});
    }
    
    public GSObject[] getRepresentations() {
      return repList.toArray(new GSObject[]{});
    }
    
    /**
     * Writes this node, then its representations, then each child, recursing with indent + 1; each
     * level adds two spaces, so indent 2 gives a four-space prefix.
     */
    void dumpMe(Map<String, IEnoviaObject> eoList, StringBuilder sb, int indent) {
      String indentStr = "";
      for (int i=0; i<indent; i++) {
        indentStr += "  ";
      }
      IEnoviaObject eObj = eoList.get(objectId);
      if (eObj != null) {
        sb.append(indentStr + eObj.getType() + ": " + eObj.getName());
      } else {
        sb.append(indentStr + objectId);
      }
      sb.append("\n");
      sb.append(indentStr + "Reps:\n");
      for (GSObject rep : repList) {
        eObj = eoList.get(rep.getId());
        if (eObj != null) {
          sb.append(indentStr + "  " + eObj.getType() + ": " + eObj.getName());
        } else {
          sb.append(indentStr + "  " + rep.getId());
        }
        sb.append("\n");
      }
      sb.append(indentStr + "children:\n");
      for (GSObject child : childList) {
        // Children are looked up by instance id, while this node and its representations are
        // looked up by object id, so the map needs entries under both kinds of key for every name
        // to resolve.
        eObj = eoList.get(child.getInstId());
        if (eObj != null) {
          sb.append(indentStr + "--" + eObj.getType() + ": " + eObj.getName());
        } else {
          // An unresolved child prints its instance id followed by a colon.
          sb.append(indentStr + "--" + child.getInstId() + ":");
        }
        sb.append("\n");
        // The recursive call writes the child's line again, this time resolved by its object id.
        child.dumpMe(eoList, sb, indent + 1);
      }
    }
    
    public String structureDump(Map<String, IEnoviaObject> eoList) {
      StringBuilder sb = new StringBuilder();
      dumpMe(eoList, sb, 0);
      return sb.toString();
    }
  }

  private final GSObject rootObject;
  private final Map<String, IEnoviaObject> eoList;
  
  public GetStructureResult(String rootObjectId) {
    // The root is given an empty string as its instance id.
    this.rootObject = new GSObject(rootObjectId, "");
    this.eoList = new HashMap<String, IEnoviaObject>();
  }

  public GSObject getRootObject() {
    return rootObject;
  }
  
  /**
   * Returns the live map, not a copy; callers fill it to supply the names that structureDump
   * prints.
   */
  public Map<String, IEnoviaObject> getEoList() {
    return eoList;
  }
}
