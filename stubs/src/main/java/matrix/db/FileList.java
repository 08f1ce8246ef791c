// Stand-in for the Enovia ADK type matrix.db.FileList, not the real ADK.
package matrix.db;

import java.util.ArrayList;

/**
 * Stand-in for the Enovia ADK type matrix.db.FileList, not the real ADK: the files of a business
 * object.
 */
public class FileList extends ArrayList<File> {

	private static final long serialVersionUID = 1L;
}
