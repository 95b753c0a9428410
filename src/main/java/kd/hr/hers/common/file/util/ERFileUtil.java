package kd.hr.hers.common.file.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Helpers of the employee file pages.
 */
public class ERFileUtil {

	/**
	 * Only static helpers; no instances.
	 */
	private ERFileUtil() {
	}

	/**
	 * The entity a person-file page stores its records in: the parent of the page's form
	 * (bos_formmeta), else the page number without its "_rp" or "_update" suffix.
	 */
	public static String getEntityByPage(String page) {
		DynamicObject meta = new HRBaseServiceHelper("bos_formmeta").queryOne("id,number,parentid.number",
				new QFilter[] { new QFilter("number", "=", page) });
		// With no form, or a form without a parent, the page number is used instead.
		String entity = meta == null ? null : meta.getString("parentid.number");
		if (HRStringUtils.isEmpty(entity)) {
			// replace drops every occurrence, not just a trailing one: "hers_peredu_rp" and
			// "hers_peredu_update" both give "hers_peredu".
			entity = page.replace("_rp", "").replace("_update", "");
		}
		return entity;
	}
}
