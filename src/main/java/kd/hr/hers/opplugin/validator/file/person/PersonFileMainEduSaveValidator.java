/*
 * Checks every record in the batch, under any operation key, that its admission date is not after
 * its graduation date. verifyDate returns either a message built from three localized parts or an
 * empty string. validate adds a fatal error for each record whose message is non-empty.
 */
package kd.hr.hers.opplugin.validator.file.person;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 *
 * 主要教育经历保存校验器
 *
 */
public class PersonFileMainEduSaveValidator extends HRDataBaseValidator {
    /**
     * These field keys are read through ExtendedDataEntity.getValue and cast to Date, so the
     * fields must hold Date values.
     */
    private static final String ADMISSIONDATE = "admissiondate";
    private static final String GRADUTIONDATE = "gradutiondate";

    /**
     * 校验方法
     */
    @Override
    public void validate() {
        //获取操作数据包
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        //开始日期不能晚于结束日期。否则暂存失败
        for (int i = 0; i < dataEntities.length; i++) {
            //获取操作数据包
            ExtendedDataEntity dataEntity = dataEntities[i];
            // An empty string from verifyDate means the record passed.
            String verifyDate = verifyDate(dataEntity);
            if(!HRStringUtils.isEmpty(verifyDate)){
                this.addFatalErrorMessage(dataEntity, verifyDate);
            }

        }
    }

      /**
       *  日期校验
      *
      */
     private String verifyDate(ExtendedDataEntity dataEntity){
         Date startDate = (Date) dataEntity.getValue(ADMISSIONDATE);
         Date endDate = (Date) dataEntity.getValue(GRADUTIONDATE);
         StringBuilder sb = new StringBuilder();
         // Equal dates pass, and so does a record missing either date. For example, admission
         // 2020-09-01 and graduation 2020-06-01 give a positive difference and fail.
         if(startDate != null && endDate != null && startDate.getTime() - endDate.getTime() >0){
             // The message is joined from three separately localized parts in a fixed order, with
             // no separators added between them.
             sb.append(ResManager.loadKDString("入学日期", "PersonFileMainEduSaveValidator_0", "hr-hers-opplugin", new Object[0]));
             sb.append(ResManager.loadKDString("不能晚于", "PersonFileMainEduSaveValidator_1", "hr-hers-opplugin", new Object[0]));
             sb.append(ResManager.loadKDString("毕业日期", "PersonFileMainEduSaveValidator_2", "hr-hers-opplugin", new Object[0]));
         }
         // When no dates conflict, nothing is appended and the empty string is returned.
         return sb.toString();
     }
}
