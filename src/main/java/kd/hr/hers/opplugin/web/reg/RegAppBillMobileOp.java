/*
 * Operation plugin for the mobile bill form: it registers RegAppBillMobileValidator, asks for the
 * listed fields to be loaded, and inside the transaction uploads image attachments for the submit
 * and save_mobile operations. Each bill goes through syncHrAttm, which reads a JSON map from
 * imglistmobile and passes it on with the bill id.
 */
package kd.hr.hers.opplugin.web.reg;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRImageAttachmentHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.opplugin.validator.reg.RegAppBillMobileValidator;

public class RegAppBillMobileOp extends AbstractOperationServicePlugIn {
	private static final String KEY_IMGLISTMOBILE = "imglistmobile";

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new RegAppBillMobileValidator());
	}

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// Fields added here are loaded onto the bills handed to later events; imglistmobile must
		// be among them for syncHrAttm to read the image list.
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("bemployee");
		fieldKeys.add("bposition");
		fieldKeys.add("bjob");
		fieldKeys.add("regbilltype");
		fieldKeys.add("person");
		fieldKeys.add("effectdate");
		fieldKeys.add("preregdate");
		fieldKeys.add("org");
		fieldKeys.add("billstatus");
		fieldKeys.add("auditstatus");
		fieldKeys.add(KEY_IMGLISTMOBILE);

	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {

		DynamicObject[] regBillObjs = e.getDataEntities();

		switch (e.getOperationKey()) {
		case "submit":
			// 提交和暂存时候,上传附件
			for (DynamicObject regBillObj : regBillObjs) {
				this.syncHrAttm(regBillObj);
			}
			break;
		case "save_mobile":
			// 提交和暂存时候,上传附件
			for (DynamicObject regBillObj : regBillObjs) {
				this.syncHrAttm(regBillObj);
			}
			break;

		// unsubmit_mobile and submit_mobile do no work here, and any other key is ignored, so no
		// upload happens for them.
		case "unsubmit_mobile":
			break;
		case "submit_mobile":
			break;
		}
	}

	/**
	 * 提交和暂存时候,上传附件
	 * 
	 * @param regBillObj
	 */
	private void syncHrAttm(DynamicObject regBillObj) {
		DataEntityPropertyCollection properties = regBillObj.getDataEntityType().getProperties();
		// Bills whose entity type has no imglistmobile property are skipped before that field is
		// read.
		if (!(properties.containsKey(KEY_IMGLISTMOBILE))) {
			return;
		}
		String imageUrlStr = regBillObj.getString(KEY_IMGLISTMOBILE);
		// A null or empty string means no images and nothing is uploaded; otherwise the JSON is
		// parsed into a map of lists and sent with the bill id and the two fixed form keys.
		if (!(HRStringUtils.isEmpty(imageUrlStr))) {
			Map<String, List<Object>> imageUrlMap = SerializationUtils.fromJsonString(imageUrlStr, Map.class);
			HRImageAttachmentHelper.uploadImage("hers_imgattm", imageUrlMap, regBillObj.getLong("id"),
					"hers_regbasebill_mob");
		}
	}
}
