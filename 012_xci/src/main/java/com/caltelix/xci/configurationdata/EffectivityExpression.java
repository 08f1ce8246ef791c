/*
 * Holds one condition of an effectivity expression: an option name in a context, compared for
 * equality or inequality against a value.
 */
package com.caltelix.xci.configurationdata;

public class EffectivityExpression extends EffectivityExpressionElement {
  public final String contextId;
  public final String optionName;
  public final EffectivityExpressionOperatorEnum operator;
  public final String optionValue;

  public enum EffectivityExpressionOperatorEnum {
    OPERATOR_EQUAL,
    OPERATOR_NOT_EQUAL
  }

  public EffectivityExpression(String contextId, String optionName, EffectivityExpressionOperatorEnum operator, String optionValue) {
    this.contextId = contextId;
    this.optionName = optionName;
    this.operator = operator;
    this.optionValue = optionValue;
  }

  /**
   * Renders as "[ctx]name = value" or "[ctx]name != value". With a null operator, the name and
   * value run together.
   */
  String printInfo() {
    return "[" + contextId + "]" + optionName
        + (EffectivityExpressionOperatorEnum.OPERATOR_EQUAL.equals(operator) ? " = " : "")
        + (EffectivityExpressionOperatorEnum.OPERATOR_NOT_EQUAL.equals(operator) ? " != " : "")
        + optionValue;
  }
}
