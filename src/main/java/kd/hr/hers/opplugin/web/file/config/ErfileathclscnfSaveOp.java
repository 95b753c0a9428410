/*
 * On save, copies entity into key and classify into value on each record before it is written.
 * After the transaction, it puts each key/value pair into the HBP cache.
 */
package kd.hr.hers.opplugin.web.file.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.cache.factory.HBPCacheFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @Description 附件分类保存事件
 * 
 */
public class ErfileathclscnfSaveOp extends HRDataBaseOp {
	
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		// Only a save, in any letter case, fills key and value.
		if ("save".equals(e.getOperationKey().toLowerCase())) {
			DynamicObject[] dys = e.getDataEntities();
			for (DynamicObject dy : dys) {
				String entity = dy.getString("entity");
				String classify = dy.getString("classify");
				
				dy.set("key", entity);
				dy.set("value", classify);
			}
		}
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		if ("save".equals(e.getOperationKey().toLowerCase())) {
			DynamicObject[] dys = e.getDataEntities();
			for (DynamicObject dy : dys) {
				String key = dy.getString("key");
				String value = dy.getString("value");
				// The cache is addressed by app hers and entity hers_erfileathclscnf through
				// HBPCacheFactory, whereas ERFileServiceCnfSaveOp uses HERSCacheFactory for the
				// same entity name.
				HBPCacheFactory.getInstance("hers", "hers_erfileathclscnf").updateCache(key, value);
			}
		}
	}
}
