/*
 * Evaluates an Eclipse expression property by comparing the expected value with whether an ENOVIA
 * session is active.
 */
package com.caltelix.xci.common;

import com.caltelix.xci.ui.util.EnoviaSession;

import org.eclipse.core.expressions.PropertyTester;

public class EnoviaSessionPropertyTester extends PropertyTester {

  @Override
  public boolean test(Object o, String s, Object[] objects, Object o1) {
    // Any expected value that is not a Boolean yields false.
    if (o1 != null && o1 instanceof Boolean
        && Boolean.valueOf(o1.equals(EnoviaSession.isEnoviaSessionActive()))) {
      return true;
    } else {
      return false;
    }
  }
}
