// Stand-in for the Teamcenter product configurator client library type ConfiguratorManagementService, not the real library.
package com.cfg0.services.loose.configurator;

import com.cfg0.services.loose.configurator._2022_06.ConfiguratorManagement.Expression;
import com.cfg0.services.loose.configurator._2022_06.ConfiguratorManagement.ExpressionStatus;
import com.cfg0.services.loose.configurator._2022_06.ConfiguratorManagement.KeyValuePair;
import com.cfg0.services.loose.configurator._2022_06.ConfiguratorManagement.OptionList;
import com.cfg0.services.loose.configurator._2022_06.ConfiguratorManagement.ValidateAndExpandExprsResponse;
import com.cfg0.services.loose.configurator._2022_06.ConfiguratorManagement.Violation;
import com.cfg0.services.loose.configurator._2022_06.ConfiguratorManagement.ViolationList;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter product configurator client library type
 * com.cfg0.services.loose.configurator.ConfiguratorManagementService, not the real
 * library: keeps configuration information on objects of the in-memory Teamcenter and checks variant expressions: each term "[namespace]Family = Value" must name an option value of that family known to the server.
 */
public class ConfiguratorManagementService {
	private static final Pattern TERM = Pattern.compile("(?:\\[[^\\]]*\\])?([^=!&|()\\[\\]]+?)\\s*(!=|=)\\s*([^&|()]+)");
	private final Connection connection;

	private ConfiguratorManagementService(Connection connection) {
		this.connection = connection;
	}

	public static ConfiguratorManagementService getService(Connection connection) {
		return new ConfiguratorManagementService(connection);
	}

	public ServiceData setConfigurationInformation(ModelObject[] objects, ModelObject context, String information) {
		return connection.call("Cfg0-2022-06-ConfiguratorManagement", "setConfigurationInformation", () -> {
			ServiceData sd = new ServiceData();
			for (ModelObject mo : objects) {
				mo.setValue("cfg0ConfigurationInformation", information);
				mo.setValue("cfg0ConfigPerspective", context);
				sd.addUpdated(mo);
			}
			return sd;
		});
	}

	/**
	 * In this stub, context, solveProfile and toExpand are ignored and nothing is expanded; it
	 * only checks that each term names an option value of that family among the in-memory objects
	 * and that the parentheses balance. The real Teamcenter service sends the request to the
	 * server, which validates it against the configurator context.
	 */
	public ValidateAndExpandExprsResponse validateAndExpandExpressions(ModelObject context, String solveProfile, Expression[] expressions,
			KeyValuePair[] toExpand) {
		return connection.call("Cfg0-2022-06-ConfiguratorManagement", "validateAndExpandExpressions", () -> {
			ValidateAndExpandExprsResponse r = new ValidateAndExpandExprsResponse();
			r.serviceData = new ServiceData();
			r.status = new ExpressionStatus[expressions.length];
			for (int i = 0; i < expressions.length; i++) {
				String formula = expressions[i].expressionInfo.variantFormula;
				List<Violation> violations = new ArrayList<>();
				Matcher m = TERM.matcher(formula);
				while (m.find()) {
					String family = m.group(1).trim();
					String value = m.group(3).trim();
					if (!known(family, value)) {
						Violation v = new Violation();
						v.message = "no option value " + value + " of family " + family;
						violations.add(v);
					}
				}
				ExpressionStatus s = new ExpressionStatus();
				s.isValid = violations.isEmpty() && balanced(formula);
				s.isComplete = s.isValid ? 2 : 1;
				s.missingSelections = new OptionList[0];
				ViolationList vl = new ViolationList();
				vl.violations = violations.toArray(new Violation[0]);
				s.violations = violations.isEmpty() ? new ViolationList[0] : new ViolationList[] { vl };
				r.status[i] = s;
			}
			return r;
		});
	}

	private static boolean known(String family, String value) {
		for (ModelObject v : TcServer.get().all("WorkspaceObject")) {
			Object f = v.getValue("cfg0OptionFamily");
			if (f instanceof ModelObject && family.equals(((ModelObject) f).getValue("object_name")) && value.equals(v.getValue("object_name"))) {
				return true;
			}
		}
		return false;
	}

	private static boolean balanced(String formula) {
		int depth = 0;
		for (char c : formula.toCharArray()) {
			depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			if (depth < 0) {
				return false;
			}
		}
		return depth == 0;
	}
}
