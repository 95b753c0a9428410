/*
 * Registers ERFileMainPageCnfSaveValidator to check saves. After a save, it re-reads each saved
 * hers_empfilepageset record's panel and page by id and refreshes the page cache for that panel
 * through ERFileMainPageCnfFactory.
 */
package kd.hr.hers.opplugin.web.file.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.file.factory.ERFileMainPageCnfFactory;
import kd.hr.hers.opplugin.validator.file.config.ERFileMainPageCnfSaveValidator;

public class ERFileMainPageCnfSaveOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new ERFileMainPageCnfSaveValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Lower-casing lets save match in any letter case; other operation keys leave the cache
        // alone.
        if ("save".equals(e.getOperationKey().toLowerCase())) {
            DynamicObject[] dys = e.getDataEntities();
            for (DynamicObject dy : dys) {
                Long empFilePageSetId = dy.getLong("id");
                String selectFields = "panel, page";
                // The record is reloaded by id with only panel and page selected, so the cache is
                // fed the stored values.
                DynamicObject empFilePageSetDy = HRBaseDaoFactory.getInstance("hers_empfilepageset").queryOne(selectFields, empFilePageSetId);
                String panel = empFilePageSetDy.getString("panel");
                String page = empFilePageSetDy.getString("page");
                ERFileMainPageCnfFactory.updatePageCacheByPanel(panel, page);
            }
        }
    }
}
