package kd.hr.hers.business.file.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Person-file operation events, kept in the event entity the caller names (hers_pcerfileopevent:
 * sourceentity, sourcebo, operatetype). An event stands for one save or delete of a record while
 * its history rows are written under it (their ce); the caller removes it afterwards.
 */
public class PersonFileOpEventService {

	/** operatetype of a save event. */
	private static final String OP_SAVE = "1";

	/** operatetype of a delete event. */
	private static final String OP_DELETE = "2";

	/**
	 * The service keeps no state of its own. The event entity comes from each call.
	 */
	private static final PersonFileOpEventService INSTANCE = new PersonFileOpEventService();

	public static PersonFileOpEventService getInstance() {
		return INSTANCE;
	}

	/** Registers a save event of the record and returns its id. */
	public long addNewEvent(String eventEntity, String sourceEntity, long boId) {
		// The returned id is what the caller later passes to deleteEventByBoId.
		return addEvent(eventEntity, sourceEntity, boId, OP_SAVE);
	}

	/** Registers a delete event of the record and returns its id. */
	public long addNewDeleteOpEvent(String eventEntity, String sourceEntity, long boId) {
		return addEvent(eventEntity, sourceEntity, boId, OP_DELETE);
	}

	/** Removes the record's event. */
	public void deleteEventByBoId(String eventEntity, long boId, long eventId) {
		// Both the event id and sourcebo must match, so an event id paired with another record's
		// id deletes nothing.
		new HRBaseServiceHelper(eventEntity).deleteByFilter(
				new QFilter[] { new QFilter("id", "=", eventId), new QFilter("sourcebo", "=", boId) });
	}

	private long addEvent(String eventEntity, String sourceEntity, long boId, String opType) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper(eventEntity);
		DynamicObject event = helper.generateEmptyDynamicObject();
		event.set("sourceentity", sourceEntity);
		event.set("sourcebo", boId);
		event.set("operatetype", opType);
		// The id is read from the object saveOne returns, so it is the id the stored event holds.
		return helper.saveOne(event).getLong("id");
	}
}
