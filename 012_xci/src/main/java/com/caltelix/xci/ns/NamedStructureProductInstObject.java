/*
 * Named edge of a product structure tree: it pairs an instance name with the child product it
 * places, so one product can appear under a parent several times with different names.
 */
package com.caltelix.xci.ns;

import java.io.Serializable;

public class NamedStructureProductInstObject implements Serializable {

   private static final long serialVersionUID = -957749865108298404L;

   private String                      instanceName;
   private NamedStructureProductObject childProduct;

   public NamedStructureProductInstObject(final String instName, final NamedStructureProductObject product) {
      this.instanceName = instName;
      this.childProduct = product;
   }

   public String getInstanceName() {
      return instanceName;
   }

   public NamedStructureProductObject getChild() {
      return childProduct;
   }
}
