package com.caltelix.xci.common;

import com.caltelix.xci.ui.util.Settings;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Klasse: com.caltelix.xci.common.EnvVarPropertyTester
 * Methode: test
 * zu testender Wert: (string) Name der ENV var.
**/

public class EnvVarPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object o, String s, Object[] objects, Object o1) {
		// Expects the name of an environment variable as the expected value; anything that is not
		// a String yields false.
		if (o1 != null && o1 instanceof String) {
			return Settings.isEnvVarTrue((String)o1);
		} else {
			return false;
		}
	}
}
