package kd.hr.hers.business.parttime.event;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.personnelchange.service.PersonnelChangeService;
import kd.hr.hers.business.transfer.event.TransferFileHelper;

/**
 * 兼职: the part-time record of each part-time bill (personnel-change record of type parttime)
 * and, on effect, the employee-file record of the part-time post, kept in the entity
 * hers_parttimepost (billid, person, employee, company, adminorg, position, depemp, effectdate).
 */
public class ParttimeFileHelper {

	/**
	 * The change type under which part-time records are saved and discarded.
	 */
	private static final String PARTTIME = "parttime";

	/**
	 * Creates or refreshes the pending part-time records of the bills.
	 */
	public static void batchSubmitParttime(DynamicObject[] bills) {
		// Every bill is saved as pending here, whatever its effect date.
		Arrays.stream(bills).forEach(bill -> saveChange(bill, PersonnelChangeService.PENDING));
	}

	/**
	 * Submits the bills: those whose effect date has come take effect with their part-time post,
	 * the others stay pending.
	 */
	public static void batchSubmitAndEffectParttime(DynamicObject[] bills) {
		for (DynamicObject bill : bills) {
			// Only bills due today or earlier take effect now. The rest are saved as pending.
			if (isTimeToEffect(bill.getDate("effectdate"))) {
				// The record is made effective before the post is added. If adding the post fails,
				// the record is left effective.
				effectParttimeBill(bill);
				batchERManFile(bill);
			} else {
				saveChange(bill, PersonnelChangeService.PENDING);
			}
		}
	}

	/**
	 * Discards the part-time records of the bills.
	 */
	public static void batchDiscardParttime(DynamicObject[] bills) {
		List<Long> billIds = Arrays.stream(bills).map(bill -> bill.getLong("id")).collect(Collectors.toList());
		// Only bills that already have a part-time record change. The others are passed over.
		PersonnelChangeService.getInstance().changeStatus(billIds, PARTTIME, PersonnelChangeService.DISCARDED);
	}

	/**
	 * Whether the date is today or earlier, by day; no date means at once.
	 */
	public static boolean isTimeToEffect(Date date) {
		// Delegating keeps part-time and transfer on one rule for the effect date.
		return TransferFileHelper.isTimeToEffect(date);
	}

	/**
	 * Makes the part-time record of the bill effective.
	 */
	public static void effectParttimeBill(DynamicObject bill) {
		saveChange(bill, PersonnelChangeService.EFFECTIVE);
	}

	/**
	 * Adds the part-time post of the bill to the employee's file.
	 */
	public static void batchERManFile(DynamicObject bill) {
		// Each call adds a new post row, so calling it twice for one bill stores two rows.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_parttimepost");
		DynamicObject post = helper.generateEmptyDynamicObject();
		post.set("billid", bill.getLong("id"));
		post.set("person", bill.getLong("person"));
		post.set("employee", bill.getLong("primaryemployee"));
		post.set("company", bill.getLong("acompany"));
		post.set("adminorg", bill.getLong("aadminorg"));
		post.set("position", bill.getLong("aposition"));
		post.set("depemp", bill.getLong("adepemp"));
		post.set("effectdate", bill.getDate("effectdate"));
		helper.saveOne(post);
	}

	/**
	 * Saves the part-time record of the bill in the status, first giving a new bill its id.
	 */
	private static void saveChange(DynamicObject bill, String status) {
		// A bill not yet saved has id 0. It is given an id first, so its record's billid is real
		// and later calls find the same record.
		if (bill.getLong("id") == 0) {
			// The id is set on the bill object itself, so the caller keeps it for the bill's own
			// save.
			bill.set("id", ORM.create().genLongIds("hers_parttimeapplybill", 1)[0]);
		}
		PersonnelChangeService.getInstance().saveChange(bill, PARTTIME, bill.getLong("person"),
				bill.getLong("primaryemployee"), bill.getDate("effectdate"), status);
	}
}
