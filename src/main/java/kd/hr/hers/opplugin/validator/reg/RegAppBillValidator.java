/*
 * Checks regularization applications on save, submit and submiteffect by comparing each bill's
 * actual effect date, at day precision, with its planned date and with its entry date. validate
 * makes two passes through submitValidate and picks the rule by a token. The planned-date pass
 * only records warnings and runs first. The entry-date pass then throws at the first bill whose
 * effect date precedes its entry date, which aborts the operation. personOrgValidate looks up
 * employee archives held under an org other than the bill's and adds a fatal error for each match.
 */
package kd.hr.hers.opplugin.validator.reg;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 转正申请单保存校验
 */
public class RegAppBillValidator extends HRDataBaseValidator {

    private static final String PREREG_DATE = "preactualdate";
    /**
     * Only compared as a selector token in submitValidate; the entry date itself is read from the
     * field entrydate.
     */
    private static final String ENTRY_DATE = "entryDate";
    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        String operateKey = this.getOperateKey();
        if (!HRStringUtils.equals("save", operateKey) && !HRStringUtils.equals("submit", operateKey)
            && !HRStringUtils.equals("submiteffect", operateKey)) {
            return;
        }
        //校验实际转正日期和拟转正日期，不一致时给出警告
        this.submitValidate(extendedDataEntities, ResManager.loadKDString("实际转正日期早于拟转正日期，但转正分类未为提前转正，无法操作", "RegAppBillValidator_1",
            "hr-hers-opplugin", new Object[0]), PREREG_DATE);
        //校验实际转正日期和入职日期
        this.submitValidate(extendedDataEntities, ResManager.loadKDString("实际转正日期不可早于入职日期，请重新选择", "RegAppBillValidator_2",
                "hr-hers-opplugin", new Object[0]), ENTRY_DATE);
    }

    /**
     * 校验事务性申请单人事业务单元和申请单人事业务单元是否一致
     * @param extendedDataEntities
     */
    private void personOrgValidate(ExtendedDataEntity[] extendedDataEntities) {
        if (extendedDataEntities == null || extendedDataEntities.length < 1) {
            return;
        }
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObject org = dataEntity.getDynamicObject("org");
            if (org == null) {
                this.addMessage(extendedDataEntity, ResManager.loadKDString("单据人事业务单元为空", "RegAppBillValidator_3", "hr-hers-opplugin", new Object[0]), ErrorLevel.FatalError);
                // Returning here leaves the remaining bills unchecked.
                return;
            }
            Long orgId = org.getLong("id");
            HRBaseServiceHelper help = new HRBaseServiceHelper("hers_ermanfile");
            QFilter filter = new QFilter("status", "=", "1");
            DynamicObject empDy = dataEntity.getDynamicObject("bemployee");
            if (null != empDy) {
                filter.and(new QFilter("employee", "in", empDy.getLong("id")));
            }
            // Any archive with status "1" for the bill's employee under a different org counts as
            // a mismatch, and each match adds its own fatal error naming the person.
            filter.and(new QFilter("org", "!=", orgId));
            QFilter[] filters = new QFilter[]{filter};
            // One query runs per bill inside the loop.
            DynamicObject[] erManFileInfos = help.query("id,org.id,person.name,person.number", filters);
            if (erManFileInfos == null || erManFileInfos.length < 1) {
                continue;
            }
            for (DynamicObject dy : erManFileInfos) {
                String name = dy.getString("person.name");
                String msg = ResManager.loadKDString("员工 ", "RegAppBillValidator_4", "hr-hers-opplugin", new Object[0]) + name + ResManager.loadKDString("人事档案不在当前单据业务单元下，无权操作此人的转正业务", "RegAppBillValidator_5", "hr-hers-opplugin", new Object[0]);
                this.addMessage(extendedDataEntity, msg, ErrorLevel.FatalError);
            }
        }
    }


    /**
     * 转正申请单提交校验
     *
     * @param extendedDataEntities 提交的单据数组对象
     */
    private void submitValidate(ExtendedDataEntity[] extendedDataEntities, String msg, String dateField) {
        // In this zero-padded format, strings compare lexicographically in calendar order, so the
        // comparisons ignore time of day.
        String format = "yyyy-MM-dd";
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            StringBuilder tips = new StringBuilder();
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            Date entryDate = dynamicObject.getDate("entrydate");
            Date regDate = dynamicObject.getDate("effectdate");
            Date preRegularDate = dynamicObject.getDate("preactualdate");
            String regCategoryStr = dynamicObject.getString("regcategory.id");
            // A bill is skipped unless its effect and entry dates are set, and by the planned-date
            // check unless its planned date is set too.
            if (regDate != null && entryDate != null && (preRegularDate != null || dateField.equals(ENTRY_DATE))) {
                // The person prefix, with the number in parentheses when present, appears only in
                // the thrown entry-date message. Warnings carry the bare msg.
                tips.append(dynamicObject.get("person.name"));
                tips.append(dynamicObject.get("person.number") == null ? "" : "(" + dynamicObject.get("person.number") + ")");
                tips.append(msg);
                // Throwing stops the loop, so only the first bill with an effect date before its
                // entry date is reported.
                if (dateField.equals(ENTRY_DATE) && HRDateTimeUtils.format(regDate, format).compareTo(HRDateTimeUtils.format(entryDate, format)) < 0) {
                    throw new KDBizException(tips.toString());
                } else if (dateField.equals(PREREG_DATE)) {
                    // An effect date earlier than planned warns unless the category id is "1020".
                    // Such a bill falls to the next test, which is false for an earlier date, so
                    // it gets no message. Equal dates give no message either.
                    if (!HRStringUtils.equals("1020",regCategoryStr) && HRDateTimeUtils.format(regDate, format)
                            .compareTo(HRDateTimeUtils.format(preRegularDate, format)) < 0) {
                        this.addMessage(extendedDataEntity, msg, ErrorLevel.Warning);
                        continue;
                    } else if (HRDateTimeUtils.format(regDate, format).compareTo(HRDateTimeUtils.format(preRegularDate, format)) > 0) {
                        this.addMessage(extendedDataEntity, ResManager.loadKDString("实际转正日期晚于拟转正日期, 可能会有用工风险",
                            "RegAppBillValidator_6", "hr-hers-opplugin", new Object[0]), ErrorLevel.Warning);
                        continue;
                    }
                }
            }
        }
    }

}
