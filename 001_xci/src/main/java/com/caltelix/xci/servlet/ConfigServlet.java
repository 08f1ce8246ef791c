/*
 * Renders an HTML page for a logged-in session user that shows where the settings come from, when
 * they were loaded, and a searchable tree of the current general and admin settings. A request
 * with reloadSettings=now first re-reads the settings. doGet writes the page skeleton through the
 * inherited write helpers. reloadSettings swaps in newly read settings under a lock on the
 * Settings class. writeSettingsTable emits a jstree script whose data array is filled by walking
 * both settings objects by reflection, with the inner listener turning each visited node into one
 * JSON entry linked to its parent by identity hash codes.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.Event;
import com.caltelix.xci.commons.ObjectReflectionTraverse;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.settings.Settings;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class implements the overview of configuration settings.
 */
public class ConfigServlet extends XCIServlet {

	private static final long serialVersionUID = 8383459317873896607L;

	private static final Logger LOG = LogManager.getLogger(ConfigServlet.class);

	/**
	 * POST takes the same path as GET, so the reload form below, which posts back to ./Config,
	 * reaches the reload handling in doGet.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		final String functionName = "ConfigServlet.doGet";
		Tasklogger.startFunction(functionName);
		LOG.info("running ConfigServlet");

		try {
			setResponseHeader(response);
			String user = getSessionUser(request);
			// Without a session user nothing of the page is written; the request is redirected to
			// the login instead.
			if (StringUtil.isNullOrEmpty(user)) {
				redirectToLogin(request, response);
			} else {

				// Only the exact value "now" triggers a reload; an absent parameter or any other
				// value just shows the page.
				boolean bReloadSettings = "now".equals(request.getParameter("reloadSettings"));

				response.setCharacterEncoding("UTF-8"); // this line has to be BEFORE getWriter()
				PrintWriter out = response.getWriter();
				writeHtmlStart(out);
				writeHtmlHead(out, response.getCharacterEncoding(), "Configuration", null);
				writeBodyStart(out);
				writeNavBar(out, "Configuration", user);
				writeContentStart(out);
				writeXciHeader(out, "Configuration");

				if (bReloadSettings) {
					// A null or empty result means success; anything else is the message shown in
					// the red alert.
					String newSettingsLoadError = reloadSettings();

					if (StringUtil.isNullOrEmpty(newSettingsLoadError)) {
						out.write("<p class='alert alert-success'>Loaded new settings.</p>");
						// The batch monitor is set up again only after a successful reload, never
						// after a failed one.
						MonitorServlet.setupBatchMonitor();
					} else
						out.write("<p class='alert alert-danger'>" + newSettingsLoadError + "</p>");
				}

				out.println("<form class='form-horizontal well'><div class='form-group'>");
				out.println("<label class='col-xs-4'>XCI_HOME</label>");
				out.println("<div class='col-xs-8'><p class='form-control-static'>" + Settings.getHomeDirectory() + "</p></div>");
				out.println("<label class='col-xs-4'>General settings path</label>");
				out.println("<div class='col-xs-8'><p class='form-control-static'>" + Settings.getGeneralConfigurationPath() + "</p></div>");
				out.println("<label class='col-xs-4'>Administration settings path</label>");
				out.println("<div class='col-xs-8'><p class='form-control-static'>" + Settings.getAdminConfigurationPath() + "</p></div>");

				Settings sti = Settings.getSettings();
				final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				// Equal times mean the current settings object is still the one from the initial
				// load, so one time is shown; after a reload both the initial and the current load
				// time are listed.
				if (Settings.getInitialLoadTime().equals(sti.getLoadTime())) {
					out.println("<label class='col-xs-4'>Settings load time</label>");
					out.println("<div class='col-xs-8'><p class='form-control-static'>" + df.format(Settings.getInitialLoadTime().getTime()) + "</p></div>");
				} else {
					out.println("<label class='col-xs-4'>Initial settings load time</label>");
					out.println("<div class='col-xs-8'><p class='form-control-static'>" + df.format(Settings.getInitialLoadTime().getTime()) + "</p></div>");
					out.println("<label class='col-xs-4'>Current settings load time</label>");
					out.println("<div class='col-xs-8'><p class='form-control-static'>" + df.format(sti.getLoadTime().getTime()) + "</p></div>");
				}
				out.println("</div></form>");

				out.println("<form method='POST' action='./Config' target='_self'>");
				out.println("<input type='hidden' name='reloadSettings' value='now' />");
				out.println("<button class='btn btn-default btn-lg btn-primary' type='submit' id='btnReloadConfig'" + "data-loading-text='reloading...' "
						+ "onclick='$(\"#btnReloadConfig\").button(\"loading\")'>reload settings</button>");
				out.println("</form>");
				out.println("<hr>");

				// sti was read once above, so the load times and this tree describe the same
				// settings object even if another request reloads in between.
				writeSettingsTable(out, sti);

				writeContentEnd(out);
				writeFooter(out);
				writeBodyEnd(out);
				writeHtmlEnd(out);

				out.flush();
				out.close();

				response.setStatus(HttpServletResponse.SC_OK);
			}
		} catch (Throwable t) {
			LOG.error("ConfigServlet " + t.getMessage(), t);
			throw t;
		} finally {
			LOG.info("ConfigServlet finished");
			Tasklogger.endFunction(functionName);
		}
	}

	/**
	 * Reading and replacing happen inside a lock on Settings.class, so two reloads through this
	 * method cannot interleave. On any exception setSettings is never reached, so the previous
	 * settings stay active and the message is returned; success returns null.
	 */
	protected String reloadSettings() {
		synchronized (Settings.class) {
			try {
				Settings.setSettings(Settings.readAdapterSettings());
			} catch (Exception e) {
				LOG.warn("Failed to load new settings. Will continue using old settings.", e);
				return "Failed to load new settings: " + e.getMessage();
			}
		}
		return null;
	}

	/**
	 * Returns null for null, otherwise the object's toString. When toString matches the default
	 * Object form of class name, "@" and hex hash code, "&nbsp;" is returned, so objects without
	 * their own toString show no value.
	 */
	private String objToString(Object o) {
		if (o == null)
			return null;
		if (!o.toString().equals(o.getClass().getName() + "@" + Integer.toHexString(o.hashCode()))) {
			return o.toString();
		} else {
			return "&nbsp;";
		}
	}

	/**
	 * The JSON array is filled by traversing the general settings and then the admin settings.
	 * Both feed one array, so each contributes its own level 0 root, with parent "#", to a single
	 * tree.
	 */
	protected void writeSettingsTable(Writer out, Settings sti) throws IOException {
		JSONArray data = new JSONArray();

		out.write("<input type='text' value='' id='search_in_tree' placeholder='Search' />");
		out.write("<label style='font-weight:normal'>&nbsp;<input type='checkbox' name='show_only_matches' id='show-only-matches-id' checked>&nbsp;show only matches</label>");
		out.write("<div id='data' class='settings'></div>");
		out.write("<script>");
		// Toggling the checkbox or typing reruns the jstree search with the box text; typing waits
		// 250 ms before searching.
		out.write("$('#show-only-matches-id').change(function() {"
				+ "  var v = $('#search_in_tree').val();"
				+ "  $('#data').jstree(true).search(v,true,$('#show-only-matches-id').is(':checked'));"
				+ "});"
				+ "$('#search_in_tree').keyup(function () {"
				+ "  var to = false;"
				+ "  if(to) { clearTimeout(to); }  "
				+ "  to = setTimeout(function () {"
				+ "      var v = $('#search_in_tree').val();"
				+ "      $('#data').jstree(true).search(v,true,$('#show-only-matches-id').is(':checked'));"
				+ "    }, 250);"
				+ "  });");
		// The script text is split around the data so the generated JSON array is inserted
		// directly as the value of 'data' in the core config.
		out.write("$('#data').jstree({"
				+ "\t'core' : {"
				+ "\t\t'multiple': false,"
				+ "\t\t'data' : ");

		// Each traversal gets its own listener, and therefore its own collection map, but both
		// listeners append to the same data array.
		ObjectReflectionTraverse r = new ObjectReflectionTraverse();
		r.object.add(new ObjectReflectionTraversalListener(data));
		ObjectReflectionTraverse r2 = new ObjectReflectionTraverse();
		r2.object.add(new ObjectReflectionTraversalListener(data));
		r.traverseObjectStructure(sti.getGeneralSettings());
		r2.traverseObjectStructure(sti.getAdminSettings());

		// The JSONArray's string form is a JSON array literal, which is valid JavaScript at this
		// position.
		out.write(data.toString());
		out.write("\t"
				+ "},"
				+ "'search': {"
				+ "        'show_only_matches': true,"
				+ "        'show_only_matches_children': true"
				+ "    },"
				+ "'plugins' : [ 'search' ]"
				+ "});");
		out.write("</script>");
	}

	/**
	 * Called once per node visited by the reflection traversal; each call adds jstree entries to
	 * the shared array or records a collection. A collection node adds no entry itself: putJson
	 * stores its parent id and name in arrayParentMap, and each later element node of that
	 * collection is attached under the collection's owner, labelled with the collection's name.
	 */
	private class ObjectReflectionTraversalListener implements Event.Listener<ObjectReflectionTraverse.SettingsTreeNode> {
		private final JSONArray jsonTree;
		/**
		 * Key is the collection's identity hash code as a string; the value holds the parent id
		 * and the display name its elements should use.
		 */
		private Map<String, String[]> arrayParentMap;

		public ObjectReflectionTraversalListener(final JSONArray jsonTree) {
			this.jsonTree = jsonTree;
			this.arrayParentMap = new HashMap<>();

		}

		@Override
		public void invoke(ObjectReflectionTraverse.SettingsTreeNode node) throws Event.ListenerInvocationException {
			// f can be null, and every use of it below checks for that first.
			final Field f = node.getField();

			final Object o = node.get();
			Class<?> c = null;
			if (o != null)
				c = o.getClass();

			// skip DEFAULT_ constants and the DATATYPE_FACTORY field
			if (f != null && (f.getName().startsWith("DEFAULT_") || f.getName().startsWith("DATATYPE_FACTORY")))
				return;

			String name = node.getDisplayName();
			Object value = node.get();
			String valueStr = objToString(value);
			// A default value is looked up only for a named node whose value is null.
			if (StringUtil.isNullOrEmpty(valueStr) && value == null && !StringUtil.isNullOrEmpty(name)) {
				// since we have no value for that node, get the default value
				XmlAttribute defAna = null;
				if (f != null)
					defAna = f.getAnnotation(XmlAttribute.class);
				// The default is found only for @XmlAttribute fields. The code looks for a
				// no-argument getter named get<Name> or is<Name>, exact match first, then ignoring
				// case, so name "timeout" tries getTimeout, then isTimeout, then either spelling
				// in any case.
				if (defAna != null) {
					// names of getters that provide the default for a field
					String methodName1 = "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
					String methodName2 = "is" + name.substring(0, 1).toUpperCase() + name.substring(1);
					try {
						Class<?> zf = f.getDeclaringClass();
						Method m = null;
						try {
							m = zf.getDeclaredMethod(methodName1);
						} catch (NoSuchMethodException e) {
							try {
								m = zf.getDeclaredMethod(methodName2);
							} catch (NoSuchMethodException e2) {
								for (Method x : zf.getDeclaredMethods()) {
									if (x.getParameterCount() == 0 && (methodName1.equalsIgnoreCase(x.getName()) || methodName2.equalsIgnoreCase(x.getName()))) {
										m = x;
										break;
									}
								}
							}
						}
						if (m != null) {
							// The getter runs on a new instance made with the declaring class's
							// public no-argument constructor, not on the traversed object.
							Object objDefault = m.invoke(zf.getConstructor().newInstance());
							if (objDefault != null)
								valueStr = objDefault.toString();
						}
					} catch (Exception e) {
						// If this fails, for example when no public no-argument constructor
						// exists, valueStr stays empty, so the node adds nothing below.
						LOG.debug("Failed to get default attribute by method " + methodName1 + " nor " + methodName2 + ": " + e.getMessage());
					}
				}
			}

			// A node whose value text is still null or empty after the default lookup adds no
			// entry.
			if (!StringUtil.isNullOrEmpty(valueStr) && (!StringUtil.isNullOrEmpty(name) || node != null || !(node.getParent() instanceof Collection<?>))) {
				if (value != null && f != null && f.getType() != null && f.getType().isEnum()) {
					// enumeration is named different to its (XML) value
					try {
						Class<?> zf = Class.forName(f.getType().getName());
						Object objDefault = zf.getDeclaredMethod("value").invoke(value);
						valueStr = objDefault.toString();
					} catch (Exception e) {
						// If the enum has no value() method, the error is logged and the enum's
						// toString text is kept.
						LOG.error("Failed to get value from enum " + e.getMessage());
					}
				}

				StringBuilder spaces = new StringBuilder(6 * node.getLevel());
				for (int i = 0; i < node.getLevel(); i++) {
					spaces.append("&nbsp;");
				}
				if (f != null) {
					// Password fields are shown as "XXX", and the traversal is told not to descend
					// into them.
					if ("Password".equalsIgnoreCase(name) || "AdminPassword".equalsIgnoreCase(name)) {
						putJson(jsonTree, node, name, "XXX");
						node.setTraverseFurther(false);
						return;
					} else if (node.isTraverseFurther() && value instanceof Collection<?>) {
						Collection<?> colValue = (Collection<?>) value;
						valueStr = "(" + colValue.size() + ")";
						if (colValue.size() == 0) {
							LOG.debug("skipping empty collection [" + name + "]");
							return;
						}
					}
				}
				// An element of a collection is compared with every element of its parent, with
				// JAXBElement wrappers unwrapped. putJson runs once for each equal element, and
				// the method then returns without the normal entry below.
				if (node != null && node.getParent() instanceof Collection<?>) {
					Object[] oa = ((Collection<?>) node.getParent()).toArray();
					for (int i = 0; i < oa.length; i++) {
						Object first = oa[i];
						if (first instanceof JAXBElement<?>) {
							first = ((JAXBElement<?>) first).getValue();
						}
						if (first != null && first.equals(node.get())) {
							putJson(jsonTree, node, value.toString(), valueStr.trim());
						}
					}
					return;
				}

				putJson(jsonTree, node, name, valueStr.trim());
			}
		}

		/**
		 * Builds one jstree node {id, parent, text, state, icon}. For a collection it only
		 * records, once, the parent id and name for its elements. Example: a list field "hosts"
		 * holding "a" and "b" inside object S yields two entries with parent id(S) and texts
		 * "hosts: <strong>a</strong>" and "hosts: <strong>b</strong>".
		 */
		private void putJson(JSONArray jsonTree, ObjectReflectionTraverse.SettingsTreeNode node, String name, String valueStr) {
			JSONObject json = new JSONObject();
			Object o = node.get();
			if (o instanceof Collection<?>) {
				if (!arrayParentMap.containsKey("" + System.identityHashCode(o))) {
					arrayParentMap.put("" + System.identityHashCode(o),
							new String[] { node.getLevel() == 0 ? "#" : new Integer(System.identityHashCode(node.getParent())).toString(), name });
				}
				return;
			}

			String id = null;
			// Objects outside java.lang that are not enums get the identity of the value as id, so
			// their children, whose parent id is identityHashCode(parent object), attach to them.
			// Strings, boxed values and enums use the tree node's identity, since the same value
			// object can appear in several places.
			if (o != null && !o.getClass().getPackage().getName().equals("java.lang") && !(o instanceof Enum<?>)) {
				id = "" + System.identityHashCode(o);
			} else {
				id = "" + System.identityHashCode(node);
			}
			json.put("id", id);
			String parent = null;
			String text = "";
			Object po = node.getParent();
			if (po instanceof Collection<?>) {
				String[] sa = arrayParentMap.get("" + System.identityHashCode(po));
				// If no map entry exists for the parent collection, the node is logged and
				// dropped.
				if (sa == null || sa.length != 2) {
					LOG.error("failed to get parent info for " + po);
					return;
				} else {
					parent = sa[0];
					// "&nbsp;" marks a value without its own toString, so such a value is left out
					// of the text instead of being shown in bold.
					text += sa[1] + (!StringUtil.isNullOrEmpty(valueStr) && !valueStr.equals("&nbsp;") ? ": <strong>" + valueStr + "</strong>" : "");
				}
			} else {
				// "#" is jstree's marker for a top-level node.
				parent = node.getLevel() == 0 ? "#" : new Integer(System.identityHashCode(node.getParent())).toString();
				text = name + (!StringUtil.isNullOrEmpty(valueStr) && !valueStr.equals("&nbsp;") ? ": <strong>" + valueStr + "</strong>" : "");
			}
			json.put("parent", parent);
			json.put("text", text);
			// Levels 0 and 1 start expanded; deeper nodes start collapsed.
			if (node.getLevel() < 2) {
				JSONObject jo = new JSONObject();
				json.put("state", jo);
				jo.put("opened", "true");
			}
			if (node.getLevel() == 0) {
				json.put("icon", "./images/settings.png");
			} else if (node.isTraverseFurther() && node.get() instanceof Collection<?>) {
				json.put("icon", "./images/setting_node.png");
			} else if (!StringUtil.isNullOrEmpty(valueStr) && !valueStr.equals("&nbsp;")) {
				if (node.getField() != null && node.getField().getAnnotation(XmlAttribute.class) != null) {
					json.put("icon", "./images/setting_attribute.png");
				} else {
					json.put("icon", "./images/setting.png");
				}
			} else {
				json.put("icon", "./images/setting_node.png");
			}
			jsonTree.put(json);
		}

		private String getNameFromXMLAnnotation(Field f, Class<?> clazz) {
			String name = "";
			if (f != null)
				name = f.getName();
			XmlElement ea = null;
			XmlAttribute aa = null;
			if (f != null) {
				ea = f.getAnnotation(XmlElement.class);
				aa = f.getAnnotation(XmlAttribute.class);
			}
			if (ea != null) {
				name = ea.name();
			} else if (aa != null) {
				name = aa.name();
			} else if (clazz != null) {
				XmlType ta = clazz.getAnnotation(XmlType.class);
				if (ta != null) {
					String typeName = ta.name();
					if (StringUtil.isNullOrEmpty(typeName)) {
						XmlRootElement ra = clazz.getAnnotation(XmlRootElement.class);
						if (ra != null)
							typeName = ra.name();
					}
					if (!StringUtil.isNullOrEmpty(typeName))
						name = typeName;
				}
			}
			return name;
		}
	}
}
