// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

public class BusinessObjectAttributes {
	private final AttributeList attributes;
	private final String description;

	public BusinessObjectAttributes(AttributeList attributes, String description) {
		this.attributes = attributes;
		this.description = description;
	}

	public AttributeList getAttributes() {
		return attributes;
	}

	public String getDescription() {
		return description;
	}
}
