// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Database;
import matrix.util.MatrixException;
import matrix.util.StringList;

// the values of the select keys; null for a key that has none, such as an attribute the object lacks
public class BusinessObjectWithSelect {
	private final Map<String, String> data = new HashMap<>();

	BusinessObjectWithSelect(Database db, Database.Item item, StringList select) throws MatrixException {
		for (String key : select) {
			List<String> values = db.select(item, key);
			data.put(key, values.isEmpty() ? null : String.join(",", values));
		}
	}

	public String getSelectData(String key) {
		return data.get(key);
	}
}
