package com.calnera.mxff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;

import mxff.ffBasics;
import mxff.ffBusinessObject;
import mxff.ffFile;

// cache for providers
public class ffSimpleCache implements ffCache {

/**
 * Prefixes keep entry kinds apart in one map, e.g. key "B:" + oid for basics.
 */
private static final String BASICS="B:";
private static final String INDEX="I:";
private static final String GROUP="G:";
private static final String FILES="F:";

//
// map of all objects in the cache
//
	Map map=null;

//
// next group id
//
	int nextGroup=0;

//
// lifetime of entries in cache in ms
//
	int lifetime=0;

//
// used to store objects in a map with a expiration time
//
class cacheEntry {
	Object obj;
	long stamp;

	cacheEntry(Object obj) {
		this.obj=obj;
		// The expiry is fixed at creation. Replacing an entry restarts it; merging into one does
		// not.
		stamp=System.currentTimeMillis() + lifetime;
	}

	Object getObject() {
		return obj;
	}

	boolean isExpired(long now) {
		return (now>=stamp);
	}
}

// 
// standard constructor
//
public ffSimpleCache() throws Exception {

	clear();
}

//
// clears cache
//
public void clear() throws Exception {
	map=Collections.synchronizedMap(new HashMap());
	nextGroup=0;
}

//
// initializes cache
//
// @param ctx context object
// @param props property map
//
public void init(Context ctx,Map props) throws Exception {
	clear();

	// Lifetime in ms. A missing value keeps the previous lifetime, since clear does not reset it.
	// Non-numeric text throws NumberFormatException.
	String s=(String)props.get("lifetime");

	if( s != null) {
		lifetime=Integer.parseInt(s);
	}
}

//
// cleans up expired entries in cache
//
public void expire() throws Exception {
	if( lifetime==0) {
		// With lifetime 0 every entry is expired at once, so everything is dropped.
		clear(); // no lifetime, so clear the whole cache
	}
	else {
		ArrayList cart=new ArrayList();
		long now=System.currentTimeMillis();

		// Iterating a synchronizedMap needs its lock. Keys are removed afterwards to avoid
		// ConcurrentModificationException.
		synchronized( map) {
			for( Iterator it=map.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry me = (Map.Entry)it.next();
				if(((cacheEntry)me.getValue()).isExpired(now)) {
					cart.add(me.getKey());
				}
			}
		}
		for( Iterator it=cart.iterator(); it.hasNext(); ) {
			map.remove(it.next());
		}
	}
}

//
// @return next group id
//
public String nextGroup() {
	// Ids start at "1" after clear.
	return( "" + (++nextGroup));
}

//
// @param oid oid of object to be used to look up files
// @return ffFile array
//
public ffFile[] getFiles(String oid) throws Exception {
	return (ffFile[])getCacheEntry(FILES,oid);
}

//
// @param oid oid of object to be used to store files
// @param files ffFile array
//
public void setFiles(String oid,ffFile[] files) throws Exception {
	setCacheEntry(FILES,oid,files);
}
//
// Add an entry to the cache
//
// @param basics ffbasics that will be used to construct an entry
//
public void setEntry(ffBasics basics) throws Exception {

	ffBasics b=getEntry(basics.getOid());

	if( b != null) {
		// Merged in place: the entry keeps its original expiry.
		b.merge(basics);
	}
	else {
		setCacheEntry(BASICS,basics.getOid(),basics);
	}

	if( basics instanceof ffBusinessObject) { // build index for obj
		ffBusinessObject bo=(ffBusinessObject)basics;
		String type=bo.getType();
		String name=bo.getName();
		String rev=bo.getRevision();

		// Indexed only with a full type, name and revision, e.g. key "Part\tA1\t1".
		if( type != null && name != null && rev != null) {
			setCacheEntry(INDEX,getIndexKey(type,name,rev),bo);
		}
	}
}

//
// @param oid oid to be used to a look up in the cache
// @return ffbasics retrieved from cache
//
public ffBasics getEntry(String oid) throws Exception {
	return (ffBasics)getCacheEntry(BASICS,oid);
}

//
// @param type type of object to be used to a look up in the cache
// @param name name of object to be used to a look up in the cache
// @param rev rev of object to be used to a look up in the cache
// @return ffBusinessObject retrieved from cache
//
public ffBusinessObject getIndex(String type,String name,String rev) throws Exception {
	return (ffBusinessObject)getCacheEntry(INDEX,getIndexKey(type,name,rev));
}

//
// @param key key of the group
// @param set strings to store in the group
//
public void putGroup(Object key,HashSet set) throws Exception {
	String[] arr=new String[set.size()];
	Iterator it=set.iterator();
	for( int ix=0; ix<arr.length; ix++) {
		// Order follows HashSet iteration, not insertion.
		arr[ix]=(String)it.next();
	}
	setCacheEntry(GROUP,key,arr);
}

//
// @param key key of the group
// @return strings of the group retrieved from cache
//
public String[] getGroup(Object key) throws Exception {
	return (String[])getCacheEntry(GROUP,key);
}

//
// @param prefix prefix for key lookup
// @param key key to be used to a look up in the cache
// @return cached object
//
private Object getCacheEntry(String prefix,Object key) {
	// Expiry is not checked here; expired entries are still returned until expire() runs.
	cacheEntry ce=(cacheEntry)map.get(prefix + key);

	if( ce == null) {
		return null;
	}

	return(ce.getObject());
}

//
// @param prefix prefix for key
// @param key key to store the object under
// @param obj object to store
//
private void setCacheEntry(String prefix,Object key,Object obj) {
	map.put(prefix+key,new cacheEntry(obj));
}


//
// @return cache index key
//
private static String getIndexKey(String type,String name,String rev) {
	return( type + "\t" + name + "\t" + rev);
}
}
