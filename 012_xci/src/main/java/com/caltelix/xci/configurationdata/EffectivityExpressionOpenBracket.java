/*
 * Open-bracket token; it prints "(" and sits as the first child of each bracket level.
 */
package com.caltelix.xci.configurationdata;

public class EffectivityExpressionOpenBracket extends EffectivityExpressionElement {
  String printInfo() {
    return "(";
  }
}
