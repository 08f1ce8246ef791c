/*
 * Close-bracket token of an effectivity expression; it prints ")".
 */
package com.caltelix.xci.configurationdata;

public class EffectivityExpressionCloseBracket extends EffectivityExpressionElement {
  String printInfo() {
    return ")";
  }
}
