/*
 * Validates a credential record when it is saved. It rejects an issue date that is not earlier
 * than now, and checks the number's format for the credential type. It rejects a second credential
 * of the same type for the same person, then asks the HR service to validate the number. Only
 * dataEntities[0] is read. percreCheck picks a checker by the type id, and each checker returns an
 * empty string on success or a localized message that validate turns into a fatal error.
 */
package kd.hr.hers.opplugin.validator.file.person;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hers.business.file.dataservice.person.QueryPercreData;
import kd.hr.hers.common.util.HERSFormatUtils;

public class PersonFilePercreSaveValidator extends HRDataBaseValidator {
    /**
     * Property path to the id of the referenced credential type; percreCheck and validateCertNo
     * treat a value of 0 as an empty type.
     */
    private static final String CREDENTIALSTYPE = "credentialstype.id";
    // 证件号码
    private static final String NUMBER = "number";
    @Override
    public void validate() {
        // The base validation runs first for every operation key; the checks below run only when
        // the key is exactly "save".
        super.validate();
        String operationKey = this.getOperateKey();
        // 保存操作
        if (HRStringUtils.equals("save", operationKey)) {
            ExtendedDataEntity entry = this.dataEntities[0];
            DynamicObject dy = this.dataEntities[0].getDataEntity();
            // 签发日期校验
            Date issuedate = dy.getDate("issuedate");
            // The date check, the format and uniqueness check and the service check each add their
            // own fatal error, so one save can collect several messages.
            this.checkDate(issuedate, entry);
            String response = this.percreCheck(dy);
            // An empty string from percreCheck means every check it ran passed.
            if(!response.isEmpty()) {
                addFatalErrorMessage(entry, response);
            }
            //证件号码校验
            this.validateCertNo(entry, dy);
        }
    }

    /**
     * 证件信息保存，证件格式和唯一性校验
     * return result response
     * */
    private String percreCheck(DynamicObject percreObj) {
        String response = "";
        Long creType = percreObj.getLong(CREDENTIALSTYPE);
        if(creType == 0) {
            response = ResManager.loadKDString("证件类型为空", "PersonFilePercreSaveValidator_0", "hr-hers-opplugin", new Object[0]);
        }
        // Type ids 1010, 1030 and 1040 get the ID-number format check followed by the uniqueness
        // check, 1020 gets only the passport format check, and any other id gets only the
        // uniqueness check.
        switch (creType.toString()) {
            // 身份证校验
            case "1010": {
                response = this.IDCardChecker(percreObj);
                break;
            }
            // 护照校验
            case "1020": {
                response = this.passportChecker(percreObj);
                break;
            }
            case "1030": {
                // Types 1030 and 1040 go through the same ID-number format check as 1010, but the
                // type id passed on to uniquenessChecker is their own.
                response = this.cardNumberChecker(percreObj,"1030");
                break;
            }
            case "1040": {
                response = this.cardNumberChecker(percreObj,"1040");
                break;
            }
            // 其它证件类型唯一性校验
            default: {
                response = this.uniquenessChecker(creType.toString(), percreObj);
                break;
            }
        }
        return response;
    }

    /**
     * 证件号码校验（调用人员服务）
     * return none
     * */
    private void validateCertNo(ExtendedDataEntity entry, DynamicObject percreObj) {
        String msg = "";
        Long creType = percreObj.getLong(CREDENTIALSTYPE);
        // 校验证件类型
        if(creType == 0) {
            msg = ResManager.loadKDString("证件类型为空", "PersonFilePercreSaveValidator_0", "hr-hers-opplugin", new Object[0]);
            this.addFatalErrorMessage(entry, msg);
        }
        Long personId = percreObj.getLong("person.id");
        String code = percreObj.getString(NUMBER);
        if (!HRStringUtils.isEmpty(code)) {
            // Runs only when a number is filled in; the service receives the person id, type id
            // and number, and replies with a map holding msg and isQuit.
            Map<String, Object> map = (Map) HRMServiceHelper.invokeHRService("hers", "IHERSService", "validateIDCardHERS", new Object[]{personId, creType, code});
            msg = (String) map.get("msg");
            // An error is raised only when msg is non-empty and isQuit is not "Y".
            if (StringUtils.isNotEmpty(msg) && !"Y".equals(map.get("isQuit"))) {
                addFatalErrorMessage(entry, msg);
            }
        }
    }

    /**
     * 签发日期校验
     * return no return
     * */
    private void checkDate(Date issuedate, ExtendedDataEntity entry) {
        Date current = new Date();
        if(null != issuedate) {
            // The issue date is compared with the current moment, time included: a date of today
            // at 00:00 is earlier than now and passes, while any moment from now onward fails. A
            // null date is not checked.
            if(issuedate.compareTo(current) >= 0) {
                addFatalErrorMessage(entry, ResManager.loadKDString("签发日期不能晚于当前日期", "PersonFilePercreSaveValidator_1",
                        "hr-hers-opplugin", new Object[0]));
            }
        }
    }

    /**
     * 身份证格式校验 & 唯一性校验
     * */
    private String IDCardChecker(DynamicObject percreObj) {
        String response = "";
        // A failed format check returns at once, so the uniqueness query is not run for a
        // malformed number.
        boolean result = HERSFormatUtils.checkIDCardValid(percreObj.getString(NUMBER));
        if(!result) {
            return ResManager.loadKDString("请填写正确的证件号码", "PersonFilePercreSaveValidator_2", "hr-hers-opplugin", new Object[0]);
        }
        String creType = "1010";
        response = this.uniquenessChecker(creType,percreObj);
        return response;
    }

    /**
     * 证件号码格式校验 & 唯一性校验
     * */
    private String cardNumberChecker(DynamicObject percreObj, String creType) {
        String response = "";
        boolean result = HERSFormatUtils.checkIDCardValid(percreObj.getString(NUMBER));
        if(!result) {
            return ResManager.loadKDString("请填写正确的证件号码", "PersonFilePercreSaveValidator_2", "hr-hers-opplugin", new Object[0]);
        }
        response = this.uniquenessChecker(creType,percreObj);
        return response;
    }

    /**
     * 护照格式校验
     * */
    private String passportChecker(DynamicObject percreObj) {
        String response = "";
        // Passport numbers are only format-checked; no uniqueness query is made for this type.
        boolean result = HERSFormatUtils.checkPassPort(percreObj.getString(NUMBER));
        if(!result) {
            response = ResManager.loadKDString("请填写正确的证件号码", "PersonFilePercreSaveValidator_2", "hr-hers-opplugin", new Object[0]);
        }
        return response;
    }

    /**
     * 同个人员，同一类型证件唯一性校验
     * */
    private String uniquenessChecker(String creType, DynamicObject percreObj) {
        String response = "";
        Long personId = percreObj.getLong("person.id");
        Long id = percreObj.getLong("id");
        // Looks up the person's stored credential of the given type, compared against the record
        // being saved.
        DynamicObject percreInfo = QueryPercreData.queryPercreByCreType(personId, creType);
        // A new record (id 0) fails whenever a same-type credential exists. A stored record passes
        // only when the found credential is itself: saving record 5 passes if the query returns 5
        // and fails if it returns 7.
        if(percreInfo != null && id == 0) {
            response = ResManager.loadKDString("已有同类型证件信息，请勿重复添加", "PersonFilePercreSaveValidator_3", "hr-hers-opplugin", new Object[0]);
        } else if(percreInfo != null && id != percreInfo.getLong("id")) {
            response = ResManager.loadKDString("已有同类型证件信息，请勿重复添加", "PersonFilePercreSaveValidator_3", "hr-hers-opplugin", new Object[0]);
        }
        return response;
    }

}
