/*
 * Checks a person's contact details on save. For each entity it sends the mobile phone and
 * landline to the HR service's validatePhoneHERS, and the work and private emails to
 * validateEmailHERS, one call per non-empty trimmed value. The private validate helper turns the
 * service's reply into a fatal error.
 */
package kd.hr.hers.opplugin.validator.file.person;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 个人信息保存校验器
 */
public class PersonFileSaveValidator extends HRDataBaseValidator {

    /**
     * 执行校验逻辑
     */
    @Override
    public void validate() {
        super.validate();
        String operationKey = this.getOperateKey();
        // 保存操作
        if (HRStringUtils.equalsIgnoreCase(operationKey, "save")) {
            for (ExtendedDataEntity entry : this.dataEntities) {
                DynamicObject dy = entry.getDataEntity();
                // 移动电话
                String phone = dy.getString("phone");
                // The same person id goes with every value, so the service can compare the value
                // against that person's own data.
                long personId = dy.getLong("person.id");
                if (!StringUtils.isEmpty(phone)) {
                    phone = phone.trim();
                    this.validate(entry, "validatePhoneHERS", personId, phone);
                }
                // 座机电话
                String otherPhone = dy.getString("otherphone");
                if (!StringUtils.isEmpty(otherPhone)) {
                    otherPhone = otherPhone.trim();
                }
                // Re-checked after trimming so the service only gets a landline that is still
                // non-empty once surrounding blanks are removed.
                if (!StringUtils.isEmpty(otherPhone)) {
                    this.validate(entry, "validatePhoneHERS", personId, otherPhone);
                }
                // 工作邮箱
                String busemail = dy.getString("busemail");
                if (!StringUtils.isEmpty(busemail)) {
                    busemail = busemail.trim();
                    this.validate(entry, "validateEmailHERS", personId, busemail);
                }
                // 私人邮箱
                String peremail = dy.getString("peremail");
                if (!StringUtils.isEmpty(peremail)) {
                    peremail = peremail.trim();
                    this.validate(entry, "validateEmailHERS", personId, peremail);
                }
            }
        }
    }

    /**
     * @param entry        数据实体
     * @param method       校验方法名称
     * @param personId     人员ID
     * @param value        待校验的值
     * @return no return
     */
    private void validate(ExtendedDataEntity entry, String method, long personId, String value) {
        // Calls the named IHERSService method of the hers service with the person id and the
        // value. The reply's msg becomes a fatal error unless its isQuit entry is "Y".
        Map<String, Object> map = (Map) HRMServiceHelper.invokeHRService("hers", "IHERSService", method, new Object[]{personId, value});
        String msg = (String) map.get("msg");
        if (StringUtils.isNotEmpty(msg) && !"Y".equals(map.get("isQuit"))) {
            addFatalErrorMessage(entry, msg);
        }
    }

}
