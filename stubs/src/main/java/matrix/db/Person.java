// Stand-in for the Enovia ADK type matrix.db.Person, not the real ADK.
package matrix.db;

import matrix.util.MatrixException;

/**
 * Stand-in for the Enovia ADK type matrix.db.Person, not the real ADK: a person of the stand-in
 * database with the assignments given by "modify person NAME assign USER".
 */
public class Person extends User {

	private boolean open = false;

	public Person(String name) {
		super(name);
	}

	public void open(Context context) throws MatrixException {
		context.checkConnected();
		if (Store.DB.person(getName()) == null) {
			throw new MatrixException("Person [" + getName() + "] does not exist");
		}
		open = true;
	}

	public boolean isOpen() {
		return open;
	}

	public void close(Context context) {
		open = false;
	}

	public UserList getAssignments(Context context) throws MatrixException {
		if (!open) {
			throw new MatrixException("Person [" + getName() + "] is not open");
		}
		UserList list = new UserList();
		for (String assignment : Store.DB.person(getName()).assignments) {
			list.add(new User(assignment));
		}
		return list;
	}
}
