// Stand-in for the Enovia ADK type matrix.db.User, not the real ADK.
package matrix.db;

/**
 * Stand-in for the Enovia ADK type matrix.db.User, not the real ADK: a user name, such as an
 * assignment of a person.
 */
public class User {

	private final String name;

	public User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
