package kd.hr.hers.business.transfer.event;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hers.business.personnelchange.service.PersonnelChangeService;

/**
 * The transfer bills (intra hers_intratransferbill, cross out hers_crosstransferbill and its in bill
 * hers_transferinbill, paired by in.transferbill and out.transferinbill) on the personnel-change
 * model. Each bill keeps a record of type "transfer" (person, bemployee, effect date ptransferoutdate,
 * or ptransferindate on an in bill): pending on submit and resubmit, discarded on revoke and
 * abandon, effective when the transfer takes effect. Taking effect lays the bill's a-side
 * (acompany, aadminorg, aposition, ...) over the employee's hers_empentrel records (company,
 * adminorg, position, ...).
 */
public class TransferFileHelper {

	private static final String CHANGE_TYPE = "transfer";
	private static final String OUT_BILL = "hers_crosstransferbill";
	private static final String IN_BILL = "hers_transferinbill";
	/** The fields of the employee's file a transfer sets, each from the bill's field "a" + name. */
	private static final String[] FILE_FIELDS = { "company", "adminorg", "position", "leader", "city", "job", "joblevel",
			"jobgrade", "hrbu" };

	/** First submit of intra bills: their records become pending. */
	public static void batchSubmitTransfer(DynamicObject[] bills) {
		saveChanges(bills, PersonnelChangeService.PENDING);
	}

	/** First submit of cross out bills: their records become pending. */
	public static void batchSubmitTransferCrossOut(DynamicObject[] bills) {
		saveChanges(bills, PersonnelChangeService.PENDING);
	}

	/** First submit of cross in bills: their records become pending. */
	public static void batchSubmitTransferCrossIn(DynamicObject[] bills) {
		saveChanges(bills, PersonnelChangeService.PENDING);
	}

	/** Resubmit of intra bills in process: their pending records are refreshed. */
	public static void batchUpdateHisForIntraTransfer(DynamicObjectCollection bills) {
		saveChanges(bills.toArray(new DynamicObject[0]), PersonnelChangeService.PENDING);
	}

	/** Resubmit of cross out bills in process: their pending records are refreshed. */
	public static void batchUpdateHisForTransferOut(DynamicObjectCollection bills) {
		saveChanges(bills.toArray(new DynamicObject[0]), PersonnelChangeService.PENDING);
	}

	/** Resubmit of cross in bills in process: their pending records are refreshed. */
	public static void batchUpdateHisForTransferIn(DynamicObjectCollection bills) {
		saveChanges(bills.toArray(new DynamicObject[0]), PersonnelChangeService.PENDING);
	}

	/**
	 * Approves intra bills at once: in effect (status 2) when the planned out date has come,
	 * otherwise approved and waiting (status 4, record pending). The caller saves.
	 */
	public static void batchSubmitAndEffectTransfer(DynamicObject[] bills) {
		for (DynamicObject bill : bills) {
			// Audit status C is set on both branches. The caller's save persists it together with
			// the transfer status.
			bill.set("auditstatus", "C");
			// For intra bills the planned out date alone decides. A null date counts as due, and a
			// date after today leaves status 4 with a pending record.
			if (isTimeToEffect(bill.getDate("ptransferoutdate"))) {
				bill.set("transferstatus", "2");
				// eventeffectdate is the moment of approval, not the planned date.
				bill.set("eventeffectdate", new Date());
				effectTransfer(bill);
			} else {
				bill.set("transferstatus", "4");
				saveChange(bill, PersonnelChangeService.PENDING);
			}
		}
	}

	/**
	 * Approves the in bill of each approved out bill and puts the pair into effect, or leaves it
	 * approved and waiting; saves the in bills.
	 */
	public static void batchSubmitEffectTransferOut(DynamicObject[] outBills) {
		HRBaseServiceHelper inHelper = new HRBaseServiceHelper(IN_BILL);
		for (DynamicObject outBill : outBills) {
			DynamicObject inBill = getInByOut(outBill);
			// The in bill is the partner approved here. The out bill passed in must already carry
			// audit status C, or the pair only waits.
			effectApprovedPair(outBill, inBill, inBill);
			// Only the partner is saved here. The bill passed in is left to the caller.
			inHelper.saveOne(inBill);
		}
	}

	/**
	 * Approves the out bill of each approved in bill and puts the pair into effect, or leaves it
	 * approved and waiting; saves the out bills.
	 */
	public static void batchSubmitEffectTransferIn(DynamicObject[] inBills) {
		HRBaseServiceHelper outHelper = new HRBaseServiceHelper(OUT_BILL);
		for (DynamicObject inBill : inBills) {
			DynamicObject outBill = getOutbyIn(inBill);
			// This mirrors the out case: the out bill is approved and saved, and the in bill is
			// left to the caller.
			effectApprovedPair(outBill, inBill, outBill);
			outHelper.saveOne(outBill);
		}
	}

	/** Marks the bill discarded (audit status F). */
	public static void setInvalidStatus(DynamicObject bill) {
		bill.set("auditstatus", "F");
	}

	/** Discards the records of abandoned intra bills. */
	public static void batchAbandonTransferIntra(DynamicObject[] bills) {
		discardChanges(bills);
	}

	/** Discards the records of abandoned cross out bills, whichever invalid operation (opKey) runs. */
	public static void batchAbandonTransferCrossOut(DynamicObject[] bills, String opKey) {
		discardChanges(bills);
	}

	/** Discards the records of abandoned cross in bills, whichever invalid operation (opKey) runs. */
	public static void batchAbandonTransferCrossIn(DynamicObject[] bills, String opKey) {
		discardChanges(bills);
	}

	/** Runs the external invalid operation on the in bills (0 ids skipped). */
	public static void batchInvokeCrossinInvalidOp(List<Long> ids) {
		invokeInvalidExternal(IN_BILL, ids);
	}

	/** Runs the external invalid operation on the out bills (0 ids skipped). */
	public static void batchInvokeCrossoutInvalidOp(List<Long> ids) {
		invokeInvalidExternal(OUT_BILL, ids);
	}

	/** Discards the records of revoked intra bills. */
	public static void batchRevokeTransferIntra(DynamicObject[] bills) {
		discardChanges(bills);
	}

	/** Discards the records of revoked cross out bills. */
	public static void batchRevokeTransferCrossOut(DynamicObject[] bills) {
		discardChanges(bills);
	}

	/** Discards the records of revoked cross in bills. */
	public static void batchRevokeTransferCrossIn(DynamicObject[] bills) {
		discardChanges(bills);
	}

	/** Whether the in bill belongs to the out bill. */
	public static boolean isLinkedBills(DynamicObject inBill, DynamicObject outBill) {
		// Only the in bill's link is compared. The out bill's transferinbill is not consulted.
		return inBill.getLong("transferbill") == outBill.getLong("id");
	}

	/** The whole out bill of the in bill. */
	public static DynamicObject getOutbyIn(DynamicObject inBill) {
		return loadPartner(OUT_BILL, inBill.getLong("transferbill"));
	}

	/** The whole in bill of the out bill. */
	public static DynamicObject getInByOut(DynamicObject outBill) {
		return loadPartner(IN_BILL, outBill.getLong("transferinbill"));
	}

	/** Whether both bills of a pair are approved and their planned in dates have come. */
	public static boolean isCrossBillShouldEffect(DynamicObject bill, DynamicObject partner) {
		// Both dates are read from ptransferindate, on the out bill as well. The pair is due only
		// when both bills are approved and both days are today or past.
		return "C".equals(bill.getString("auditstatus")) && "C".equals(partner.getString("auditstatus"))
				&& isTimeToEffect(bill.getDate("ptransferindate")) && isTimeToEffect(partner.getDate("ptransferindate"));
	}

	/** Puts both bills of a pair into effect and applies the in bill to the employee's file. The caller saves. */
	public static void doEffectCrossBill(DynamicObject outBill, DynamicObject inBill) {
		Date now = new Date();
		// Both bills share one effect timestamp.
		for (DynamicObject bill : new DynamicObject[] { outBill, inBill }) {
			bill.set("transferstatus", "2");
			bill.set("eventeffectdate", now);
		}
		// The out bill's record only becomes effective. Only the in bill's a-side is laid over
		// hers_empentrel.
		saveChange(outBill, PersonnelChangeService.EFFECTIVE);
		effectTransfer(inBill);
	}

	/** The approved out bill waits for its date (status 4), and so does its in bill when approved. */
	public static void setNotEffectStatusOut(DynamicObject outBill, DynamicObject inBill) {
		setNotEffectStatus(outBill, inBill);
	}

	/** The approved in bill waits for its date (status 4), and so does its out bill when approved. */
	public static void setNotEffectStatusIn(DynamicObject outBill, DynamicObject inBill) {
		// The arguments are swapped so that the in bill is the one always set to status 4.
		setNotEffectStatus(inBill, outBill);
	}

	/** Whether the date's day is today or past; no date is always time. */
	public static boolean isTimeToEffect(Date date) {
		// Compared by day with the time dropped, so a date later today is already due, and any
		// time tomorrow is not.
		return date == null || !HRDateTimeUtils.truncateDate(date).after(HRDateTimeUtils.truncateDate(new Date()));
	}

	/** Makes the bill's record effective and lays its a-side over the employee's file. */
	public static void effectTransfer(DynamicObject bill) {
		// The record becomes effective before the file is changed. If the employee has no
		// hers_empentrel rows, the record is still effective.
		saveChange(bill, PersonnelChangeService.EFFECTIVE);
		HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("hers_empentrel");
		DynamicObject[] files = fileHelper.query("employee",
				new QFilter[] { new QFilter("employee", "=", bill.getLong("bemployee")) });
		for (DynamicObject file : files) {
			for (String field : FILE_FIELDS) {
				// Read as "a" plus the field name, so position comes from aposition. A value of 0
				// keeps the file's current value.
				long value = bill.getLong("a" + field);
				if (value != 0L) {
					file.set(field, value);
				}
			}
		}
		fileHelper.update(files);
	}

	private static void effectApprovedPair(DynamicObject outBill, DynamicObject inBill, DynamicObject partner) {
		partner.set("auditstatus", "C");
		partner.set("billstatus", "C");
		if (isCrossBillShouldEffect(outBill, inBill)) {
			doEffectCrossBill(outBill, inBill);
		} else {
			setNotEffectStatus(outBill, inBill);
			// Both bills' records are written as pending, including the bill whose partner was not
			// approved yet.
			saveChanges(new DynamicObject[] { outBill, inBill }, PersonnelChangeService.PENDING);
		}
	}

	private static void setNotEffectStatus(DynamicObject approved, DynamicObject other) {
		approved.set("transferstatus", "4");
		// The other bill waits only when it is approved. An unapproved partner keeps its status.
		if ("C".equals(other.getString("auditstatus"))) {
			other.set("transferstatus", "4");
		}
	}

	private static void saveChanges(DynamicObject[] bills, String status) {
		Arrays.stream(bills).forEach(bill -> saveChange(bill, status));
	}

	private static void saveChange(DynamicObject bill, String status) {
		// The bill's entity picks the date: in bills use ptransferindate, and intra and out bills
		// use ptransferoutdate.
		String dateField = IN_BILL.equals(bill.getDataEntityType().getName()) ? "ptransferindate" : "ptransferoutdate";
		PersonnelChangeService.getInstance().saveChange(bill, CHANGE_TYPE, bill.getLong("person"), bill.getLong("bemployee"),
				bill.getDate(dateField), status);
	}

	private static void discardChanges(DynamicObject[] bills) {
		List<Long> billIds = Arrays.stream(bills).map(bill -> bill.getLong("id")).collect(Collectors.toList());
		PersonnelChangeService.getInstance().changeStatus(billIds, CHANGE_TYPE, PersonnelChangeService.DISCARDED);
	}

	private static void invokeInvalidExternal(String entity, List<Long> ids) {
		// Zero ids are dropped and duplicates removed. If nothing is left, the method returns
		// before loading.
		Object[] pks = ids.stream().filter(id -> id != 0L).distinct().toArray();
		if (pks.length == 0) {
			return;
		}
		DynamicObject[] bills = new HRBaseServiceHelper(entity).loadDynamicObjectArray(pks);
		OperationResult result = OperationServiceHelper.executeOperate("invalidexternal", entity, bills, OperateOption.create());
		if (!result.isSuccess()) {
			// Any failure aborts with an exception. The operation's message is preferred;
			// otherwise the validation messages are joined with "; ".
			throw new KDBizException(result.getMessage() != null ? result.getMessage()
					: String.join("; ", result.getValidateMessages()));
		}
	}

	private static DynamicObject loadPartner(String entity, long id) {
		DynamicObject partner = new HRBaseServiceHelper(entity).loadDynamicObject(new QFilter[] { new QFilter("id", "=", id) });
		// A missing partner throws, so callers never receive null.
		if (partner == null) {
			throw new KDBizException(ResManager.loadKDString("未找到关联的调动单", "TransferFileHelper_0", "hr-hers-business"));
		}
		return partner;
	}
}
