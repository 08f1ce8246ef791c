/*
 * Collects an effectivity expression as a flat token list and regroups it so that AND binds
 * tighter than OR. Callers append tokens in expression order with the add methods, then call
 * addBrackets. addBrackets builds a bracket tree from the list, wraps each AND chain in its own
 * bracket node, and rewrites the list from the tree. Afterwards the list and root describe the
 * same expression.
 */
package com.caltelix.xci.configurationdata;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciException;

import java.util.ArrayList;
import java.util.List;

public class EffectivityExpressionData {
  /**
   * Tokens in input order; addBrackets replaces them with the bracketed form.
   */
  List<EffectivityExpressionElement> data = new ArrayList<EffectivityExpressionElement>();
  ConfigurationStructureElement root = null;

  public ConfigurationStructureElement getRoot() {
    return root;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    for(EffectivityExpressionElement element : data) {
      builder.append(element.toString() + "\n");
    }

    builder.append("\n");

    if(root != null)
      builder.append(root.toString());

    return builder.toString();
  }

  /**
   * Every empty argument is collected into one message before throwing, so nothing is added unless
   * all four values are set.
   */
  public void addSingleExpression(String contextId, String optionName, EffectivityExpression.EffectivityExpressionOperatorEnum operator, String optionValue) throws EffectivityExpressionDataException {
    String message = "";
    if(StringUtil.isNullOrEmpty(contextId))
      message = message + "the context id is empty ";
    if(StringUtil.isNullOrEmpty(optionName))
      message = message + "the option name is empty ";
    if(StringUtil.isNullOrEmpty(optionValue))
      message = message + "the option value is empty ";
    if(operator == null)
      message = message + "the operator is empty ";

    if(!"".equals(message))
      throw new EffectivityExpressionDataException("[" + contextId + "][" + optionName + "][" + operator + "][" + optionValue + "] " + message);

    data.add(new EffectivityExpression(contextId, optionName, operator, optionValue));
  }

  public void addAndLogic() {
    data.add(new EffectivityExpressionLogicOperator(EffectivityExpressionLogicOperator.EffectivityExpressionLogicOperatorEnum.OPERATOR_AND));
  }

  public void addOrLogic() {
    data.add(new EffectivityExpressionLogicOperator(EffectivityExpressionLogicOperator.EffectivityExpressionLogicOperatorEnum.OPERATOR_OR));
  }

  public void addOpenBracket() {
    data.add(new EffectivityExpressionOpenBracket());
  }

  public void addCloseBracket() {
    data.add(new EffectivityExpressionCloseBracket());
  }

  private static class EffectivityExpressionDataException extends XciException {

    private static final long serialVersionUID = -17077010424483950L;

    public EffectivityExpressionDataException(String string) {
      super(string);
    }

    public EffectivityExpressionDataException(String string, Throwable e) {
      super(string, e);
    }
  }

  /**
   * Picks the node class from the token type, because addBracketsRecursive recognizes expressions
   * and logic operators by node class. Brackets get a plain node.
   */
  public ConfigurationStructureElement getTypedElement(EffectivityExpressionElement element) {
    if(element instanceof EffectivityExpression)

      return new ExpressionConfigurationStructureElement();
    else
      if (element instanceof EffectivityExpressionLogicOperator)

        return new LogicConfigurationStructureElement();
      else

        return new ConfigurationStructureElement();
  }

  /**
   * Appends a node after prevElement, in the same parent, and returns it as the new tail. With a
   * null prevElement, the node starts a chain that has no parent.
   */
  public ConfigurationStructureElement addNext(EffectivityExpressionElement element, ConfigurationStructureElement prevElement) {
    ConfigurationStructureElement voNew = getTypedElement(element);

    if (prevElement != null)
      prevElement.next = voNew;

    voNew.prev = prevElement;
    voNew.parent = prevElement == null ? null : prevElement.parent;
    voNew.data = element;

    return voNew;
  }

  /**
   * Appends a bracket node whose first child holds the open-bracket token. It returns that child,
   * so the following tokens chain inside the bracket.
   */
  public ConfigurationStructureElement addStructureLevel(EffectivityExpressionElement element, ConfigurationStructureElement prevElement) {
    ConfigurationStructureElement voNew = new BracketExpressionConfigurationStructureElement();

    if (prevElement != null)
      prevElement.next = voNew;

    voNew.prev = prevElement;
    voNew.parent = prevElement == null ? null : prevElement.parent;

    voNew.firstChild = new ConfigurationStructureElement();
    voNew.firstChild.parent = voNew;
    voNew.firstChild.data = element;

    return voNew.firstChild;
  }

  /**
   * Appends the close-bracket token to the current chain and returns the enclosing bracket node,
   * so the following tokens chain after it. It returns null when prevElement has no parent.
   */
  public ConfigurationStructureElement closeStructureLevel(EffectivityExpressionElement element, ConfigurationStructureElement prevElement) {
    ConfigurationStructureElement voNew = new ConfigurationStructureElement();

    if (prevElement != null)
      prevElement.next = voNew;

    voNew.prev = prevElement;
    voNew.parent = prevElement == null ? null : prevElement.parent;
    voNew.data = element;

    return voNew.parent;
  }

  public void addBrackets() {
    root = null;
    ConfigurationStructureElement current = null;

    for(int idx = 0; idx<data.size(); idx++) {
      EffectivityExpressionElement element = data.get(idx);
      if (element instanceof EffectivityExpressionOpenBracket)

        current = addStructureLevel(element, current);
      else
        if (element instanceof EffectivityExpressionCloseBracket)

          current = closeStructureLevel(element, current);
        else
          current = addNext(element, current);

      // root is taken once, from the first node made, by walking back along prev and then up
      // through parents.
      if(root == null && current != null) {
        root = getNewRoot(current);
      }
    }

    // Example: for A AND B OR C the top level is A, AND, B, OR, C. A starts an AND chain and B is
    // followed by OR, so A, AND and B move into a new bracket node. The top level becomes bracket,
    // OR, C.
    addBracketsRecursive(root);
    // Wrapping can place a new bracket node in front of the old root, as in that example, so the
    // root is looked up again.
    if (root != null)
      root = getNewRoot(root);
    data.clear();
    // The example's list now reads (, A, AND, B, ), OR, C.
    updateDataList(root);
  }

  /**
   * Goes to the first node of the chain, then up through parents. Callers pass only the first node
   * built or the old root, and all of their ancestors begin their own chains, so this reaches the
   * top-level first node.
   */
  private ConfigurationStructureElement getNewRoot(ConfigurationStructureElement curret) {
    ConfigurationStructureElement voCurret = curret;

    while(voCurret.prev != null)
      voCurret = voCurret.prev;

    while(voCurret.parent != null)
      voCurret = voCurret.parent;

    return voCurret;
  }

  /**
   * Walks one sibling chain, expanding each bracket node into its children and emitting every
   * other node's token. Bracket nodes carry no token; their open and close tokens sit in child
   * nodes.
   */
  private void updateDataList(ConfigurationStructureElement root) {
    if(root == null) return;

    ConfigurationStructureElement current = root;
    while(current != null) {
      if(current instanceof BracketExpressionConfigurationStructureElement) {

        updateDataList(current.firstChild);
      } else {

        data.add(current.data);
      }

      current = current.next;
    }
  }

  /**
   * voStart marks the first expression of an AND chain. The chain closes on the last expression,
   * one that is followed by OR, by nothing, or by a close marker unless the chain already fills
   * the bracket.
   */
  private void addBracketsRecursive(ConfigurationStructureElement start) {
    ConfigurationStructureElement voStart = null;
    ConfigurationStructureElement current = start;

    while(current != null) {
      // Inner brackets are rewritten first. The scan then continues past the bracket node, which
      // never starts or ends a chain because every test below requires an expression node.
      if (current instanceof BracketExpressionConfigurationStructureElement)
        addBracketsRecursive(current.firstChild);

      if (current instanceof ExpressionConfigurationStructureElement
          && current.next != null && current.next instanceof LogicConfigurationStructureElement
          && current.next.data instanceof EffectivityExpressionLogicOperator
          && ((EffectivityExpressionLogicOperator)current.next.data).value.equals(EffectivityExpressionLogicOperator.EffectivityExpressionLogicOperatorEnum.OPERATOR_AND)) {


        if (voStart == null)
          voStart = current;

        // Jumps over the AND to the next operand. If that AND is the last token, the loop ends and
        // the chain is not wrapped.
        current = current.next.next;
      } else {
        // For ( X OR A AND B ), the chain A AND B ends at the close token and is wrapped, giving (
        // X OR ( A AND B ) ). For ( A AND B ), voStart follows the open token, so nothing changes.
        if (voStart != null
            && ((current instanceof ExpressionConfigurationStructureElement && current.next == null)
              ||
              (current instanceof ExpressionConfigurationStructureElement && current.next != null
                   && current.next.data instanceof EffectivityExpressionCloseBracket
                   && !(voStart.prev != null && voStart.prev.data instanceof EffectivityExpressionOpenBracket))
              ||
              (current instanceof ExpressionConfigurationStructureElement && current.next != null && current.next instanceof LogicConfigurationStructureElement
                   && current.next.data instanceof EffectivityExpressionLogicOperator
                   && ((EffectivityExpressionLogicOperator)current.next.data).value.equals(EffectivityExpressionLogicOperator.EffectivityExpressionLogicOperatorEnum.OPERATOR_OR))) ) {

          // Splices a bracket node between voStart.prev and current.next, with new open and close
          // tokens as its first and last children around the chain.
          ConfigurationStructureElement newParent = voStart.parent;
          ConfigurationStructureElement newBeforePart = voStart.prev;
          ConfigurationStructureElement newAfterPart = current.next;

          BracketExpressionConfigurationStructureElement newBracketElement = new BracketExpressionConfigurationStructureElement();
          if (newBeforePart != null)
            newBeforePart.next = newBracketElement;

          ConfigurationStructureElement newSubBeforePart = new ConfigurationStructureElement();
          newSubBeforePart.data = new EffectivityExpressionOpenBracket();
          newSubBeforePart.parent = newBracketElement;
          newSubBeforePart.next = voStart;
          voStart.prev = newSubBeforePart;
          newBracketElement.firstChild = newSubBeforePart;

          newBracketElement.prev = newBeforePart;
          newBracketElement.parent = newParent;
          newBracketElement.next = newAfterPart;

          ConfigurationStructureElement newSubAfterPart = new ConfigurationStructureElement();
          newSubAfterPart.data = new EffectivityExpressionCloseBracket();
          newSubAfterPart.parent = newBracketElement;
          newSubAfterPart.next = null;
          current.next = newSubAfterPart;

          // Re-parents every node from voStart through the new close node, since they still point
          // at the old parent.
          ConfigurationStructureElement currentNode = newSubBeforePart.next;
          while(currentNode != null) {
            currentNode.parent = newBracketElement;
            currentNode = currentNode.next;
          }

          voStart = null;
          // Scanning resumes after the new bracket, at the OR, close token or null that ended the
          // chain.
          current = newAfterPart;
        } else {

          current = current.next;
        }
      }
    }

  }

  /**
   * Returns each distinct context id once, in first-seen order. The contains check makes this
   * quadratic in the number of tokens.
   */
  public List<String> getContextIdList() {
    List<String> list = new ArrayList<>();

    for(EffectivityExpressionElement element : data) {
      if(element instanceof EffectivityExpression) {
        String contextId = ((EffectivityExpression) element).contextId;
        if(!list.contains(contextId)) list.add(contextId);
      }
    }

    return list;
  }
}
