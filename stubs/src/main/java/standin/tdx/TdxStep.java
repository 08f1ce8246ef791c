/*
 * Stand-in for the 3DEXPERIENCE web services, not the real server: the STEP AP242 XML files
 * (ISO 10303-3001 business object model: Uos, DataContainer, Part, PartVersion, PartView,
 * Occurrence, ViewOccurrenceRelationship, Document, File) of the stand-in's exchange jobs. The
 * export writes the items below a root, their instances and their documents from the store; the
 * import creates the parts, instances and documents an uploaded file describes, or updates those
 * an earlier import of the same unique identifier created.
 */
package standin.tdx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class TdxStep {

	static final String BO_MODEL = "http://standards.iso.org/iso/ts/10303/-3001/-ed-2/tech/xml-schema/bo_model";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	/** Identifier roles, by the id of their Class. */
	static final String EXCHANGE = "exchange identification information";
	static final String UNIQUE = "unique object identification information";
	static final String IDENTIFICATION = "identification information";
	static final String PART_NUMBER = "part number identification information";

	private TdxStep() {
	}

	// ---------------------------------------------------------------- DOM helpers

	private static Element add(Element parent, String tag, String... attributes) {
		Element e = parent.getOwnerDocument().createElement(tag);
		for (int i = 0; i + 1 < attributes.length; i += 2) {
			if ("xsi:type".equals(attributes[i])) {
				e.setAttributeNS(XSI, "xsi:type", "bo_model:" + attributes[i + 1]);
			} else {
				e.setAttribute(attributes[i], attributes[i + 1]);
			}
		}
		parent.appendChild(e);
		return e;
	}

	/** parent/tag/sub holding text. */
	private static Element sub(Element parent, String tag, String sub, String text) {
		Element e = add(parent, tag);
		add(e, sub).setTextContent(text == null ? "" : text);
		return e;
	}

	private static List<Element> children(Node parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element child(Node parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The text of parent/name/sub, or null. */
	private static String text(Element parent, String name, String sub) {
		Element e = child(child(parent, name), sub);
		return e == null ? null : e.getTextContent();
	}

	/** The id of the identifier of the given role below parent/Id. */
	private static String identifier(Element parent, Map<String, String> roles, String role) {
		for (Element i : children(child(parent, "Id"), "Identifier")) {
			if (role.equals(roles.get(i.getAttribute("idRoleRef")))) {
				return i.getAttribute("id");
			}
		}
		return null;
	}

	private static void identifier(Element idParent, String id, String roleUid, String contextUid, String uid) {
		add(child(idParent, "Id") == null ? add(idParent, "Id") : child(idParent, "Id"), "Identifier", "id", id == null ? "" : id,
				"idRoleRef", roleUid, "idContextRef", contextUid, "uid", uid);
	}

	// ---------------------------------------------------------------- export

	private static final class Writer {
		final Element container;
		final Map<String, String> approvals = new HashMap<>();
		final Map<String, String> persons = new HashMap<>();
		final Map<String, String> organizations = new HashMap<>();
		int count = 0;
		String company;

		Writer(Element container) {
			this.container = container;
		}

		String uid(String prefix) {
			return prefix + "__" + (++count);
		}

		/** Dates, owner and approval of a part or document version. */
		void assignments(Element version, Map<String, Object> o) {
			String approval = approvals.computeIfAbsent(TdxSpace.str(o.getOrDefault("state", "IN_WORK")), state -> {
				String classUid = uid("C");
				add(add(container, "Class", "uid", classUid), "Id", "id", state);
				String approvalUid = uid("A");
				add(add(add(container, "Approval", "uid", approvalUid), "Status"), "Class", "uidRef", classUid);
				return approvalUid;
			});
			add(add(version, "ApprovalAssignment", "uid", uid("AA")), "AssignedApproval", "uidRef", approval);
			dates(version, o);
			owner(version, o);
		}

		void dates(Element e, Map<String, Object> o) {
			for (String[] date : new String[][] { { "creation", "created" }, { "update", "modified" } }) {
				Element a = add(e, "DateTimeAssignment", "uid", uid("DTA"));
				add(a, "AssignedDate").setTextContent(TdxSpace.str(o.getOrDefault(date[1], "")));
				sub(a, "Role", "ClassString", date[0]);
			}
		}

		void owner(Element e, Map<String, Object> o) {
			String owner = TdxSpace.str(o.getOrDefault("owner", ""));
			String organization = TdxSpace.str(o.getOrDefault("organization", ""));
			String pio = persons.computeIfAbsent(owner + "---" + organization, k -> {
				String orgUid = organizations.computeIfAbsent(organization, org -> {
					String u = uid("O");
					Element oe = add(container, "Organization", "uid", u);
					add(oe, "Id", "id", org);
					sub(oe, "Name", "CharacterString", org);
					return u;
				});
				String personUid = uid("P");
				Element person = add(container, "Person", "uid", personUid);
				identifier(person, owner, roleUid(IDENTIFICATION), orgUid, uid("I"));
				String pioUid = uid("PIO");
				Element pe = add(container, "PersonInOrganization", "uid", pioUid);
				add(pe, "AssociatedOrganization", "uidRef", orgUid);
				add(pe, "AssociatedPerson", "uidRef", personUid);
				sub(pe, "PersonRole", "ClassString", "employee");
				return pioUid;
			});
			Element a = add(e, "OrganizationOrPersonInOrganizationAssignment", "uid", uid("OOPIOA"));
			add(a, "AssignedPersonOrOrganization", "uidRef", pio);
			sub(a, "Role", "ClassString", "owner");
		}

		final Map<String, String> roleUids = new HashMap<>();

		String roleUid(String role) {
			return roleUids.get(role);
		}

		void project(Element view, Map<String, Object> o) {
			Element values = add(add(view, "PropertyValueAssignment", "uid", uid("PVA")), "AssignedPropertyValues");
			Element value = add(values, "PropertyValue", "xsi:type", "StringValue", "uid", uid("SV"));
			sub(value, "Definition", "PropertyDefinitionString", "system property");
			sub(value, "Name", "CharacterString", "project");
			sub(value, "ValueComponent", "CharacterString", TdxSpace.str(o.getOrDefault("collabspace", "")));
		}
	}

	/**
	 * The structure below rootId down to depth levels (a negative depth: all), as STEP AP242 XML.
	 * The receipt and name of each file of the documents written are added to files.
	 */
	static byte[] write(TdxSpace space, String rootId, int depth, List<String[]> files) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element uos = doc.createElementNS(BO_MODEL, "bo_model:Uos");
		uos.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", XSI);
		doc.appendChild(uos);
		Element header = add(uos, "Header");
		add(header, "Name").setTextContent(rootId + ".stpx");
		add(header, "TimeStamp").setTextContent(TdxSpace.str(space.get(rootId, "item").get("modified")));
		Writer w = new Writer(add(uos, "DataContainer", "xsi:type", "AP242DataContainer"));
		w.company = w.uid("O");
		sub(add(w.container, "Organization", "uid", w.company), "Name", "CharacterString", "3DEXPERIENCE stand-in");
		for (String role : new String[] { EXCHANGE, UNIQUE, IDENTIFICATION, PART_NUMBER }) {
			String u = w.uid("C");
			add(add(w.container, "Class", "uid", u), "Id", "id", role);
			w.roleUids.put(role, u);
		}

		// the items down to the depth, each once, with the view their instances go to
		Map<String, Element> views = new LinkedHashMap<>();
		List<String> level = new ArrayList<>();
		level.add(rootId);
		for (int d = 0; !level.isEmpty(); d++) {
			List<String> next = new ArrayList<>();
			for (String id : level) {
				if (views.containsKey(id)) {
					continue;
				}
				Map<String, Object> item = space.get(id, "item");
				views.put(id, writePart(w, item));
				if (depth < 0 || d < depth) {
					for (String instId : TdxSpace.ids(item, "_instances")) {
						Map<String, Object> child = space.get(TdxSpace.str(space.get(instId, "instance").get("_child")), "item");
						if (child != null) {
							next.add(TdxSpace.str(child.get("id")));
						}
					}
				}
			}
			level = next;
		}
		for (String id : views.keySet()) {
			for (String instId : TdxSpace.ids(space.get(id, "item"), "_instances")) {
				Map<String, Object> inst = space.get(instId, "instance");
				Element childView = views.get(TdxSpace.str(inst.get("_child")));
				if (childView != null) {
					writeInstance(w, inst, views.get(id), childView);
				}
			}
		}
		for (Map<String, Object> link : space.all()) {
			if ("link".equals(link.get("_kind")) && views.containsKey(TdxSpace.str(link.get("_parent")))) {
				Map<String, Object> document = space.get(TdxSpace.str(link.get("_child")), "document");
				if (document != null) {
					writeDocument(w, document, views.get(TdxSpace.str(link.get("_parent"))), files);
				}
			}
		}

		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	private static Element writePart(Writer w, Map<String, Object> item) {
		Element part = add(w.container, "Part", "uid", w.uid("P"));
		identifier(part, TdxSpace.str(item.get("name")), w.roleUid(EXCHANGE), w.company, w.uid("I"));
		sub(part, "Name", "CharacterString", TdxSpace.str(item.getOrDefault("title", "")));
		Object usage = item.get("usage");
		boolean piece = "3DPart".equals(usage) || (usage == null && TdxSpace.ids(item, "_instances").isEmpty());
		sub(part, "PartTypes", "ClassString", piece ? "piece part" : "assembly");
		Element version = add(add(part, "Versions"), "PartVersion", "uid", w.uid("PV"));
		sub(version, "Description", "CharacterString", TdxSpace.str(item.getOrDefault("description", "")));
		identifier(version, TdxSpace.str(item.get("id")), w.roleUid(UNIQUE), w.company, w.uid("I"));
		identifier(version, TdxSpace.str(item.get("revision")), w.roleUid(EXCHANGE), w.company, w.uid("I"));
		String partNumber = TdxSpace.str(TdxSpace.map(item.get("dseng:EnterpriseReference")).get("partNumber"));
		if (partNumber != null) {
			identifier(version, partNumber, w.roleUid(PART_NUMBER), w.company, w.uid("I"));
		}
		w.assignments(version, item);
		Element view = add(add(version, "Views"), "PartView", "xsi:type", "AssemblyDefinition", "uid", w.uid("AD"));
		w.project(view, item);
		if (!piece) {
			sub(view, "AssemblyType", "ClassString", "design assembly");
		}
		return view;
	}

	private static void writeInstance(Writer w, Map<String, Object> inst, Element parentView, Element childView) {
		String occurrence = w.uid("SO");
		identifier(add(childView, "Occurrence", "xsi:type", "SingleOccurrence", "uid", occurrence), TdxSpace.str(inst.get("name")),
				w.roleUid(EXCHANGE), w.company, w.uid("I"));
		// the relationship's uid ends in its tree order, which the reader takes as the child order
		Element rel = add(parentView, "ViewOccurrenceRelationship", "xsi:type", "NextAssemblyOccurrenceUsage", "uid",
				w.uid("NAOU") + "__" + inst.getOrDefault("_treeorder", "1"));
		identifier(rel, TdxSpace.str(inst.get("id")), w.roleUid(UNIQUE), w.company, w.uid("I"));
		add(rel, "Related", "uidRef", occurrence);
		sub(rel, "RelationType", "ClassString", "next assembly occurrence");
		sub(rel, "Description", "CharacterString", TdxSpace.str(inst.getOrDefault("description", "")));
		w.dates(rel, inst);
		w.owner(rel, inst);
		String[] m = TdxSpace.str(inst.getOrDefault("matrixtxt", "1 0 0 0 1 0 0 0 1 0 0 0")).trim().split("[ ,]+");
		Element transformation = add(add(rel, "Placement"), "CartesianTransformation", "uid", w.uid("CT"));
		add(transformation, "RotationMatrix").setTextContent(String.join(" ", Arrays.copyOfRange(m, 0, Math.min(9, m.length))));
		add(transformation, "TranslationVector").setTextContent(String.join(" ", Arrays.copyOfRange(m, Math.min(9, m.length), m.length)));
	}

	private static void writeDocument(Writer w, Map<String, Object> document, Element partView, List<String[]> files) {
		String type = TdxSpace.str(document.get("type"));
		String usage = "3DShape".equals(type) ? "primary geometry" : "Drawing".equals(type) ? "drawing" : "specification";
		String version = w.uid("DV");
		Element assignment = add(partView, "DocumentAssignment", "uid", w.uid("DA"));
		add(assignment, "AssignedDocument", "uidRef", version);
		sub(assignment, "Role", "ClassString", "mandatory");
		Element d = add(w.container, "Document", "uid", w.uid("D"));
		sub(d, "DocumentTypes", "ClassString", usage);
		identifier(d, TdxSpace.str(document.get("name")), w.roleUid(EXCHANGE), w.company, w.uid("I"));
		sub(d, "Name", "CharacterString", TdxSpace.str(document.getOrDefault("title", "")));
		Element dv = add(add(d, "Versions"), "DocumentVersion", "uid", version);
		sub(dv, "Description", "CharacterString", TdxSpace.str(document.getOrDefault("description", "")));
		identifier(dv, TdxSpace.str(document.get("id")), w.roleUid(UNIQUE), w.company, w.uid("I"));
		identifier(dv, TdxSpace.str(document.get("revision")), w.roleUid(EXCHANGE), w.company, w.uid("I"));
		w.assignments(dv, document);
		Element definition = add(add(dv, "Views"), "DocumentDefinition", "xsi:type", "DigitalDocumentDefinition", "uid", w.uid("DDD"));
		w.project(definition, document);
		Element filesElement = null;
		for (Object f : TdxSpace.array(document.get("_files"))) {
			String name = TdxSpace.str(TdxSpace.map(TdxSpace.map(f).get("dataelements")).get("title"));
			String fileUid = w.uid("DF");
			filesElement = filesElement == null ? add(definition, "Files") : filesElement;
			add(filesElement, "DigitalFile", "uidRef", fileUid);
			Element file = add(w.container, "File", "xsi:type", "DigitalFile", "uid", fileUid);
			sub(file, "FileType", "ClassString", usage);
			identifier(file, name, w.roleUid(EXCHANGE), w.company, w.uid("I"));
			files.add(new String[] { TdxSpace.str(TdxSpace.map(f).get("_receipt")), name });
		}
	}

	// ---------------------------------------------------------------- import

	/**
	 * Creates (or updates) the parts, instances and documents of a STEP AP242 XML file, the
	 * document files taken from the receipt. Answers the changes under "create" and "modify", each
	 * with the unique identifier it was given (ExchangeId) and the object it became.
	 */
	static Map<String, List<Object>> read(TdxSpace space, byte[] stpx, String receipt, String user, StringBuilder report)
			throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element uos = factory.newDocumentBuilder().parse(new ByteArrayInputStream(stpx)).getDocumentElement();
		if (!"Uos".equals(uos.getLocalName()) || child(uos, "DataContainer") == null) {
			throw new IllegalArgumentException("not a STEP AP242 XML file (no Uos/DataContainer)");
		}
		Element container = child(uos, "DataContainer");
		Map<String, String> roles = new HashMap<>();
		for (Element c : children(container, "Class")) {
			if (child(c, "Id") != null) {
				roles.put(c.getAttribute("uid"), child(c, "Id").getAttribute("id"));
			}
		}
		Map<String, List<Object>> changes = new LinkedHashMap<>();
		changes.put("create", new ArrayList<>());
		changes.put("modify", new ArrayList<>());

		Map<String, Map<String, Object>> itemByOccurrence = new HashMap<>();
		Map<String, String> occurrenceNames = new HashMap<>();
		List<Object[]> relations = new ArrayList<>();
		List<Object[]> assignments = new ArrayList<>();
		for (Element part : children(container, "Part")) {
			for (Element version : children(child(part, "Versions"), "PartVersion")) {
				String xid = identifier(version, roles, UNIQUE);
				Map<String, Object> item = find(space, "item", xid);
				boolean created = item == null;
				item = created ? space.newItem("VPMReference", user) : item;
				item.put("_exchangeId", xid);
				item.put("title", text(part, "Name", "CharacterString"));
				item.put("description", text(version, "Description", "CharacterString"));
				if ("piece part".equals(text(part, "PartTypes", "ClassString"))) {
					item.put("usage", "3DPart");
				}
				String partNumber = identifier(version, roles, PART_NUMBER);
				if (partNumber != null) {
					item.put("dseng:EnterpriseReference", TdxSpace.obj("partNumber", partNumber));
				}
				TdxSpace.touch(item);
				change(changes, created, xid, item, report);
				for (Element view : children(child(version, "Views"), "PartView")) {
					for (Element occurrence : children(view, "Occurrence")) {
						itemByOccurrence.put(occurrence.getAttribute("uid"), item);
						occurrenceNames.put(occurrence.getAttribute("uid"), identifier(occurrence, roles, EXCHANGE));
					}
					for (Element rel : children(view, "ViewOccurrenceRelationship")) {
						relations.add(new Object[] { item, rel });
					}
					for (Element a : children(view, "DocumentAssignment")) {
						assignments.add(new Object[] { item, child(a, "AssignedDocument").getAttribute("uidRef") });
					}
				}
			}
		}

		Map<String, Element> files = new HashMap<>();
		for (Element f : children(container, "File")) {
			files.put(f.getAttribute("uid"), f);
		}
		Map<String, Map<String, Object>> documentByVersion = new HashMap<>();
		for (Element d : children(container, "Document")) {
			String usage = text(d, "DocumentTypes", "ClassString");
			String type = "primary geometry".equals(usage) ? "3DShape" : "drawing".equals(usage) ? "Drawing" : "Document";
			for (Element version : children(child(d, "Versions"), "DocumentVersion")) {
				String xid = identifier(version, roles, UNIQUE);
				Map<String, Object> document = find(space, "document", xid);
				boolean created = document == null;
				if (created) {
					document = space.create("document", type, user);
					document.put("name", "doc-" + space.number());
					document.put("revision", "A");
					document.put("state", "IN_WORK");
					document.put("policy", "Document Release");
				}
				document.put("_exchangeId", xid);
				document.put("title", text(d, "Name", "CharacterString"));
				document.put("description", text(version, "Description", "CharacterString"));
				for (Element definition : children(child(version, "Views"), "DocumentDefinition")) {
					for (Element ref : children(child(definition, "Files"), "DigitalFile")) {
						String name = identifier(files.get(ref.getAttribute("uidRef")), roles, EXCHANGE);
						if (name != null && !hasFile(document, name)
								&& space.addFile(document, TdxSpace.obj("receipt", receipt, "title", name), user) != null) {
							report.append("file ").append(name).append(" was not uploaded\n");
						}
					}
				}
				TdxSpace.touch(document);
				change(changes, created, xid, document, report);
				documentByVersion.put(version.getAttribute("uid"), document);
			}
		}

		for (Object[] r : relations) {
			Map<String, Object> parent = TdxSpace.map(r[0]);
			Element rel = (Element) r[1];
			String related = child(rel, "Related") == null ? null : child(rel, "Related").getAttribute("uidRef");
			Map<String, Object> child = itemByOccurrence.get(related);
			if (child == null) {
				report.append("occurrence ").append(related).append(" of ").append(parent.get("name")).append(" not found\n");
				continue;
			}
			String xid = identifier(rel, roles, UNIQUE);
			Map<String, Object> inst = find(space, "instance", xid);
			if (inst == null || !parent.get("id").equals(inst.get("_parent"))) {
				inst = space.newInstance(parent, child, user);
			}
			inst.put("_exchangeId", xid);
			inst.put("name", occurrenceNames.get(related));
			inst.put("description", text(rel, "Description", "CharacterString"));
			Element transformation = child(child(rel, "Placement"), "CartesianTransformation");
			if (transformation != null) {
				inst.put("matrixtxt", child(transformation, "RotationMatrix").getTextContent().trim() + " "
						+ child(transformation, "TranslationVector").getTextContent().trim());
			}
			TdxSpace.touch(inst);
		}

		for (Object[] a : assignments) {
			Map<String, Object> item = TdxSpace.map(a[0]);
			Map<String, Object> document = documentByVersion.get(TdxSpace.str(a[1]));
			if (document == null) {
				continue;
			}
			String relName = "Document".equals(document.get("type")) ? "PLMDocConnection" : "VPMRepInstance";
			boolean linked = false;
			for (Map<String, Object> o : space.all()) {
				linked |= "link".equals(o.get("_kind")) && item.get("id").equals(o.get("_parent")) && document.get("id").equals(o.get("_child"));
			}
			if (!linked) {
				Map<String, Object> link = space.create("link", relName, user);
				link.put("_parent", item.get("id"));
				link.put("_child", document.get("id"));
				link.put("_relName", relName);
			}
		}
		return changes;
	}

	/** The object of the kind an earlier import gave this unique identifier, or null. */
	private static Map<String, Object> find(TdxSpace space, String kind, String xid) {
		for (Map<String, Object> o : space.all()) {
			if (xid != null && kind.equals(o.get("_kind")) && xid.equals(o.get("_exchangeId"))) {
				return o;
			}
		}
		return null;
	}

	private static boolean hasFile(Map<String, Object> document, String name) {
		for (Object f : TdxSpace.array(document.get("_files"))) {
			if (name.equals(TdxSpace.map(TdxSpace.map(f).get("dataelements")).get("title"))) {
				return true;
			}
		}
		return false;
	}

	private static void change(Map<String, List<Object>> changes, boolean created, String xid, Map<String, Object> o, StringBuilder report) {
		changes.get(created ? "create" : "modify").add(TdxSpace.obj("inputObjectToProcess", TdxSpace.obj("ExchangeId", xid),
				"outputProcessedObject", TdxSpace.obj("physicalId", o.get("id"), "type", o.get("type"))));
		report.append(created ? "created " : "modified ").append(o.get("type")).append(' ').append(o.get("name")).append(" for ")
				.append(xid).append('\n');
	}
}
