package kd.hr.hers.business.retire.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hers.business.personnelchange.service.PersonnelChangeService;

/**
 * 退休事件: the retirement records of retire bills (personnel-change records of type retire).
 */
public class RetireEventService {

	/**
	 * Discards the retirement records of the bills.
	 */
	public static void batchDiscardRetire(DynamicObject[] bills) {
		List<Long> billIds = Arrays.stream(bills).map(bill -> bill.getLong("id")).collect(Collectors.toList());
		// Keyed by bill id and the type "retire", so other change types of the same bills are left
		// untouched.
		PersonnelChangeService.getInstance().changeStatus(billIds, "retire", PersonnelChangeService.DISCARDED);
	}
}
