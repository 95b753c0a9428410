/*
 * On save, checks date consistency in the first basic-info record. The birthday and the work-start
 * date must both be earlier than the current moment. The work-start date must also come after the
 * birthday, the Gregorian birthday and the lunar-calendar birthday. Each check runs only when its
 * dates are set and adds its own non-fatal error, so one record can collect up to five.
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
 * 基本信息参加工作日期保存校验器 参加工作日期格式校验
 *
 */
public class PersonFileInfoSaveValidator extends HRDataBaseValidator {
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
            //获取当前系统时间
            Date current = new Date();
            //出生日期
            Date birthday =  dy.getDate("birthday");
            //公历生日
            Date julianbirthday =  dy.getDate("julianbirthday");
            //农历生日
            Date lunarcalendarbirthday =  dy.getDate("lunarcalendarbirthday");
            //参加工作时间
            Date beginservicedate =  dy.getDate("beginservicedate");
            // Each check below runs only when the dates it compares are set.
            //生日和当前时间比较
            if(null !=birthday)
            {
                // A result of 0 or more fails, so a birthday equal to the current instant is
                // rejected; only strictly earlier dates pass.
                if(birthday.compareTo(current)>=0)
                {
                    this.addErrorMessage(entry, ResManager.loadKDString("出生日期不能晚于当前日期", "PersonFileInfoSaveValidator_0", "hr-hers-opplugin", new Object[0]));
                }
            }
            //参加工作时间和当前时间比较
            if(null !=beginservicedate)
            {
                if(beginservicedate.compareTo(current)>=0)
                {
                    this.addErrorMessage(entry, ResManager.loadKDString("参加工作日期不能晚于当前日期", "PersonFileInfoSaveValidator_1", "hr-hers-opplugin", new Object[0]));
                }
            }
            //参加工作时间和公历生日比较 和农历生日比较
            if(null !=julianbirthday && null !=beginservicedate)
            {
                // Equal values fail here too: a work start on the Gregorian birthday itself is
                // rejected.
                if(julianbirthday.compareTo(beginservicedate)>=0)
                {
                    this.addErrorMessage(entry, ResManager.loadKDString("参加工作日期不能早于公历生日", "PersonFileInfoSaveValidator_2", "hr-hers-opplugin", new Object[0]));
                }
            }
            if(null !=lunarcalendarbirthday && null !=beginservicedate)
            {
                // Same rule as the Gregorian case, applied to the lunar-calendar birthday.
                if(lunarcalendarbirthday.compareTo(beginservicedate)>=0)
                {
                    this.addErrorMessage(entry, ResManager.loadKDString("参加工作日期不能早于农历生日", "PersonFileInfoSaveValidator_3", "hr-hers-opplugin", new Object[0]));
                }
            }
            //参加工作时间和出生日期比较
            if(null !=beginservicedate && null !=birthday)
            {
                // The operands are reversed here, so the test is <= 0, and a work start equal to
                // the birthday is still rejected.
                if(beginservicedate.compareTo(birthday)<=0)
                {
                    this.addErrorMessage(entry, ResManager.loadKDString("参加工作日期不能早于出生日期", "PersonFileInfoSaveValidator_4", "hr-hers-opplugin", new Object[0]));
                }
            }





        }
    }



}
