/*
 * On the audit operation, rejects each hers_empfilepageset record when another record with the
 * same panel is already enabled. This keeps a single enabled configuration per panel at audit
 * time. The panel value is looked up from the stored record by its id, not taken from the
 * submitted entity.
 */
package kd.hr.hers.opplugin.validator.file.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class ERFileMainPageCnfEnableValidator extends HRDataBaseValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		String operateKey = this.getOperateKey();
		if ("audit".equals(operateKey)) {
			for (ExtendedDataEntity dataEntity : dataEntities) {
				DynamicObject dataObject = dataEntity.getDataEntity();
				String id = dataObject.get("id").toString();
				HRBaseServiceHelper sh = new HRBaseServiceHelper("hers_empfilepageset");
				// The stored record for this id supplies the panel value that the conflict query
				// filters on.
				DynamicObject empFilePageSetDy = sh.queryOne("panel", id);
				String panel = empFilePageSetDy.getString("panel");
				QFilter panelFilter = new QFilter("panel", "=", panel);
				QFilter enableFilter = new QFilter("enable", "=", "1");
				// Excluding the record's own id keeps the record from counting as its own
				// conflict.
				QFilter idFilter = new QFilter("id", "!=", id);
				QFilter[] filters = {panelFilter, enableFilter, idFilter};

				DynamicObject[] dys = HRBaseDaoFactory.getInstance("hers_empfilepageset").query(filters);
				if (dys.length > 0) {
					// One message is added per record in conflict, however many other enabled
					// records the query returns.
					this.addErrorMessage(dataEntity,
							ResManager.loadKDString("只能启用一个配置项", "ERFileMainPageCnfEnableValidator_0",
									"hr-hers-opplugin",
									new Object[0]));
				}
			}
		}

	}

}
