package kd.hr.hers.business.personnelchange.service.attach.core;

import java.util.Arrays;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * History of a record that has no time sequence: each change is saved as a row of the history
 * entity (bo = the current record's id, ce = its event, datastatus) and made effective by laying
 * its values over the current record; the record's earlier effective rows are then discarded.
 */
public class NonTimeSeqAttachService {

	/** datastatus of an effective history row. */
	public static final String EFFECTIVE = "1";

	/** datastatus of a discarded history row. */
	public static final String DISCARDED = "-1";

	/** Fields of a history row that the current record does not take. */
	private static final Set<String> HIS_FIELDS = Set.of("id", "bo", "ce", "datastatus");

	/**
	 * Writes the history rows (bo, ce, datastatus).
	 */
	private final HRBaseServiceHelper hisHelper;

	/**
	 * Writes the current records, whose id is the bo of their history rows.
	 */
	private final HRBaseServiceHelper currentHelper;

	public NonTimeSeqAttachService(String hisEntity, String currentEntity) {
		this.hisHelper = new HRBaseServiceHelper(hisEntity);
		this.currentHelper = new HRBaseServiceHelper(currentEntity);
	}

	/** Saves the history row and makes it the current record bo, stored or not yet. */
	public void saveAndEffectDataHis(DynamicObject hisDy) {
		// A bo with no stored current record gets a new one with that id, so this call also covers
		// the first save.
		DynamicObject current = currentHelper.loadDynamicObject(new QFilter[] { new QFilter("id", "=", hisDy.getLong("bo")) });
		saveAndEffect(hisDy, current == null ? newCurrent(hisDy.getLong("bo")) : current);
	}

	/** Saves the history row of a new record and creates the current record bo from it. */
	public void saveAndEffectBoDataHis(DynamicObject hisDy) {
		// Always builds a new current record, even when one with this bo is already stored.
		saveAndEffect(hisDy, newCurrent(hisDy.getLong("bo")));
	}

	private DynamicObject newCurrent(long boId) {
		DynamicObject current = currentHelper.generateEmptyDynamicObject();
		// The current record's id is the bo, which keeps it joined to its history rows.
		current.set("id", boId);
		return current;
	}

	private void saveAndEffect(DynamicObject hisDy, DynamicObject current) {
		// The row being saved is excluded, so re-saving a row that is already effective does not
		// discard it.
		DynamicObject[] earlier = hisHelper.query("datastatus", new QFilter[] { new QFilter("bo", "=", hisDy.getLong("bo")),
				new QFilter("datastatus", "=", EFFECTIVE), new QFilter("id", "!=", hisDy.getLong("id")) });
		Arrays.stream(earlier).forEach(row -> row.set("datastatus", DISCARDED));
		// Earlier rows are discarded before the new one is saved. Once this returns, the bo has
		// one effective row.
		hisHelper.update(earlier);
		hisDy.set("datastatus", EFFECTIVE);
		hisHelper.saveOne(hisDy);
		// Every field except id, bo, ce and datastatus is copied onto the current record, null
		// values included.
		hisDy.keys().stream().filter(key -> !HIS_FIELDS.contains(key)).forEach(key -> current.set(key, hisDy.get(key)));
		currentHelper.saveOne(current);
	}
}
