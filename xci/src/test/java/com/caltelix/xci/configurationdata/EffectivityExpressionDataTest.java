/*
 * Builds an EffectivityExpressionData from space-separated tokens, lets addBrackets add brackets,
 * and reduces its text back to the token form so results can be compared as strings.
 */
package com.caltelix.xci.configurationdata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Brackets added around AND chains of an effectivity expression.
 */
public class EffectivityExpressionDataTest {

	private static String withBrackets(String formula) throws Exception {
		EffectivityExpressionData data = new EffectivityExpressionData();
		for (String token : formula.split(" ")) {
			switch (token) {
			case "(": data.addOpenBracket(); break;
			case ")": data.addCloseBracket(); break;
			case "&": data.addAndLogic(); break;
			case "|": data.addOrLogic(); break;
			// Each operand becomes one equality expression on M; the text rewrite below reduces it
			// back to the token.
			default: data.addSingleExpression("M", token, EffectivityExpression.EffectivityExpressionOperatorEnum.OPERATOR_EQUAL, "1");
			}
		}
		data.addBrackets();
		String text = data.toString();
		// Keeps the text up to the first blank line, strips the parts every expression shares,
		// renders the operators as & and |, and joins the lines with spaces.
		return text.substring(0, text.indexOf("\n\n")).replace("[M]", "").replace(" = 1", "")
				.replace("OPERATOR_AND", "&").replace("OPERATOR_OR", "|").replace('\n', ' ');
	}

	@Test
	public void andChainEndingAtTheBracketGetsItsOwnBrackets() throws Exception {
		// In "a | b & c" the AND chain ends at the closing bracket and gets its own brackets. In
		// "( a & b ) | c" the chain is already bracketed and stays as it is.
		assertEquals("( a | ( b & c ) )", withBrackets("( a | b & c )"));
		assertEquals("( a & b ) | c", withBrackets("( a & b ) | c"));
	}
}
