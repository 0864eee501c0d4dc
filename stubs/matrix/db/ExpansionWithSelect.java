// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

public class ExpansionWithSelect {
	private final RelationshipWithSelectList relationships;

	ExpansionWithSelect(RelationshipWithSelectList relationships) {
		this.relationships = relationships;
	}

	public RelationshipWithSelectList getRelationships() {
		return relationships;
	}
}
