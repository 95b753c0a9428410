/*
 * Operation plugin for bills: it registers RegAppBillValidator, asks for the listed fields to be
 * loaded, and on the save operation passes every bill's employee and person ids to
 * RegProcessServiceHelper.updateWhenRegBatch with status "1010". The submit and unsubmit keys do
 * nothing here.
 */
package kd.hr.hers.opplugin.web.reg;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hers.business.reg.RegProcessServiceHelper;
import kd.hr.hers.common.regularenum.RegBillTypeEnum;
import kd.hr.hers.opplugin.validator.reg.RegAppBillValidator;

public class RegAppBillOp extends AbstractOperationServicePlugIn {
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new RegAppBillValidator());
	}

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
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

	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {

		DynamicObject[] regBillObjs = e.getDataEntities();
		int regBillCount = regBillObjs.length;
		// Both lists are filled in bill order, so position i in each list belongs to the same
		// bill.
		List<Long> employeeIdList = new ArrayList<>(regBillCount);
		List<Long> personIdList = new ArrayList<>(regBillCount);
		for (DynamicObject dynamicObject : regBillObjs) {
			employeeIdList.add(dynamicObject.getLong("bemployee.id"));
			personIdList.add(dynamicObject.getLong("person.id"));
		}

		switch (e.getOperationKey()) {
		case "submit":
			break;
		case "unsubmit":
			break;
		case "save":
			// The quick-single flag comes from the first bill's regbilltype and is applied to the
			// whole batch; it is true only when that type equals the status of
			// RegBillTypeEnum.QUICKSINGLE.
			String type = regBillObjs[0].getString("regbilltype");
			RegProcessServiceHelper.updateWhenRegBatch(employeeIdList, personIdList,
					RegBillTypeEnum.QUICKSINGLE.getStatus().equals(type), "1010");
			break;
		}
	}
}
