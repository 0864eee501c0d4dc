/*
 * Exercises the simple cache on its own, created with no context and an optional lifetime setting.
 * It covers entry expiry, the merging of repeated entries together with the type/name/revision
 * index, and group numbering and clearing.
 */
package com.calnera.mxff;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import mxff.ffBusinessObject;

class CacheTest {

	/**
	 * A null lifetime leaves the setting out of the map entirely, which the first test depends on.
	 */
	static ffSimpleCache cache(String lifetime) throws Exception {
		ffSimpleCache cache = new ffSimpleCache();
		Map settings = new HashMap();
		if (lifetime != null) {
			settings.put("lifetime", lifetime);
		}
		cache.init(null, settings);
		return cache;
	}

	static ffBusinessObject part(String oid) {
		ffBusinessObject bo = new ffBusinessObject();
		bo.setOid(oid);
		bo.setType("Part");
		bo.setName("P-100");
		bo.setRevision("A");
		return bo;
	}

	/**
	 * Without a lifetime, an entry is gone after one expire, and with 60000 it survives. With 1,
	 * the 5 ms sleep outlasts the lifetime, so expire drops both the entry and its index.
	 */
	@Test
	void entriesLiveAsLongAsTheLifetimeAndWithoutOneUntilTheNextExpire() throws Exception {
		ffSimpleCache cache = cache(null);
		cache.setEntry(part("B:1"));
		cache.expire();
		assertNull(cache.getEntry("B:1"));
		cache = cache("60000");
		cache.setEntry(part("B:1"));
		cache.expire();
		assertEquals("P-100", ((ffBusinessObject) cache.getEntry("B:1")).getName());
		cache = cache("1");
		cache.setEntry(part("B:1"));
		Thread.sleep(5);
		cache.expire();
		assertNull(cache.getEntry("B:1"));
		assertNull(cache.getIndex("Part", "P-100", "A"));
	}

	/**
	 * A second setEntry for the same oid is merged into the first object rather than replacing it.
	 * stub carries only an oid and a $$GROUP marker, yet getEntry still returns first, keeping its
	 * type and Weight and now also holding the marker.
	 */
	@Test
	void aNewerCopyIsMergedIntoTheEntryWhichIsIndexedByTypeNameAndRevision() throws Exception {
		ffSimpleCache cache = cache("60000");
		ffBusinessObject first = part("B:1");
		first.attribute("Weight", "12.5");
		cache.setEntry(first);
		ffBusinessObject stub = new ffBusinessObject();
		stub.setOid("B:1");
		stub.attribute("$$GROUP", "3");
		cache.setEntry(stub);
		assertSame(first, cache.getEntry("B:1"));
		assertEquals("Part", first.getType());
		assertEquals("12.5", first.attribute("Weight"));
		assertEquals("3", first.attribute("$$GROUP"));
		assertSame(first, cache.getIndex("Part", "P-100", "A"));
	}

	/**
	 * Group numbers are handed out as strings from 1, and clear both forgets the stored groups and
	 * restarts the numbering.
	 */
	@Test
	void groupsAreNumberedAndHoldTheirOidsUntilCleared() throws Exception {
		ffSimpleCache cache = cache("60000");
		assertEquals("1", cache.nextGroup());
		assertEquals("2", cache.nextGroup());
		cache.putGroup("2", new HashSet(Arrays.asList("B:1", "B:2")));
		String[] oids = cache.getGroup("2");
		// Sorted because a HashSet yields its oids in no fixed order.
		Arrays.sort(oids);
		assertArrayEquals(new String[] { "B:1", "B:2" }, oids);
		cache.clear();
		assertNull(cache.getGroup("2"));
		assertEquals("1", cache.nextGroup());
	}
}
