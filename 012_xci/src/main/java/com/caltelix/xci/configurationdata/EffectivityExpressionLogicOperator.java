/*
 * AND or OR token joining two conditions. addBracketsRecursive reads its value to find AND chains
 * and the OR that ends them; it prints the enum name, or "null".
 */
package com.caltelix.xci.configurationdata;

public class EffectivityExpressionLogicOperator extends EffectivityExpressionElement {
  public final EffectivityExpressionLogicOperatorEnum value;

  public enum EffectivityExpressionLogicOperatorEnum {
    OPERATOR_AND,
    OPERATOR_OR
  }

  public EffectivityExpressionLogicOperator(EffectivityExpressionLogicOperatorEnum value) {
    this.value = value;
  }

  String printInfo() {
    return value == null ? "null" : (value.toString());
  }
}
