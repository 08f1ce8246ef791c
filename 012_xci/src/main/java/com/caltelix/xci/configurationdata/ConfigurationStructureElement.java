/*
 * A node of the tree built from an effectivity expression, linked as first child and next sibling,
 * with prev and parent back links. EffectivityExpressionData sets these package-private fields
 * directly.
 */
package com.caltelix.xci.configurationdata;

public class ConfigurationStructureElement {
  EffectivityExpressionElement data = null;
  ConfigurationStructureElement parent = null;
  ConfigurationStructureElement firstChild = null;
  ConfigurationStructureElement next = null;
  ConfigurationStructureElement prev = null;

  public EffectivityExpressionElement getData() {
    return data;
  }

  public ConfigurationStructureElement getFirstChild() {
    return firstChild;
  }

  public ConfigurationStructureElement getNext() {
    return next;
  }

  public ConfigurationStructureElement getPrev() {
    return prev;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(getInfo(0));
    return builder.toString();
  }

  /**
   * Prints depth first: this node at the given indent, then its children two spaces deeper, then
   * its following siblings at the same indent. Each sibling adds one level of recursion.
   */
  private String getInfo(int level) {
    StringBuilder builder = new StringBuilder();
    String whitespaces = "";
    for(int i=0; i<level; i++) {
      whitespaces += " ";
    }

    builder.append(whitespaces + getSimpleName() + (data==null ? "" : data) + "\n");

    if (firstChild != null)
      builder.append(firstChild.getInfo(level + 2));

    if (next != null)
      builder.append(next.getInfo(level));

    return builder.toString();
  }

  /**
   * Label printed before the node's data; plain nodes print nothing.
   */
  protected String getSimpleName() {
    return "";
  }
}
