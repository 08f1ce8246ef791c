/*
 * Base of all expression tokens; toString returns the subclass's printInfo text.
 */
package com.caltelix.xci.configurationdata;

public abstract class EffectivityExpressionElement {
  abstract String printInfo();

  @Override
  public String toString() {
    return printInfo();
  }
}
