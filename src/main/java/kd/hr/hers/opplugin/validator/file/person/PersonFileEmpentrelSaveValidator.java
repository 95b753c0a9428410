/*
 * On save, checks the first employment-history record. If it has a probation period, the probation
 * length must not be zero. If both the start date and the regularization date are set, the start
 * date must not be after the regularization date. Both failures add non-fatal errors.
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
 * 任职经历保存校验器
 *
 */
public class PersonFileEmpentrelSaveValidator extends HRDataBaseValidator {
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
            //是否有试用期
            Boolean isprobation = dy.getBoolean("isprobation");
            if(isprobation)
            {
                // Only a value of exactly zero fails this check.
                int probation = dy.getInt("probation");
                //试用期时间非空校验
                if (probation ==0) {
                    this.addErrorMessage(entry, ResManager.loadKDString("请输入正确的试用期时间", "PersonFileEmpentrelSaveValidator_0", "hr-hers-opplugin",
                            new Object[0]));
                }
            }
            //若果入职时间和转正时间都存在才进行判断
            if((dy.get("startdate") == null) ||( dy.get("regulardate") == null))
            {
                // Returning here skips only the date comparison. Any probation error added above
                // is kept.
                return;
            }
            Date startDate = dy.getDate("startdate");
            Date regularDate = dy.getDate("regulardate");
            //入职日期不能晚于转正日期
            if (startDate.getTime() - regularDate.getTime() > 0) {
                this.addErrorMessage(entry, ResManager.loadKDString("入职日期不能大于实际转正日期", "PersonFileEmpentrelSaveValidator_1", "hr-hers-opplugin",
                        new Object[0]));
            }




        }
    }



}
