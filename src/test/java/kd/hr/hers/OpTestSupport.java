package kd.hr.hers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Shared helpers of the operation tests: an empty store per test, seeding, running, reading. */
public abstract class OpTestSupport {

	@BeforeEach
	void emptyStore() {
		// Each test starts with an empty store, no workflow processes and user 1001, so no test
		// sees another's data.
		MemoryStore.clear();
		WorkflowServiceHelper.setInProcess(Collections.emptyList());
		RequestContext.get().setUserId("1001");
	}

	/** Stores a record of the entity with the fields given as key, value pairs. */
	protected static DynamicObject seed(String entity, Object... keyValues) {
		DynamicObject dy = new DynamicObject(entity);
		// Keys and values alternate. An odd count throws at the last key, and a key that is not a
		// String throws ClassCastException.
		for (int i = 0; i < keyValues.length; i += 2) {
			dy.set((String) keyValues[i], keyValues[i + 1]);
		}
		MemoryStore.save(entity, dy);
		return dy;
	}

	/** A reference value holding an id and a name. */
	protected static DynamicObject ref(long id, String name) {
		// No entity type: a value to put in a field, never stored itself.
		DynamicObject ref = new DynamicObject(null);
		ref.set("id", id);
		ref.set("name", name);
		return ref;
	}

	/** The stored record, as the host loads a bill for an operation; null when there is none. */
	protected static DynamicObject load(String entity, long id) {
		return new HRBaseServiceHelper(entity).loadDynamicObject(new QFilter[] { new QFilter("id", "=", id) });
	}

	protected static DynamicObject[] find(String entity, QFilter... filters) {
		return new HRBaseServiceHelper(entity).query(filters);
	}

	/** Runs the operation through the host with the shipped registration and waits for its background tasks. */
	protected static OperationResult run(String entity, String opKey, OperateOption option, DynamicObject... bills) {
		// The short form passes a null option.
		OperationResult result = OperationServiceHelper.executeOperate(opKey, entity, bills, option);
		try {
			// Waits so the asserts see what background tasks wrote. Any failure while waiting
			// fails the test unchecked.
			ThreadPools.awaitAll();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		return result;
	}

	protected static OperationResult run(String entity, String opKey, DynamicObject... bills) {
		return run(entity, opKey, null, bills);
	}

	/** A date given as yyyy-MM-dd. */
	protected static Date date(String text) {
		try {
			// Midnight of that day, in the default zone.
			return new SimpleDateFormat("yyyy-MM-dd").parse(text);
		} catch (ParseException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/** Today, moved by the given number of days, without its time. */
	protected static Date today(int days) {
		// today(0) is midnight today; today(-1) is midnight yesterday.
		return DateUtils.addDays(DateUtils.truncate(new Date(), Calendar.DATE), days);
	}
}
