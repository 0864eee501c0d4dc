/*
 * Extends the shared oid, type and attribute data with a business object's name, revision, owner,
 * locker, policy and state, and its created and modified stamps, all held as strings. Merging lets
 * a partial copy update a fuller one field by field, and toString joins the fields for display.
 */
package mxff;

// business object data
public class ffBusinessObject extends ffBasics {
	private String name;
	private String revision;
	private String owner;
	private String locker;
	private String policy;
	private String state;
	private String created;
	private String modified;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name=name;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision=revision;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner=owner;
	}

	public String getLocker() {
		return locker;
	}

	public void setLocker(String locker) {
		this.locker=locker;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy=policy;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state=state;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created=created;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified=modified;
	}

	/**
	 * Runs the shared merge first, then takes each field of this class from other only where it is
	 * non-null, so a relationship or a plain ffBasics changes only the shared part. For example, a
	 * copy holding just an oid and a marker attribute leaves P-100 and A in place.
	 */
	public void merge(ffBasics other) {
		super.merge(other);
		if( other instanceof ffBusinessObject) {
			ffBusinessObject bo=(ffBusinessObject)other;
			name=bo.name != null ? bo.name : name;
			revision=bo.revision != null ? bo.revision : revision;
			owner=bo.owner != null ? bo.owner : owner;
			locker=bo.locker != null ? bo.locker : locker;
			policy=bo.policy != null ? bo.policy : policy;
			state=bo.state != null ? bo.state : state;
			created=bo.created != null ? bo.created : created;
			modified=bo.modified != null ? bo.modified : modified;
		}
	}

//
// @return type, name, revision, owner, locker, policy, state, created and modified, one a line
//
	public String toString() {
		return super.toString() + "\n" + name + "\n" + revision + "\n" + owner + "\n" + locker + "\n"
			+ policy + "\n" + state + "\n" + created + "\n" + modified;
	}
}
