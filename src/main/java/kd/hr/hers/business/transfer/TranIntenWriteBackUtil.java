package kd.hr.hers.business.transfer;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Writes a transfer bill back to its transfer-intention bill (hers_tranintentionbill): the link
 * fields transferbill (the transfer bill's id) and transferbillno, and the intention's status.
 */
public class TranIntenWriteBackUtil {

	/**
	 * Links each intention to the transfer bill the maps give it and, when a status is given, sets
	 * its intentionstatus.
	 */
	public static void writeBackInten(List<Long> intenIds, Map<Long, Long> idMap, Map<Long, String> noMap, String status) {
		// An empty list returns before any query runs.
		if (intenIds.isEmpty()) {
			return;
		}
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_tranintentionbill");
		// Only intentions that exist are updated. Ids without a row are skipped.
		DynamicObject[] intentions = helper.query("id", new QFilter[] { new QFilter("id", "in", intenIds) });
		for (DynamicObject intention : intentions) {
			long intenId = intention.getLong("id");
			// An intention missing from a map gets null in that link field, which clears it.
			intention.set("transferbill", idMap.get(intenId));
			intention.set("transferbillno", noMap.get(intenId));
			// A null status keeps the current intentionstatus.
			if (status != null) {
				intention.set("intentionstatus", status);
			}
		}
		helper.update(intentions);
	}
}
