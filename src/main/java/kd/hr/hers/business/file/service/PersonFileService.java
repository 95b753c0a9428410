package kd.hr.hers.business.file.service;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The person file's history records.
 */
public class PersonFileService {

	private static final PersonFileService INSTANCE = new PersonFileService();

	public static PersonFileService getInstance() {
		return INSTANCE;
	}

	/** Removes the history rows of the record (bo), under the record's delete event. */
	public void deletePersonFileByBoId(String hisEntity, long boId, long eventId) {
		// Only bo is filtered, so every history row of the record is removed, whatever event (ce)
		// it was written under.
		new HRBaseServiceHelper(hisEntity).deleteByFilter(new QFilter[] { new QFilter("bo", "=", boId) });
	}
}
