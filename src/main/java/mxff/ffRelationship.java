package mxff;

// relationship data; to and from are the oids of the ends
public class ffRelationship extends ffBasics {
	private String to;
	private String from;
	private String rule;

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to=to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from=from;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule=rule;
	}

	public void merge(ffBasics other) {
		super.merge(other);
		if( other instanceof ffRelationship) {
			ffRelationship rel=(ffRelationship)other;
			// Like ffBusinessObject.merge: null ends or rule in other leave this relationship's
			// value in place.
			to=rel.to != null ? rel.to : to;
			from=rel.from != null ? rel.from : from;
			rule=rel.rule != null ? rel.rule : rule;
		}
	}

//
// @return type, to, from and rule, one a line
//
	public String toString() {
		// Always four lines; a null field prints as "null".
		return super.toString() + "\n" + to + "\n" + from + "\n" + rule;
	}
}
