/*
 * Validates a person's contact record on save; the operation key is compared ignoring case. When
 * the phone or the work email is filled, it is trimmed and sent to a remote hers service for a
 * uniqueness check. The emergency-contact phone must pass a format check. The emergency contact's
 * name, relation and phone must be either all filled or all empty. Only the first entity of the
 * batch is checked, and each failure adds a fatal error, so one save can report several.
 */
package kd.hr.hers.opplugin.validator.file.person;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hers.common.util.HERSFormatUtils;

/**
 *
 * 联系方式保存校验
 *
 */
public class PersonFileContactSaveValidator extends HRDataBaseValidator {
    /**
     * 校验方法
     */
    @Override
    public void validate() {
        // Base-class validation runs before the save-specific checks.
        super.validate();
        //获取操作数据包
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        //获取操作Key
        String operationKey = this.getOperateKey();
        //暂存操作
        if (HRStringUtils.equalsIgnoreCase(operationKey, "save")) {
            // Only dataEntities[0] is validated. Here entry and dy refer to that same record.
            ExtendedDataEntity entry = dataEntities[0];
            //获取持久化数据包
            DynamicObject dy = dataEntities[0].getDataEntity();
            //联系方式
            String phone = dy.getString("phone");
            // The same personId goes with both the phone lookup and the email lookup.
            long personId = dy.getLong("person.id");
            //手机号码非空时校验（唯一性校验）
            if (!StringUtils.isEmpty(phone)) {
                phone = phone.trim();
                // The method name selects which remote check runs, and the value is sent trimmed.
                validate(entry, "validatePhoneHERS", personId, phone);
            }
            //紧急联系电话格式校验
            String e1Phone = dy.getString("e1phone");
            if (!StringUtils.isEmpty(e1Phone)) {
                e1Phone = e1Phone.trim();
            }
            // The format check applies to the trimmed value. An empty emergency phone raises no
            // format error because of the isEmpty guard.
            if (!HERSFormatUtils.checkPhone(e1Phone) && !StringUtils.isEmpty(e1Phone)) {
                this.addFatalErrorMessage(entry, ResManager.loadKDString("请填写正确的紧急联系人电话号码", "PersonFileContactSaveValidator_1", "hr-hers-opplugin",
                        new Object[0]));
            }
            //工作邮箱非空时校验（唯一性校验）
            String busemail = dy.getString("busemail");
            if (!StringUtils.isEmpty(busemail)) {
                busemail = busemail.trim();
                validate(entry, "validateEmailHERS", personId, busemail);
            }

            // An empty builder means the emergency-contact fields are consistent.
            StringBuilder tips = checkE1IsEmpty(dy);
            if (!HRStringUtils.isEmpty(tips.toString())) {
                this.addFatalErrorMessage(entry, tips.toString());
            }
        }
    }

    /**
     * 校验公共方法，存在相同数据则提示
     */
    private void validate(ExtendedDataEntity entry, String method, long personId, String value) {
        // Calls the named method on the hers IHERSService with personId and the value. The reply
        // is read as a map with msg and isQuit entries.
        Map<String, Object> map = (Map) HRMServiceHelper.invokeHRService("hers", "IHERSService", method, new Object[]{personId, value});

        String msg = (String) map.get("msg");
        // An error is added only when msg is non-empty and isQuit is not "Y". A reply flagged "Y"
        // is ignored even when it carries a message.
        if (StringUtils.isNotEmpty(msg) && !"Y".equals(map.get("isQuit"))) {
            this.addFatalErrorMessage(entry, msg);
        }
    }

    /**
     * @Description: 验证紧急联系人的信息是否完整or全为空
     */
    private StringBuilder checkE1IsEmpty(DynamicObject dy) {
        OrmLocaleValue e1Name = (OrmLocaleValue) dy.getLocaleString("e1name");
        DynamicObject e1Relation = (DynamicObject) dy.get("e1relation");
        String e1Phone = (String) dy.get("e1phone");

        StringBuilder tips = new StringBuilder();
        // The completeness check starts only if at least one of name, relation or phone is filled,
        // so a contact with all three empty passes. For example, a filled name and phone with a
        // null relation sets isNotComplete and yields the message.
        if ((e1Name != null && null != e1Name.getLocaleValue() && !e1Name.getLocaleValue().isEmpty()) || e1Relation != null || !HRStringUtils.isEmpty(e1Phone)) {
            boolean isNotComplete = false;
            if (e1Name == null || null == e1Name.getLocaleValue() || e1Name.getLocaleValue().isEmpty()) {
                isNotComplete = true;
            }
            if (e1Relation == null) {
                isNotComplete = true;
            }
            if (HRStringUtils.isEmpty(e1Phone)) {
                isNotComplete = true;
            }
            if (isNotComplete) {
                tips.append(ResManager.loadKDString("请将紧急联系人的信息补充完整或清空", "PersonFileContactSaveValidator_3", "hr-hers-opplugin", new Object[0]));
            }
        }
        // The caller tests this text; an empty string means no error.
        return tips;
    }
}
