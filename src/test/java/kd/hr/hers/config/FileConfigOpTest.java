/*
 * Runs the save, audit, delete and savedata operations of the employee-file configuration entities
 * through the host, then reads back the store and each entity's region of the "hers" cache. Bills
 * built by bill() are new and unsaved, while seed() writes records straight into the store, so
 * seeded records meet an operation only as existing data. Each test checks one rule: one enabled
 * page config per panel, key and value mirrored from a service or classification, one default file
 * type per assignment, removal of a deleted plan's fields.
 */
package kd.hr.hers.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.cache.factory.HBPCacheFactory;
import kd.hr.hers.OpTestSupport;

/** The employee-file configuration jobs: page, service, attachment, preview, file type, plan, event. */
class FileConfigOpTest extends OpTestSupport {

	/**
	 * Page configurations: save caches the page under its panel, and both save and audit refuse a
	 * second enabled config of one panel.
	 */
	private static final String PAGE = "hers_empfilepageset";

	/** A new, unsaved bill of the entity with the given fields. */
	private static DynamicObject bill(String entity, Object... keyValues) {
		DynamicObject dy = new DynamicObject(entity);
		for (int i = 0; i < keyValues.length; i += 2) {
			dy.set((String) keyValues[i], keyValues[i + 1]);
		}
		return dy;
	}

	/**
	 * What the operations cached under the key in the entity's region of the hers cache.
	 */
	private static String cached(String entity, String key) {
		return HBPCacheFactory.getInstance("hers", entity).get(key);
	}

	@Test
	void pageSaveCachesThePageAndRefusesASecondEnabledConfigOfThePanel() {
		DynamicObject first = bill(PAGE, "panel", "pnlsave", "page", "hers_pagea", "enable", "1");
		assertTrue(run(PAGE, "save", first).isSuccess());
		assertEquals("hers_pagea", cached(PAGE, "pnlsave"));

		// Same panel, another page, also enabled: refused with one validate message, nothing
		// stored, and the cached page stays hers_pagea.
		OperationResult second = run(PAGE, "save", bill(PAGE, "panel", "pnlsave", "page", "hers_pageb", "enable", "1"));
		assertFalse(second.isSuccess());
		assertEquals(List.of("只能保存一个启用状态的配置项"), second.getValidateMessages());
		assertEquals(1, find(PAGE).length);
		assertEquals("hers_pagea", cached(PAGE, "pnlsave"));

		// the enabled config itself saves again; another panel is free
		first.set("page", "hers_pagec");
		// The stored enabled config saves again with a new page, as it does not clash with itself,
		// and a config of another panel passes in the same call; each panel's cache entry follows
		// its latest save.
		assertTrue(run(PAGE, "save", first, bill(PAGE, "panel", "pnlother", "page", "hers_paged", "enable", "1")).isSuccess());
		assertEquals("hers_pagec", cached(PAGE, "pnlsave"));
		assertEquals("hers_paged", cached(PAGE, "pnlother"));
		// a disabled config of the panel saves beside the enabled one
		assertTrue(run(PAGE, "save", bill(PAGE, "panel", "pnlsave", "page", "hers_pagee", "enable", "0")).isSuccess());
		// Three stored: the first config, the pnlother one and the disabled one.
		assertEquals(3, find(PAGE).length);
	}

	@Test
	void enableRefusesASecondEnabledConfigOfThePanel() {
		DynamicObject on = seed(PAGE, "panel", "pnlenable", "page", "hers_pagea", "enable", "1");
		DynamicObject off = seed(PAGE, "panel", "pnlenable", "page", "hers_pageb", "enable", "0");

		// Only the object in memory is enabled; the refused audit must leave the stored flag at 0.
		off.set("enable", "1");
		OperationResult refused = run(PAGE, "audit", off);
		assertFalse(refused.isSuccess());
		assertEquals(List.of("只能启用一个配置项"), refused.getValidateMessages());
		assertEquals("0", load(PAGE, off.getLong("id")).getString("enable"));

		assertTrue(run(PAGE, "audit", load(PAGE, on.getLong("id"))).isSuccess());

		// Once the first config is saved disabled, the panel has no enabled config, so the other's
		// audit passes and stores the flag 1.
		on.set("enable", "0");
		assertTrue(run(PAGE, "save", on).isSuccess());
		assertTrue(run(PAGE, "audit", off).isSuccess());
		assertEquals("1", load(PAGE, off.getLong("id")).getString("enable"));
	}

	@Test
	void serviceSaveMirrorsKeysAndAddsTheAttachmentClassification() {
		String cls = "hers_erfileathclscnf";
		assertTrue(run("hers_erfilesrvcnf", "save",
				bill("hers_erfilesrvcnf", "number", "S-1", "name", "Edu", "entity", "hers_peredu", "serviceclass", "a.EduService", "classify", "C1"),
				bill("hers_erfilesrvcnf", "number", "S-2", "name", "Work", "entity", "hers_perwork", "serviceclass", "a.WorkService", "classify", "C2"))
				.isSuccess());

		DynamicObject srv = find("hers_erfilesrvcnf", new QFilter("number", "=", "S-1"))[0];
		// The save copies entity into key and serviceclass into value, and caches value under the
		// entity.
		assertEquals("hers_peredu", srv.getString("key"));
		assertEquals("a.EduService", srv.getString("value"));
		assertEquals("a.WorkService", cached("hers_erfilesrvcnf", "hers_perwork"));
		// For each service the save adds one enabled classification record holding the classify as
		// value, and caches that classify under the entity in the classification region.
		DynamicObject[] added = find(cls, new QFilter("entity", "=", "hers_peredu"));
		assertEquals(1, added.length);
		assertEquals("C1", added[0].getString("value"));
		assertEquals("1", added[0].getString("enable"));
		assertEquals("C2", cached(cls, "hers_perwork"));

		// saved again, it changes its classification record instead of adding one
		srv.set("classify", "C5");
		assertTrue(run("hers_erfilesrvcnf", "save", srv).isSuccess());
		// Still one record for hers_peredu, now holding C5.
		added = find(cls, new QFilter("entity", "=", "hers_peredu"));
		assertEquals(1, added.length);
		assertEquals("C5", added[0].getString("value"));
	}

	@Test
	void attachmentClassificationSaveMirrorsKeysIntoTheSharedCache() {
		String cls = "hers_erfileathclscnf";
		assertTrue(run(cls, "save", bill(cls, "number", "A-1", "entity", "hers_perfam", "classify", "C3"),
				bill(cls, "number", "A-2", "entity", "hers_percont", "classify", "C4")).isSuccess());

		// Classification saves mirror entity into key and classify into value, and cache the value
		// under the entity.
		DynamicObject stored = find(cls, new QFilter("number", "=", "A-1"))[0];
		assertEquals("hers_perfam", stored.getString("key"));
		assertEquals("C3", stored.getString("value"));
		assertEquals("C4", cached(cls, "hers_percont"));
	}

	@Test
	void previewSaveReloadsTheWholeConfiguration() {
		String preview = "hers_empfilepreviewcnf";
		seed(preview, "number", "PV-1", "page", ref(31L, "Edu"));
		assertTrue(run(preview, "save", bill(preview, "number", "PV-2")).isSuccess());

		// PV-1 was only seeded, yet the cached config holds it and its page id 31 beside the saved
		// PV-2, so the save rebuilds the config from every stored preview.
		String config = cached(preview, "config");
		assertTrue(config.contains("\"PV-1\"") && config.contains("\"PV-2\"") && config.contains("31"), config);
	}

	@Test
	void fileTypeSaveKeepsOneDefaultPerAssignment() {
		String type = "hers_erfiletype";
		DynamicObject old = seed(type, "erfiletypeassign", 10L, "isdefaultfile", Boolean.TRUE);
		DynamicObject other = seed(type, "erfiletypeassign", 20L, "isdefaultfile", Boolean.TRUE);

		DynamicObject plain = bill(type, "erfiletypeassign", 10L, "isdefaultfile", Boolean.FALSE);
		// A non-default type of assignment 10 leaves the old default of 10 as it is.
		assertTrue(run(type, "save", plain).isSuccess());
		assertTrue(load(type, old.getLong("id")).getBoolean("isdefaultfile"));

		DynamicObject fresh = bill(type, "erfiletypeassign", 10L, "isdefaultfile", Boolean.TRUE);
		// A new default of assignment 10 clears the old default of 10, while the default of
		// assignment 20 stays.
		assertTrue(run(type, "save", fresh).isSuccess());
		assertFalse(load(type, old.getLong("id")).getBoolean("isdefaultfile"));
		assertTrue(load(type, fresh.getLong("id")).getBoolean("isdefaultfile"));
		assertTrue(load(type, other.getLong("id")).getBoolean("isdefaultfile"));
	}

	@Test
	void planDeleteRemovesTheFieldsOfTheItemsOfEachPlan() {
		DynamicObjectCollection rows = new DynamicObjectCollection();
		rows.add(bill("entryentity", "id", 11L));
		rows.add(bill("entryentity", "id", 12L));
		// CP-1 holds entry rows 11 and 12, CP-2 row 13; fields point at rows through plandetail,
		// and 99 belongs to no plan.
		DynamicObject plan = seed("hers_completeplan", "number", "CP-1", "entryentity", rows);
		DynamicObjectCollection otherRows = new DynamicObjectCollection();
		otherRows.add(bill("entryentity", "id", 13L));
		DynamicObject other = seed("hers_completeplan", "number", "CP-2", "entryentity", otherRows);
		seed("hers_completefield", "plandetail", 11L);
		seed("hers_completefield", "plandetail", 12L);
		seed("hers_completefield", "plandetail", 13L);
		seed("hers_completefield", "plandetail", 99L);

		assertTrue(run("hers_completeplan", "delete", load("hers_completeplan", plan.getLong("id")),
				load("hers_completeplan", other.getLong("id"))).isSuccess());

		assertEquals(0, find("hers_completeplan").length);
		DynamicObject[] left = find("hers_completefield");
		// Deleting both plans in one call removes the fields of rows 11, 12 and 13; only row 99's
		// field is left.
		assertEquals(1, left.length);
		assertEquals(99L, left[0].getLong("plandetail"));
	}

	@Test
	void specialEventSaveDataSetsTheCreatorAsOperator() {
		String event = "hers_specialevent";
		DynamicObject dy = bill(event, "creator", ref(1001L, "Admin"), "bizoperator", 7L);
		// The first creator is a reference with id 1001 beside a bizoperator of 7; the second is
		// the bare id 1002.
		assertTrue(run(event, "savedata", dy, bill(event, "creator", 1002L)).isSuccess());
		// Both forms give the creator's id as operator, overwriting the 7.
		assertEquals(1001L, load(event, dy.getLong("id")).getLong("bizoperator"));
		assertEquals(1002L, find(event, new QFilter("creator", "=", 1002L))[0].getLong("bizoperator"));
	}
}
