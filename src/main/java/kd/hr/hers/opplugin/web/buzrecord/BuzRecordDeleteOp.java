/*
 * After a delete operation's transaction, collects the primary keys of the selected rows and
 * passes them in one list to BuzRecordService.deleteBuzRecord.
 */
package kd.hr.hers.opplugin.web.buzrecord;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.buzrecord.BuzRecordService;

public class BuzRecordDeleteOp extends HRDataBaseOp {

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		String opType = (String) this.operateMeta.get("type");
		// Only an operation whose configured type is delete triggers the cleanup; the same plug-in
		// bound to any other operation returns without work.
		if (!HRStringUtils.equals("delete", opType) ) {
			return;
		}
		
		List<ExtendedDataEntity> selectedRows = e.getSelectedRows();
		// The cast expects each bill key to be a Long; a key of another type would throw
		// ClassCastException.
		List<Long> billPkIds = selectedRows.stream().map(dy->(Long) dy.getBillPkId()).collect(Collectors.toList());
		
		BuzRecordService.getInstance().deleteBuzRecord(billPkIds);
	}
	
}
