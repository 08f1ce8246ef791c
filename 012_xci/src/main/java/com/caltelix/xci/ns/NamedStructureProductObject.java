/*
 * Node of a product structure tree, identified either by a plain part number or by a PDM part
 * revision, with children reached through named instance objects. Whole trees are saved and
 * restored with Java object serialization, so every object reachable from a node, PdmPartRevision
 * included, must be serializable. updatePartNumber walks the tree depth first and copies a part
 * number, plus an optional revision index, onto each node whose revision has the same uid and
 * which has no part number yet.
 */
package com.caltelix.xci.ns;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.pdmdata.PdmPartRevision;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NamedStructureProductObject implements Serializable {

   private static final long                     serialVersionUID = -4994506271598462564L;

   private static final Logger                   LOG              = LogManager.getLogger(NamedStructureProductObject.class);

   /** in case this is not a object form PDM */
   private String                                partNumber       = null;

   private PdmPartRevision                       partRev          = null;

   /**
    * Children keep insertion order and may repeat; getChildren returns this same list, so changes
    * made by callers change the tree.
    */
   private final List<NamedStructureProductInstObject> children         = new ArrayList<NamedStructureProductInstObject>();

   /** index of the revision (like 1, 2, 3, 4, A, B, B.1, AA, AB... */
   private String                                revIndex         = null;

   public NamedStructureProductObject(final String partNumber) {
      this.partNumber = partNumber;
   }

   public NamedStructureProductObject(final PdmPartRevision partRev) {
      this.partRev = partRev;
   }

   public String getPartNumber() {
      return partNumber;
   }

   public void setRevisionIndex(final String index) {
      this.revIndex = index;
   }

   public String getRevisionIndex() {
      return revIndex;
   }

   public void addChild(final NamedStructureProductInstObject child) {
      this.children.add(child);
   }

   public List<NamedStructureProductInstObject> getChildren() {
      return children;
   }

   /**
    * Writes this node and, through the object graph, all its descendants to filePath, overwriting
    * an existing file; an IOException is logged and then rethrown.
    */
   public void write(final String filePath) throws IOException {
      try {
         FileOutputStream fileStream = new FileOutputStream(filePath);
         ObjectOutputStream objectStream = new ObjectOutputStream(fileStream);
         objectStream.writeObject(this);
         objectStream.close();
      } catch (IOException ex) {
         LOG.error("failed to write product to file: " + ex.getMessage());
         throw ex;
      }
   }

   public static NamedStructureProductObject read(final String filePath) throws Exception {
      try {
         FileInputStream fileStream = new FileInputStream(filePath);
         ObjectInputStream objectSteam = new ObjectInputStream(fileStream);
         // If the file holds another type, the cast throws ClassCastException, which is logged and
         // rethrown like any other failure.
         NamedStructureProductObject product = (NamedStructureProductObject) objectSteam.readObject();
         objectSteam.close();
         return product;
      } catch (Exception ex) {
         LOG.error("failed to read product object from file: " + ex.getMessage());
         throw ex;
      }
   }

   /**
    * assigns the part number "partNumber" to the structure tree node with product "partRev"
    * @param partRev
    * @param partNumber
    * @param revIndex
    */
   public void updatePartNumber(final PdmPartRevision partRev, final String partNumber, final String revIndex) {
      updateDataRekursive(partRev, partNumber, revIndex);
   }

   private void updateDataRekursive(final PdmPartRevision pRev, final String pNumber, final String rIndex) {
      // A node is changed only while its part number is null, so a number is set once and never
      // overwritten, and nodes built from a plain part number are skipped. The walk does not stop
      // at a match: if one revision sits at three places in the tree, all three nodes get the
      // number.
      if (partNumber == null && partRev != null && pRev != null && partRev.getUid().equals(pRev.getUid())) {
         partNumber = pNumber;
         // A null or empty index leaves any existing revision index unchanged.
         if (!StringUtil.isNullOrEmpty(rIndex)) {
            revIndex = rIndex;
         }
      }
      if (children != null && !children.isEmpty()) {
         for (NamedStructureProductInstObject childInst : children) {
            NamedStructureProductObject childProduct = childInst.getChild();
            // Instances without a child product are skipped.
            if (childProduct != null) {
               childProduct.updateDataRekursive(pRev, pNumber, rIndex);
            }
         }
      }
   }

}
