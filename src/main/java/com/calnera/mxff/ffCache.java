/*
 * Declares a per-vault cache that is set up once through init with a context and property map. It
 * then holds object entries and their file lists keyed by oid, an index by type, name and
 * revision, and numbered groups of oids.
 */
package com.calnera.mxff;

import java.util.HashSet;
import java.util.Map;

import matrix.db.Context;

import mxff.ffBasics;
import mxff.ffBusinessObject;
import mxff.ffFile;

// interface of the per-vault cache that mxFF keeps its results in
//
public interface ffCache {
	public void init(Context ctx,Map props) throws Exception;

	public void expire() throws Exception;

	public void clear() throws Exception;

	public String nextGroup() throws Exception;

	public ffFile[] getFiles(String oid) throws Exception;

	public void setFiles(String oid,ffFile[] files) throws Exception;

	public void setEntry(ffBasics basics) throws Exception;

	public ffBasics getEntry(String oid) throws Exception;

	public ffBusinessObject getIndex(String type,String name,String rev) throws Exception;

	public void putGroup(Object key,HashSet set) throws Exception;

	public String[] getGroup(Object key) throws Exception;
}
