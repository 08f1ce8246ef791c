/*
 * Turns a variant condition formula string into an EffectivityExpressionData by scanning it left
 * to right with a single index. parse recognizes namespaces, logic tokens and round brackets at
 * the current position. It hands each expression that starts at a namespace to getOperator, which
 * splits it into four raw parts and returns the index where scanning resumes. checkOperator then
 * admits only = and !=, and unescapeString strips quotes or escape sequences from the parts before
 * they are added as a single expression.
 */
package com.caltelix.xci.tcu.util;

import com.caltelix.xci.configurationdata.EffectivityExpression;
import com.caltelix.xci.configurationdata.EffectivityExpressionData;
import com.caltelix.xci.exceptions.XciException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VariantConditionFormulaParser {
    
    private static final Logger LOG = LogManager.getLogger(VariantConditionFormulaParser.class);
    
    private static final String NAMESPACE_LEFT = "[";
    private static final String NAMESPACE_RIGHT = "]";
    private static final String BLANK = " ";
    private static final String BRACKET_OPEN = "(";
    private static final String BRACKET_CLOSE = ")";
    private static final String APOSTROPHE = "'";
    private static final String AND = "&";
    private static final String OR = "|";
    private static final String EQ = "=";
    private static final String NE = "!=";
    /**
     * A single backslash; a bracket or closing apostrophe preceded by it is not taken as a
     * delimiter by the scanners below.
     */
    private static final String ESCAPE = "\\";

    
    /**
     * Parses a variant condition formula into effectivity expression data.
     * 
     * A single expression has the form [namespace] name operator value, separated by blanks.
     * The operator is = or !=, name and value may be quoted with apostrophes or escaped
     * with a backslash. Expressions are combined with {@code &} and {@code |} and may be
     * grouped with brackets.
     * 
     * @param formula the formula to parse, may be null
     * @return the parsed data, or null if the formula is null
     * @throws XciException if an operator is not supported or the formula cannot be parsed
     */
    public EffectivityExpressionData parse(String formula) throws XciException{
        EffectivityExpressionData data = null;
        if (formula == null){
            return data;
        }
        data = new EffectivityExpressionData();
        // Only the branches advance i, each by the width of the token it recognized; any other
        // character, such as a blank, is skipped one at a time by the final else.
        for(int i = 0; i < formula.length();) {

            //NAMESPACE
            if (formula.substring(i).startsWith(NAMESPACE_LEFT) && (i - 1 <= 0 || !ESCAPE.equals(String.valueOf(formula.charAt(i-1)))) ) {
                String[] operand = new String[4];
                i = this.getOperator(formula, i, operand);
                LOG.trace("Found single expression [" + operand[0] + "][" + operand[1] + "][" + operand[2] + "][" + operand[3] + "] end index " + i);
                String namespace = operand[0];
                String mark_separator = operand[1];
                // Validated before unescaping, so an unsupported operator, or a null one when no
                // blank follows it, throws here.
                String operator = this.checkOperator(operand[2]);
                String value = operand[3];
                namespace = this.unescapeString(namespace);
                mark_separator = this.unescapeString(mark_separator);
                value = this.unescapeString(value);
                if (EQ.equals(operator)){
                	data.addSingleExpression(namespace, mark_separator, EffectivityExpression.EffectivityExpressionOperatorEnum.OPERATOR_EQUAL, value);
                }else if (NE.equals(operator)){
                	data.addSingleExpression(namespace, mark_separator, EffectivityExpression.EffectivityExpressionOperatorEnum.OPERATOR_NOT_EQUAL, value);
                }else{
                    throw new XciException("unhandled operator found [" + operator + "]");
                }
            
            //AND
            }else if(formula.substring(i).startsWith(AND + BLANK)) {
                i = i + (AND + BLANK).length();
                LOG.trace("Found LOGIC [" + AND + "] end index " + i);
                data.addAndLogic();
                
            //OR
            }else if(formula.substring(i).startsWith(OR)) {
                i = i + (OR + BLANK).length();
                LOG.trace("Found LOGIC [" + OR + "] end index " + i);
                data.addOrLogic();
            
            //BRACKET_OPEN
            }else if(formula.substring(i).startsWith(BRACKET_OPEN)) {
                i = i + BRACKET_OPEN.length();
                LOG.trace("Found BRACKET_OPEN [" + BRACKET_OPEN + "] end index " + i);
                data.addOpenBracket();
            
            //BRACKET_CLOSE
            }else if(formula.substring(i).startsWith(BRACKET_CLOSE)) {
                i = i + BRACKET_CLOSE.length();
                LOG.trace("Found BRACKET_CLOSE [" + BRACKET_CLOSE + "] end index " + i);
                data.addCloseBracket();
            
            }else {
                i = i + 1;
            }
            
        }
        data.addBrackets();
        return data;
    }
    
    private String checkOperator(String operator) throws XciException{
        if (EQ.equals(operator) || NE.equals(operator)){
            return operator;
        }else{
            throw new XciException("Unsupported operator found [" + operator + "]");
        }
    }
    
    /**
     * A value wrapped in apostrophes loses only the outer pair and keeps any backslashes inside.
     * Otherwise a doubled backslash becomes one, and a backslash before &, an apostrophe, or a
     * round or square bracket is dropped, so a\(b becomes a(b; other escaped characters such as a
     * bar stay as they are.
     */
    private String unescapeString(String value){
        if (value == null){
            return null;
        }
        if (value.startsWith(APOSTROPHE) && value.endsWith(APOSTROPHE)){
            return value.substring(1, value.length() -1);
        }else {
            return value.replace(ESCAPE + ESCAPE, ESCAPE).replace(ESCAPE + AND, AND).replace(ESCAPE + APOSTROPHE, APOSTROPHE).replace(ESCAPE + BRACKET_OPEN, BRACKET_OPEN).replace(ESCAPE + BRACKET_CLOSE, BRACKET_CLOSE).replace(ESCAPE + NAMESPACE_LEFT, NAMESPACE_LEFT).replace(ESCAPE + NAMESPACE_RIGHT, NAMESPACE_RIGHT);
        }
    }
    
    /**
     * Starts at the '[' found at start_index and writes namespace, name, operator and value into
     * operand[0..3]; a part that is not found stays null.
     */
    private int getOperator(String formula, int start_index, String[] operand) throws XciException {
        int i = start_index;
        try{
            // The namespace ends at the first ']' not preceded by a backslash, and the name is
            // read starting right after it, so a blank there ends the name at once as an empty
            // string.
            for(i++; i < formula.length(); i++) {
                if( (NAMESPACE_RIGHT).equals(String.valueOf(formula.charAt(i))) && (i - 1 <= 0 || !ESCAPE.equals(String.valueOf(formula.charAt(i - 1))))){
                    operand[0] = formula.substring(start_index + 1, i);
                    i = i + 1;
                    break;
                }
            }
            
            boolean withApostrophe = false;
            // A name opening with an apostrophe runs to the next unescaped apostrophe and keeps
            // both quotes for unescapeString to remove; one blank after the closing quote is
            // skipped.
            if (i < formula.length() && (APOSTROPHE).equals(String.valueOf(formula.charAt(i)))){
                withApostrophe = true;
            }
            start_index = i;
            for(; i < formula.length(); i++) {
                if (withApostrophe){
                    if( start_index != i && (APOSTROPHE).equals(String.valueOf(formula.charAt(i))) && !ESCAPE.equals(String.valueOf(formula.charAt(i - 1))) ){
                        i = i + 1;
                        operand[1] = formula.substring(start_index, i);
                        if( (BLANK).equals(String.valueOf(formula.charAt(i)))){
                            i = i + 1;
                        }
                        break;
                    }
                }else{
                    if( (BLANK).equals(String.valueOf(formula.charAt(i)))){
                        operand[1] = formula.substring(start_index, i);
                        i = i + 1;
                        break;
                    }
                }
            }
            
            start_index = i;
            // The operator is everything up to the next blank, so = and != need a blank on both
            // sides to be read.
            for(; i < formula.length(); i++) {
                if( (BLANK).equals(String.valueOf(formula.charAt(i)))){
                    operand[2] = formula.substring(start_index, i);
                    i = i + 1;
                    break;
                }
            }
            
            withApostrophe = false;
            if (i < formula.length() && (APOSTROPHE).equals(String.valueOf(formula.charAt(i)))){
                withApostrophe = true;
            }
            start_index = i;
            // An unquoted value ends at a blank, which is consumed, or at an unescaped ')', which
            // is left for parse to record as a close bracket, or at the last character, where i
            // becomes the formula length. A quoted value ends just after its closing apostrophe.
            for(; i < formula.length(); i++) {
                if (withApostrophe){
                    if( start_index != i && (APOSTROPHE).equals(String.valueOf(formula.charAt(i))) && !ESCAPE.equals(String.valueOf(formula.charAt(i - 1))) ){
                        i = i + 1;                        
                        operand[3] = formula.substring(start_index, i);
                        break;
                    }
                }else{
                    if( (BLANK).equals(String.valueOf(formula.charAt(i)))){
                        operand[3] = formula.substring(start_index, i);
                        i = i + 1;
                        break;
                    }else if ( (BRACKET_CLOSE).equals(String.valueOf(formula.charAt(i))) && !ESCAPE.equals(String.valueOf(formula.charAt(i - 1))) ){
                        operand[3] = formula.substring(start_index, i);
                        break;
                    }else if ( (i+1) >= formula.length()){
                        i = i + 1;
                        operand[3] = formula.substring(start_index, i);
                        break;
                    }
                    
                }
            }
            
            return i;
        }catch(Exception ex){
            String message = "Parse Error on config [" + formula + "] index [" + i + "] " + ex.getMessage();
            LOG.error(message, ex);
            throw new XciException(message, ex);
        }
    }
}
