/*
 * After a save, clears the default flag on other hers_erfiletype records that share a saved
 * record's erfiletypeassign value, but only when the saved record itself is marked default.
 * Records without an assignment are left out. Matches are found through one query per saved record
 * and written back with a single update.
 */
package kd.hr.hers.opplugin.web.ermanfile;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 档案类型保存操作
 */
public class ErFileTypeSaveOp extends HRDataBaseOp {
	
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fieldKeys = e.getFieldKeys();
		// Both fields are read at transaction end, so they must be in the load list.
		fieldKeys.add("erfiletypeassign");
		fieldKeys.add("isdefaultfile");
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		
		DynamicObject[] dys = e.getDataEntities();
		if(dys == null || dys.length < 1) {
			return;
		}
		String opKey = e.getOperationKey();
		if(!"save".equals(opKey)) {
			return ;
		}
		for(DynamicObject dy : dys) {
			
			DynamicObject erfiletypeassignDy = dy.getDynamicObject("erfiletypeassign");
			// A record without an assignment is skipped, because the default check is scoped to an
			// assignment.
			if(erfiletypeassignDy == null) {
				continue;
			} 
			Long typeSignId = erfiletypeassignDy.getLong("id");
			String isdefaultfile = dy.getString("isdefaultfile");
			// Only a record whose flag reads as the string true starts the reset; the query below
			// matches stored flags against 1.
			if("true".equals(isdefaultfile)) {
				Long pkId = dy.getLong("id");
				HRBaseServiceHelper help = new HRBaseServiceHelper("hers_erfiletype");
				
				QFilter filter = new QFilter("erfiletypeassign", "=", typeSignId);
				filter.and(new QFilter("isdefaultfile", "=", "1"));
				// Excluding the saved record's own id keeps its flag from being cleared. A null or
				// zero id skips this exclusion.
				if(pkId != null && pkId != 0) {
					filter.and(new QFilter("id", "!=", pkId));
				}
				
				DynamicObject[] existFileTypes = help.query("isdefaultfile", new QFilter[] {filter});
				
				if(existFileTypes == null || existFileTypes.length < 1) {
					continue;
				}
				for(DynamicObject obj : existFileTypes) {
					obj.set("isdefaultfile", "0");
				}
				// Only the isdefaultfile field is queried; it is set to 0 on each match and all
				// matches are written in one update.
				help.update(existFileTypes);
			}
		}
	}
}
