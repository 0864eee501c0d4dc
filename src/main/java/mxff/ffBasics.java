package mxff;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// the data common to business objects and relationships; the attributes are kept as a map
// and sent on the wire as name/value pairs
public class ffBasics {
	private String oid;
	private String type;
	/**
	 * Besides real attributes this map holds the cache's markers: $$GROUP, $$ALL, $$NQ and names
	 * starting $$FROMRELS: or $$TORELS:.
	 */
	private Map attributes=new HashMap();

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid=oid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type=type;
	}

	/**
	 * Converts the whole map, so the markers go out too; attributesAsMap leaves them out.
	 */
	public ffNVPair[] getAttributes() {
		return ffNVPair.convert(attributes);
	}

	public void setAttributes(ffNVPair[] pairs) {
		// Replaces the map; null pairs give an empty map, and a repeated name keeps its last
		// value.
		attributes=ffNVPair.convert(pairs);
	}

	public String attribute(String name) {
		return (String)attributes.get(name);
	}

	public void attribute(String name,String value) {
		attributes.put(name,value);
	}

//
// @return the live attribute map, markers of the cache included
//
	public Map attributes() {
		return attributes;
	}

//
// @return the attributes less the markers the cache keeps among them
//
	public Map attributesAsMap() {
		Map map=new HashMap();
		for( Iterator it=attributes.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry me=(Map.Entry)it.next();
			String name=(String)me.getKey();
			if( !name.equals("$$GROUP") && !name.equals("$$ALL") && !name.equals("$$NQ")
				&& !name.startsWith("$$FROMRELS:") && !name.startsWith("$$TORELS:")) {
				map.put(name,me.getValue());
			}
		}
		return map;
	}

	public void attributesAsMap(Map map) {
		// Adopts the given map itself, so later changes through either reference show in both.
		attributes=map;
	}

//
// copies the non-null fields and all attributes of other onto this object
//
	public void merge(ffBasics other) {
		if( other.oid != null) {
			oid=other.oid;
		}
		if( other.type != null) {
			type=other.type;
		}
		// Same-named attributes are overwritten; names only this object has are kept.
		if( other.attributes != null) {
			attributes.putAll(other.attributes);
		}
	}

	public String toString() {
		return type;
	}
}
