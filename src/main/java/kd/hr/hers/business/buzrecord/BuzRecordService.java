package kd.hr.hers.business.buzrecord;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 业务记录: one business record per bill and operation, kept in the entity hers_buzrecord
 * (billid, billentity, billno, category, optype, person, operator, optime). The categories are
 * LEA (quit), REG (regularisation), transfer and intention.
 */
public class BuzRecordService {

	/**
	 * Entity number of the business records; deleteBuzRecord removes rows of this entity by
	 * billid.
	 */
	public static final String ENTITY = "hers_buzrecord";

	private static final BuzRecordService INSTANCE = new BuzRecordService();

	private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

	public static BuzRecordService getInstance() {
		return INSTANCE;
	}

	/** Records the operation on each bill under the category. */
	public void addBuzRecord(DynamicObject[] bills, String opType, String category) {
		// The operator is read once, so every record written by one call has the same operator.
		// Long.parseLong throws NumberFormatException when the user id is not numeric text.
		long operator = Long.parseLong(RequestContext.get().getUserId());
		for (DynamicObject bill : bills) {
			DynamicObject record = helper.generateEmptyDynamicObject();
			record.set("billid", bill.getLong("id"));
			record.set("billentity", bill.getDataEntityType().getName());
			record.set("billno", bill.getString("billno"));
			record.set("category", category);
			record.set("optype", opType);
			record.set("person", bill.getLong("person"));
			record.set("operator", operator);
			record.set("optime", new Date());
			// Each record is saved on its own, so a failure partway through leaves the earlier
			// bills' records stored.
			helper.saveOne(record);
		}
	}

	/** Removes the business records of the bills. */
	public void deleteBuzRecord(List<Long> billIds) {
		// Only billid is filtered, so the bills' records of every category and operation are
		// removed.
		helper.deleteByFilter(new QFilter[] { new QFilter("billid", "in", billIds) });
	}

	/** Records the transfer-intention operation (its code) on each bill. */
	public void addTranIntentionBuzRecord(DynamicObject[] bills, String code) {
		addBuzRecord(bills, code, "intention");
	}

	/** Keeps the transfer bills' records in step with the operation: a delete removes them. */
	public void processBuzRelation(DynamicObject[] bills, String opType) {
		// Only "delete" removes records. Any other operation adds one transfer record per bill.
		if ("delete".equals(opType)) {
			deleteBuzRecord(Arrays.stream(bills).map(bill -> bill.getLong("id")).collect(Collectors.toList()));
		} else {
			addBuzRecord(bills, opType, "transfer");
		}
	}
}
