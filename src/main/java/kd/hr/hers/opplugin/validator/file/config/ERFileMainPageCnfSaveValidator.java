package kd.hr.hers.opplugin.validator.file.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 档案主页配置暂存校验器
 */
public class ERFileMainPageCnfSaveValidator extends HRDataBaseValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		String operateKey = this.getOperateKey();
		if ("save".equals(operateKey)) {
			// 1.暂存时：相同面板，不允许有两个启用状态的配置项。
			for (ExtendedDataEntity dataEntity : dataEntities) {
				DynamicObject dy = dataEntity.getDataEntity();
				String id = dy.getString("id");
				String panel = dy.getString("panel");
				// 查询启用状态且为相同面板的配置项
				QFilter panelFilter = new QFilter("panel", "=", panel);// 过滤条件：面板
				QFilter enableFilter = new QFilter("enable", "=", "1");// 过滤条件：启用状态为1
				// A new record has the id "0", so no id filter is added; for an enabled new record,
				// any existing enabled record on the panel then counts as a conflict.
				QFilter idFilter = "0".equals(id)? null: new QFilter("id", "!=", id);// 过滤条件：ID不等于当前对象
				QFilter[] filters = null;
				if(idFilter != null) {
					filters = new QFilter[] { panelFilter, enableFilter, idFilter };
				} else {
					filters = new QFilter[] { panelFilter, enableFilter};
				}
				// This queries stored data only, so two unsaved records in one batch for the same
				// panel are not checked against each other.
				DynamicObjectCollection dyColl = HRBaseDaoFactory.getInstance("hers_empfilepageset").queryColl("id", filters, "id");
				// 保存的配置项为启用状态，且已存在其他启用状态的配置项时报错
				if ("1".equals(dy.getString("enable")) && dyColl != null && dyColl.size() > 0) {
					this.addErrorMessage(dataEntity,
							ResManager.loadKDString("只能保存一个启用状态的配置项", "ERFileMainPageCnfSaveValidator_0", "hr-hers-opplugin",
									new Object[0]));
				}
			}
		}
	}
}
