// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

import matrix.util.MatrixException;

public class AttributeType {
	private final String name;
	private String dataType;

	public AttributeType(String name) {
		this.name = name;
	}

	// reads the type clause of the attribute; string when it has none
	public void open(Context ctx) throws MatrixException {
		java.util.List<String> types = ctx.getDatabase().need("attribute", name).values("type");
		dataType = types.isEmpty() ? "string" : types.get(0);
	}

	public String getDataType() {
		return dataType;
	}
}
