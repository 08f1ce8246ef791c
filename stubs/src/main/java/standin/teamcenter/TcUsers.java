// Stand-in for the user administration of a Teamcenter server, not the real server.
package standin.teamcenter;

import com.teamcenter.soa.client.model.ModelObject;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the user administration of a Teamcenter server, not the real server: the one user
 * allowed to log in to the in-memory Teamcenter, with its group, role and group membership.
 * <p>
 * User and password come from the Teamcenter server settings (Teamcenter/Server/Username and a
 * plain-text Teamcenter/Server/Password, Group, Role) of XCI_HOME/XCIAdminSettings.xml; if no
 * setting fits (no file, or an encrypted password), from the system properties
 * standin.teamcenter.user and standin.teamcenter.password. They are read again at each login.
 */
public final class TcUsers {
	private final TcServer server;
	private ModelObject user;
	private ModelObject group;
	private ModelObject role;
	private ModelObject member;

	TcUsers(TcServer server) {
		this.server = server;
	}

	void init() {
		Credentials c = credentials();
		String userId = c.user != null ? c.user : "infodba";
		group = server.create("Group");
		group.setValue("name", c.group != null ? c.group : "dba");
		role = server.create("Role");
		role.setValue("role_name", c.role != null ? c.role : "DBA");
		user = userFor(userId);
	}

	public ModelObject user() {
		return user;
	}

	public ModelObject group() {
		return group;
	}

	public ModelObject role() {
		return role;
	}

	public ModelObject member() {
		return member;
	}

	/** The user object of that id; created with its group membership when first asked for. */
	public synchronized ModelObject userFor(String userId) {
		for (ModelObject u : server.all("User")) {
			if (userId.equals(u.getValue("user_id"))) {
				return u;
			}
		}
		ModelObject u = server.create("User");
		u.setValue("user_id", userId);
		u.setValue("user_name", userId);
		member = server.create("GroupMember");
		member.setValue("the_user", u);
		member.setValue("the_group", group);
		member.setValue("the_role", role);
		return u;
	}

	/**
	 * Checks user and password against the configured ones; on success the user becomes the
	 * session user.
	 */
	public synchronized boolean check(String userId, String password) {
		Credentials c = credentials();
		if (c.user == null || c.password == null || !c.user.equals(userId) || !c.password.equals(password)) {
			return false;
		}
		user = userFor(userId);
		return true;
	}

	private record Credentials(String user, String password, String group, String role) {
	}

	private static Credentials credentials() {
		String home = System.getenv("XCI_HOME");
		File file = home == null ? null : new File(home, "XCIAdminSettings.xml");
		if (file != null && file.isFile()) {
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setExpandEntityReferences(false);
				Document doc = f.newDocumentBuilder().parse(file);
				Element server = child(child(doc.getDocumentElement(), "Teamcenter"), "Server");
				Element user = child(server, "Username");
				Element password = child(server, "Password");
				if (user != null && password != null && "true".equalsIgnoreCase(password.getAttribute("plaintext"))) {
					return new Credentials(user.getTextContent().trim(), password.getTextContent().trim(), text(child(server, "Group")),
							text(child(server, "Role")));
				}
			} catch (Exception e) {
				// no setting fits: the system properties apply
			}
		}
		return new Credentials(System.getProperty("standin.teamcenter.user"), System.getProperty("standin.teamcenter.password"), null,
				null);
	}

	private static Element child(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(((Element) n).getTagName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element e) {
		return e == null || e.getTextContent().trim().isEmpty() ? null : e.getTextContent().trim();
	}
}
