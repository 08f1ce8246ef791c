// Stand-in for the Enovia ADK type matrix.util.MatrixException, not the real ADK.
package matrix.util;

/**
 * Stand-in for the Enovia ADK type matrix.util.MatrixException, not the real ADK: the error the
 * in-memory stand-in database reports.
 */
public class MatrixException extends Exception {

	private static final long serialVersionUID = 1L;

	public MatrixException(String message) {
		super(message);
	}
}
