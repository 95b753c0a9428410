/*
 * Derives the three overdue flags of a transfer bill, each stored as the string "1" or "0":
 * outisoverdue, inisoverdue and isoverdue. Each method asks IsOverDueUtils.isOverDue about one
 * planned date and copies the result into some of these flags. Which flags are written depends on
 * which date drives the bill.
 */
package kd.hr.hers.opplugin.web.transfer;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hers.common.transfer.util.IsOverDueUtils;

/**
 * 设置调配单的调出组织审批超期、调入组织审批超期以及调配超期三个字段值
 */
public class TransferOpCommon {
    /**
     * 按计划调出日期设置调出/调入组织审批超期和调配超期
     *
     * @param transferObject 调配单
     */
    public static void setTransfInComValue(DynamicObject transferObject) {
        // 判断计划调出日期是否超期
        boolean isOverDue = IsOverDueUtils.isOverDue(transferObject.getDate("ptransferoutdate"));
        String isOverDueStr = isOverDue ? "1" : "0";
        // 调出组织审批超期、调入组织审批超期
        transferObject.set("outisoverdue", isOverDueStr);
        // Both organisation flags and the overall flag take one shared result, so they can never
        // disagree after this call.
        transferObject.set("inisoverdue", isOverDueStr);
        // 调配超期
        transferObject.set("isoverdue", isOverDueStr);
    }

    /**
     * 按计划调出日期设置调出组织审批超期和调配超期
     *
     * @param transferObject 调配单
     */
    public static void setTransfOutCroComValue(DynamicObject transferObject) {
        // 判断计划调出日期是否超期
        boolean isOverDue = IsOverDueUtils.isOverDue(transferObject.getDate("ptransferoutdate"));
        String isOverDueStr = isOverDue ? "1" : "0";
        // 调出组织审批超期
        transferObject.set("outisoverdue", isOverDueStr);
        // 调配超期
        transferObject.set("isoverdue", isOverDueStr);
        // When a planned transfer-in date exists, inisoverdue is left as it was, so a value set
        // earlier stays.
        Date pinDate = transferObject.getDate("ptransferindate");
        // 无计划调入日期时，调入组织审批超期沿用调出的结果
        if (pinDate == null) {
            transferObject.set("inisoverdue", isOverDueStr);
        }
    }

    /**
     * 按计划调入日期设置调配超期
     *
     * @param transferObject 调配单
     */
    public static void setTransfInCroComValue(DynamicObject transferObject) {
        // 判断计划调入日期是否超期
        boolean isOverDue = IsOverDueUtils.isOverDue(transferObject.getDate("ptransferindate"));
        // Only isoverdue is written here; outisoverdue and inisoverdue keep whatever they held
        // before.
        String isOverDueStr = isOverDue ? "1" : "0";
        // 调配超期
        transferObject.set("isoverdue", isOverDueStr);
    }
}
