/*
 * On save, checks the first education-history record. When education authentication is ticked, the
 * diplomanapprove text must be filled. When degree authentication is ticked, the degreeapprove
 * text must be filled. Each gap adds a non-fatal error.
 */
package kd.hr.hers.opplugin.validator.file.person;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 *
 * 教育经历保存校验器
 *
 */
public class PersonFileEduSaveValidator extends HRDataBaseValidator {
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
            //是否学历认证
            Boolean isautheneducation = dy.getBoolean("isautheneducation");
            //是否学位认证
            Boolean isauthendegree = dy.getBoolean("isauthendegree");
            // The two flags are checked independently, so a record with both ticked and both texts
            // empty gets two errors.
            if(isautheneducation)
            {
                String  diplomanapprove = dy.getString("diplomanapprove");
                //学历认证信息非空校验
                if (HRStringUtils.isEmpty(diplomanapprove)) {
                    this.addErrorMessage(entry, ResManager.loadKDString("请输入正确的试用期时间", "PersonFileEduSaveValidator_0", "hr-hers-opplugin",
                            new Object[0]));
                }
            }
            // This check runs whether or not the education check above failed.
            if(isauthendegree)
            {
                String  degreeapprove = dy.getString("degreeapprove");
                //学位认证信息非空校验
                if (HRStringUtils.isEmpty(degreeapprove)) {
                    this.addErrorMessage(entry, ResManager.loadKDString("请输入正确的试用期时间", "PersonFileEduSaveValidator_0", "hr-hers-opplugin",
                            new Object[0]));
                }
            }



        }
    }



}
