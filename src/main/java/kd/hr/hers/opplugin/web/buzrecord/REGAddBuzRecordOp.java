/*
 * Records business history for hers_regbasebill operations under the REG tag. onPreparePropertys
 * requests every field of that entity before loading. endOperationTransaction then passes the
 * loaded entities and the configured operation type, unchanged, to addBuzRecord.
 */
package kd.hr.hers.opplugin.web.buzrecord;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.buzrecord.BuzRecordService;

public class REGAddBuzRecordOp extends HRDataBaseOp {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fieldKeys = e.getFieldKeys();

		// Loading all fields gives the service full entities rather than only the fields the
		// operation itself declares.
		MainEntityType entityType = EntityMetadataCache.getDataEntityType("hers_regbasebill");
		Set<String> allFieldSet = entityType.getAllFields().keySet();
		fieldKeys.addAll(allFieldSet);
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		String opType = (String) this.operateMeta.get("type");//框架主动传入的，代表当前的操作
		
		DynamicObject[] dataEntities = e.getDataEntities();
		// Unlike the LEA plug-in, the type is not remapped by the clicked key.
		BuzRecordService.getInstance().addBuzRecord(dataEntities, opType, "REG");
	}

}
