package kd.hr.hers.business.quit;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 离职办理/协办: the quit status of a processing bill (hers_quittransactionbill), of its
 * collaboration bills (htd_quitcollabill, linked by quittransactentry) and of its quit
 * application: "4" once the actual quit date has come, else "3" (waiting to take effect).
 */
public class QuitTransactCollaHelper {

	/** Sets the quit status, by the processing bill's effect date, on it and its collaboration bills. */
	public static void updateQuitTransactAndQuitCollaQuitStatus(Long transactId) {
		HRBaseServiceHelper tranHelper = new HRBaseServiceHelper("hers_quittransactionbill");
		// The processing bill must exist. A null result fails on the next line.
		DynamicObject tran = tranHelper.queryOne("id, effectdate", transactId);
		// One status is computed and applied to the bill and to all its collaboration bills.
		String quitStatus = quitStatus(tran.getDate("effectdate"));
		tran.set("quitstatus", quitStatus);
		tranHelper.updateOne(tran);
		HRBaseServiceHelper collaHelper = new HRBaseServiceHelper("htd_quitcollabill");
		// Collaboration bills are found by quittransactentry = the processing bill's id. None
		// found leaves only the bill updated.
		DynamicObject[] collas = collaHelper.query("id", new QFilter[] { new QFilter("quittransactentry", "=", transactId) });
		Arrays.stream(collas).forEach(colla -> colla.set("quitstatus", quitStatus));
		collaHelper.update(collas);
	}

	/**
	 * Writes the processing result onto the quit application: effect date, actual last work day,
	 * comment (when given) and the quit status by the actual quit date.
	 */
	public static void updateQuitApplyQuitStatus(Long applyId, String entityNumber, Map<String, Object> values) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
		// The application must exist. A null result fails when the first value is set.
		DynamicObject apply = helper.queryOne("id", applyId);
		// values must hold a Date under "outactualquitdate". Any other type throws
		// ClassCastException.
		Date quitDate = (Date) values.get("outactualquitdate");
		apply.set("effectdate", quitDate);
		apply.set("actuallastworkdate", values.get("outactuallastworkdate"));
		// A null comment leaves the stored comment unchanged. The other fields are set even when
		// null.
		if (values.get("outcomment") != null) {
			apply.set("comment", values.get("outcomment"));
		}
		apply.set("quitstatus", quitStatus(quitDate));
		helper.updateOne(apply);
	}

	private static String quitStatus(Date quitDate) {
		// Compared by day: a quit date of today gives "4", a quit date of tomorrow gives "3".
		return HRDateTimeUtils.truncateDate(new Date()).before(HRDateTimeUtils.truncateDate(quitDate)) ? "3" : "4";
	}
}
