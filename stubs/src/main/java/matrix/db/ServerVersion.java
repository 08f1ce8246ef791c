// Stand-in for the Enovia ADK type matrix.db.ServerVersion, not the real ADK.
package matrix.db;

import matrix.util.MatrixException;

/**
 * Stand-in for the Enovia ADK type matrix.db.ServerVersion, not the real ADK: the version of the
 * stand-in database.
 */
public class ServerVersion {

	private boolean open = false;

	public void open(Context context) throws MatrixException {
		context.checkConnected();
		open = true;
	}

	public String getVersion(Context context) throws MatrixException {
		if (!open) {
			throw new MatrixException("ServerVersion is not open");
		}
		// A fixed text here; the ADK returns the version of the server.
		return "Enovia ADK stand-in";
	}
}
