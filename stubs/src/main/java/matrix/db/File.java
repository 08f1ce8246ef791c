// Stand-in for the Enovia ADK type matrix.db.File, not the real ADK.
package matrix.db;

/**
 * Stand-in for the Enovia ADK type matrix.db.File, not the real ADK: a file checked into a
 * business object.
 */
public class File {

	private final String name;

	public File(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
