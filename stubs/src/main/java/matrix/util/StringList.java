// Stand-in for the Enovia ADK type matrix.util.StringList, not the real ADK.
package matrix.util;

import java.util.Arrays;
import java.util.Vector;

/**
 * Stand-in for the Enovia ADK type matrix.util.StringList, not the real ADK: a list of strings.
 */
public class StringList extends Vector<String> {

	private static final long serialVersionUID = 1L;

	public StringList() {
		super();
	}

	public StringList(String[] values) {
		super(values == null ? Arrays.<String>asList() : Arrays.asList(values));
	}
}
