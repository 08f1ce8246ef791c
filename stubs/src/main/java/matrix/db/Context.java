// Stand-in for the Enovia ADK type matrix.db.Context, not the real ADK.
package matrix.db;

import java.util.Properties;

import matrix.util.MatrixException;

/**
 * Stand-in for the Enovia ADK type matrix.db.Context, not the real ADK: a session on the
 * in-memory stand-in database. connect() refuses users that are not known to the store or give a
 * wrong password.
 */
public class Context {

	private final String url;
	private String user;
	private String password;
	private String vault;
	private String role;
	private Properties properties;
	private boolean connected = false;
	private boolean inTransaction = false;

	public Context(String url) {
		this.url = url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVault(String vault) {
		this.vault = vault;
	}

	public void connect() throws MatrixException {
		Store.DB.login(user, password);
		connected = true;
	}

	public void resetRole(String role) throws MatrixException {
		checkConnected();
		this.role = role;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void destroy() {
		connected = false;
		inTransaction = false;
	}

	public void start(boolean update) throws MatrixException {
		checkConnected();
		inTransaction = true;
	}

	/**
	 * Only clears the flag: changes written to the store since start() stay there, while the ADK
	 * rolls them back.
	 */
	public void abort() throws MatrixException {
		checkConnected();
		inTransaction = false;
	}

	public void commit() throws MatrixException {
		checkConnected();
		inTransaction = false;
	}

	public Session getSession() {
		return new Session(url);
	}

	public String getUser() {
		return user;
	}

	public Vault getVault() {
		return new Vault(vault);
	}

	public String getRole() {
		return role;
	}

	void checkConnected() throws MatrixException {
		if (!connected) {
			throw new MatrixException("Context is not connected");
		}
	}

	/** The host part of a context, as getSession() hands it out. */
	public static class Session {
		private final String host;

		Session(String host) {
			this.host = host;
		}

		public String getHost() {
			return host;
		}
	}
}
