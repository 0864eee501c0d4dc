package com.calnera.mxff;

import java.util.Map;

import matrix.db.Context;

// service provider base
//
public class ffServiceProviderBase {
	//
// implementation of the init call
//
// @param ctx context object
// @param map property map to initialize
// @param update if database may be updated
// @param schema; optional schema xml
public void init(Context ctx,Map map,boolean update,String schema) throws Exception {
	// Schema xml wins. Otherwise symbolicNames "true" loads the stored mapping. Otherwise names
	// pass through unchanged.
	ffNames names=null;
boolean setSymbolic="true".equals(map.get("symbolicNames"));
	if( schema != null) {
		names = new ffNames(ctx,update,schema,false);
	}
	else if( setSymbolic){
		names=new ffNames(ctx);
	}
	else {
		names=new ffNames();
	}
	map.put("ffNames",names);
}
}
