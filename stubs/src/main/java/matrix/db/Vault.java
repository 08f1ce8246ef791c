// Stand-in for the Enovia ADK type matrix.db.Vault, not the real ADK.
package matrix.db;

/**
 * Stand-in for the Enovia ADK type matrix.db.Vault, not the real ADK: the vault of a context.
 */
public class Vault {

	private final String name;

	public Vault(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
