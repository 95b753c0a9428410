/*
 * Blocks mobile save and submit of a regularization application whose actual effect date falls
 * before its entry date, by throwing an exception at the first such bill. Other operation keys
 * pass unchecked.
 */
package kd.hr.hers.opplugin.validator.reg;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/*
 * 转正申请单手机端校验器
 */
public class RegAppBillMobileValidator extends HRDataBaseValidator {
	/**
	 * Day-only, zero-padded pattern, so the formatted strings sort in calendar order and the time
	 * of day is ignored.
	 */
	private static final String FORMAT = "yyyy-MM-dd";

	@Override
	public void validate() {
		ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
		String operateKey = this.getOperateKey();
		if (HRStringUtils.equals("save_mobile", operateKey) || HRStringUtils.equals("submit_mobile", operateKey)) {
			//保存、提交
			this.submitValidate(extendedDataEntities);
		}
	}

	private void submitValidate(ExtendedDataEntity[] extendedDataEntities) {
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
			Date entryDate = dynamicObject.getDate("entrydate");
			Date regDate = dynamicObject.getDate("effectdate");
			// A bill missing either date is not checked. The throw ends validation, so bills after
			// the first bad one are never examined.
			if (regDate != null && entryDate != null) {
				String regDateStr = HRDateTimeUtils.format(regDate, FORMAT);
				String entryDateStr = HRDateTimeUtils.format(entryDate, FORMAT);
				if (regDateStr.compareTo(entryDateStr) < 0) {
					throw new KDBizException(ResManager.loadKDString("实际转正日期不可早于入职日期，请重新选择", "RegAppBillMobileValidator_0", "hr-hers-opplugin", new Object[0]));
				}
			}
		}
	}
}
