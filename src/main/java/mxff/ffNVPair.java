package mxff;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// name/value pair as sent on the wire
public class ffNVPair {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name=name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value=value;
	}

//
// @param pairs name/value pairs, may be null
// @return map of the pairs
//
	public static Map convert(ffNVPair[] pairs) {
		Map map=new HashMap();
		// A null array gives an empty map; each element must be non-null. A repeated name keeps
		// the last value.
		for( int ix=0; pairs != null && ix<pairs.length; ix++) {
			map.put(pairs[ix].getName(),pairs[ix].getValue());
		}
		return map;
	}

//
// @param map map of strings
// @return name/value pairs of the map
//
	public static ffNVPair[] convert(Map map) {
		// Every key and value must be a String, or the cast throws; the pairs come in the map's
		// iteration order.
		ffNVPair[] pairs=new ffNVPair[map.size()];
		Iterator it=map.entrySet().iterator();
		for( int ix=0; ix<pairs.length; ix++) {
			Map.Entry me=(Map.Entry)it.next();
			pairs[ix]=new ffNVPair();
			pairs[ix].setName((String)me.getKey());
			pairs[ix].setValue((String)me.getValue());
		}
		return pairs;
	}
}
