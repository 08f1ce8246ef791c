// Stand-in for the Enovia ADK type matrix.db.UserList, not the real ADK.
package matrix.db;

import java.util.ArrayList;

/**
 * Stand-in for the Enovia ADK type matrix.db.UserList, not the real ADK: a list of users.
 */
public class UserList extends ArrayList<User> {

	private static final long serialVersionUID = 1L;
}
