/*
 * Checks the rules the jobs rest on through a ServedVault: how much attribute data query results
 * prefetch into the cache, and relationship lookups by direction and type. It also covers refusing
 * attributes a type lacks, when pending writes reach the remote database, recovering a service
 * that lost its init, and the where-clause operators of query.
 */
package com.calnera.mxff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import host.Database;
import host.ServedVault;
import mxff.ffMatrixService_mxJPO;

// the rules the jobs rest on, through mxFF against the served service JPO
class VaultRulesTest {

	/**
	 * A query for an unknown type still answers true, with no oids. After the three-part query,
	 * reading Weight on B:1 fetches Weight for the whole group, so B:2 keeps the cached 12.0
	 * despite the remote 99, while Material, not yet fetched, shows the new Gold. The lone
	 * Document result has all its attributes fetched at once, so the later remote change to Due is
	 * not seen.
	 */
	@Test
	void aGroupOfResultsFetchesOneAttributeForAllASingleResultFetchesAllItsAttributes() throws Exception {
		ServedVault v = new ServedVault();
		assertEquals("true", v.call("query", "Nope", "*", "*", "*", "", "false", "0", "10"));
		v.call("queryNext");
		assertEquals("true\nB:1\nB:2\nB:3", v.call("query", "Part", "P-*", "*", "*", "", "false", "0", "10"));
		v.call("queryNext");
		assertEquals("true\n12.5", v.call("getString", "B:1", "Weight"));
		v.remote.objects.get("2").attributes.put("Weight", "99");
		v.remote.objects.get("2").attributes.put("Material", "Gold");
		assertEquals("true\n12.0", v.call("getString", "B:2", "Weight"));
		assertEquals("true\nGold", v.call("getString", "B:2", "Material"));

		assertEquals("true\nB:4", v.call("query", "Document", "*", "*", "*", "", "false", "0", "10"));
		v.call("queryNext");
		assertEquals("true\nBracket drawing", v.call("getString", "B:4", "Title"));
		v.remote.objects.get("4").attributes.put("Due", "02/01/2027 10:00:00 AM");
		assertEquals("true\n2027.01.15.09.00.00", v.call("getDate", "B:4", "Due"));
	}

	/**
	 * After a new remote connection from B:2 to B:4, the reply is still R:5 and R:6, so the list
	 * comes from the cache. The far end of R:6, B:3, is then readable.
	 */
	@Test
	void relationshipsInBothDirectionsByTypeAreCachedWithTheirFarEnds() throws Exception {
		ServedVault v = new ServedVault();
		assertEquals("R:5", v.call("getFromRelationships", "B:1", ""));
		assertEquals("", v.call("getToRelationships", "B:1", ""));
		assertEquals("", v.call("getFromRelationships", "B:4", "Part Specification"));
		assertEquals("", v.call("getToRelationships", "B:4", "Nope"));
		assertEquals("R:5\nR:6", v.call("getToRelationships", "B:4", "Part Specification"));
		Database db = v.remote;
		db.connect("Part Specification", db.bus("2"), db.bus("4"));
		assertEquals("R:5\nR:6", v.call("getToRelationships", "B:4", "Part Specification"));
		assertEquals("Part Specification\nB:4\nB:3\n", v.call("getRelationshipBasics", "R:6"));
		assertEquals("Part\nP-200", v.call("getBusinessObjectBasics", "B:3").substring(0, 10));
	}

	/**
	 * Setting Title, which Part lacks, answers false, leaves no value to read back, and sends
	 * nothing on prepare.
	 */
	@Test
	void setRefusesAnAttributeTheTypeLacks() throws Exception {
		ServedVault v = new ServedVault();
		v.call("start", "true", "false");
		assertEquals("false", v.call("setString", "B:1", "Title", "Bracket"));
		assertEquals("false", v.call("getString", "B:1", "Title"));
		v.call("prepare");
		assertNull(v.remote.objects.get("1").attributes.get("Title"));
	}

	/**
	 * The write to B:1 stays local until a call on a different object, B:3, sends it, and B:3's
	 * own write is sent on prepare. Remote B:1 ends with only Weight and Material, so the $$
	 * markers from the query and relationship reads are never sent.
	 */
	@Test
	void pendingWritesAreSentOnMovingToAnotherObjectOrOnPrepareWithoutTheCacheMarkers() throws Exception {
		ServedVault v = new ServedVault();
		v.call("start", "true", "false");
		v.call("query", "Part", "P-*", "*", "*", "", "false", "0", "10");
		v.call("queryNext");
		v.call("getFromRelationships", "B:1", "");
		v.call("getString", "B:1", "Weight");
		v.call("setString", "B:1", "Weight", "20");
		assertEquals("12.5", v.remote.objects.get("1").attributes.get("Weight"));
		assertEquals("true\n3", v.call("getString", "B:3", "Weight"));
		assertEquals("20", v.remote.objects.get("1").attributes.get("Weight"));
		v.call("setString", "B:3", "Weight", "7");
		v.call("prepare");
		assertEquals("7", v.remote.objects.get("3").attributes.get("Weight"));
		assertEquals(new HashSet(Arrays.asList("Weight", "Material")), v.remote.objects.get("1").attributes.keySet());
	}

	/**
	 * The init flag is cleared through reflection, and calls still work because the service
	 * initialises again. Once the schema file setting is also removed, a second re-init cannot
	 * succeed and getString answers false.
	 */
	@Test
	void aServiceThatLostItsInitIsInitialisedAgainAndOneThatCannotBeGivesNoAttributes() throws Exception {
		ServedVault v = new ServedVault();
		Field initialized = ffMatrixService_mxJPO.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(null, false);
		v.call("start", "true", "false");
		assertEquals("B:3", v.call("lookup", "Part", "P-200", "A"));
		assertEquals("Bracket", v.call("getDescription", "B:1"));
		initialized.set(null, false);
		((Map) ((Map) v.vault._settings.get("provider")).get("server")).remove("schemaFile");
		assertEquals("false", v.call("getString", "B:1", "serviceURL"));
	}

	// the oids that a query with the where clause finds
	static String where(ServedVault v, String type, String xml) throws Exception {
		String reply = v.call("query", type, "*", "*", "*", "<where>" + xml + "</where>", "false", "0", "10");
		v.call("queryNext");
		// Drops the leading true and the newline after it, leaving the oids one per line, or an
		// empty string.
		return reply.substring("true".length()).trim();
	}

	/**
	 * Each operator is applied to name, revision or an attribute, and the id is accepted in any
	 * case. Match patterns take both * and % as wildcards, a matchList tests each <v> entry, and
	 * AND and OR nest. For example, MATCH_CASE on Material with Alu* and steel finds only B:3,
	 * because steel does not match Steel, while MATCH_IGNORE_CASE finds all three parts.
	 */
	@Test
	void whereClauseOperatorsAndConjunctions() throws Exception {
		ServedVault v = new ServedVault();
		assertEquals("B:3", where(v, "*", "<EQUAL id='name'>P-200</EQUAL>"));
		assertEquals("B:2", where(v, "*", "<NOT_EQUAL id='revision'>A</NOT_EQUAL>"));
		assertEquals("B:2\nB:3", where(v, "Part", "<LESS_THAN id='attribute' name='Weight'>12.1</LESS_THAN>"));
		assertEquals("B:1", where(v, "Part", "<GREATER_THAN id='ATTRIBUTE' name='Weight'>12.1</GREATER_THAN>"));
		assertEquals("B:1\nB:2\nB:3", where(v, "*", "<MATCH_CASE id='name'>P-%</MATCH_CASE>"));
		assertEquals("B:4", where(v, "*", "<NOT_MATCH_CASE id='name'>P-*</NOT_MATCH_CASE>"));
		assertEquals("B:1\nB:2", where(v, "*", "<MATCH_IGNORE_CASE id='attribute' name='Material'>steel</MATCH_IGNORE_CASE>"));
		assertEquals("B:3", where(v, "Part", "<NOT_MATCH_IGNORE_CASE id='attribute' name='Material'>STEEL</NOT_MATCH_IGNORE_CASE>"));
		assertEquals("B:3", where(v, "*",
			"<MATCH_CASE id='attribute' name='Material' matchList='true'><v>Alu*</v><v>steel</v></MATCH_CASE>"));
		assertEquals("B:1\nB:2\nB:4", where(v, "*", "<MATCH_CASE id='name' matchList='true'><v>P-100</v><v>D-*</v></MATCH_CASE>"));
		assertEquals("B:1\nB:2\nB:3", where(v, "*",
			"<MATCH_IGNORE_CASE id='attribute' name='Material' matchList='TRUE'><v>alu*</v><v>steel</v></MATCH_IGNORE_CASE>"));
		assertEquals("B:1", where(v, "*",
			"<AND><EQUAL id='revision'>A</EQUAL><GREATER_THAN id='attribute' name='Weight'>5</GREATER_THAN></AND>"));
		assertEquals("B:2\nB:3", where(v, "Part", "<OR><EQUAL id='name'>P-200</EQUAL><AND><EQUAL id='revision'>B</EQUAL>"
			+ "<LESS_THAN id='attribute' name='Weight'>12.1</LESS_THAN></AND></OR>"));
	}
}
