/*
 * On save, checks the first other-info record. When a party-join date is set, it must be earlier
 * than the current moment; otherwise a non-fatal error is added.
 */
package kd.hr.hers.opplugin.validator.file.person;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 *
 * 其他信息保存校验
 *
 */
public class PersonFileOtherInfoSaveValidator extends HRDataBaseValidator {
    /**
     * 校验方法
     */
    @Override
    public void validate() {
        super.validate();
        //获取操作数据包
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        //获取操作Key
        String operationKey = this.getOperateKey();
        //暂存操作
        if (HRStringUtils.equalsIgnoreCase(operationKey, "save")) {
            ExtendedDataEntity entry = dataEntities[0];
            //获取持久化数据包
            DynamicObject dy = dataEntities[0].getDataEntity();
            //获取当前时间
            Date current = new Date();
            //入党日期不能晚于当前日期
            if(null !=dy.getDate("joinpartydate"))
            {
                // The date is read a second time here; the read in the condition above only tests
                // it for null.
                Date joinpartydate =  dy.getDate("joinpartydate");
                // A result of 0 or more rejects a date equal to or later than the instant taken
                // just above.
                if(joinpartydate.compareTo(current)>=0)
                {
                    this.addErrorMessage(entry, ResManager.loadKDString("参加党派日期不能晚于当前日期", "PersonFileOtherInfoSaveValidator_0", "hr-hers-opplugin", new Object[0]));
                }
            }
       }
    }



}
