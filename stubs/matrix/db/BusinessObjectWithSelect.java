// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

import java.util.HashMap;
import java.util.Map;

import host.Database;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObjectWithSelect {
	private final Map<String, String> data = new HashMap<>();

	BusinessObjectWithSelect(Database db, Database.Item item, StringList select) throws MatrixException {
		for (String key : select) {
			data.put(key, String.join(",", db.select(item, key)));
		}
	}

	public String getSelectData(String key) {
		return data.get(key);
	}
}
