/*
 * Stand-in for the host platform: the operation engine. It looks the entity + operation key up in
 * the app's registration (hers-registration.txt on the class path) and fires the plug-ins' events
 * in order: prepare, validators (a bill with an error is left out), before, begin, the host's own
 * effect by the operation's type (delete removes, donothing nothing, any other type saves), end,
 * after. An exception rolls the store back to where the operation began.
 */
package kd.bos.servicehelper.operation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.MemoryStore;

public class OperationServiceHelper {

	private static final String PLUGIN_PACKAGE = "kd.hr.hers.opplugin.";
	private static final Log LOG = LogFactory.getLog(OperationServiceHelper.class);
	private static List<String[]> registration;

	/** The lines of the app's registration, split into words; comments and blank lines left out. */
	public static synchronized List<String[]> registration() {
		if (registration == null) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					OperationServiceHelper.class.getResourceAsStream("/hers-registration.txt"), StandardCharsets.UTF_8))) {
				registration = reader.lines().map(String::trim).filter(line -> !line.isEmpty() && !line.startsWith("#"))
						.map(line -> line.split("\\s+")).collect(Collectors.toList());
			} catch (IOException ex) {
				throw new IllegalStateException(ex);
			}
		}
		return registration;
	}

	public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
			OperateOption option) {
		// Plug-ins and the operation type come here from the registration file, and a pair the
		// file lacks runs with no plug-ins and its key as the type, whereas the platform reads
		// them from the entity's operation metadata.
		String[] line = registration().stream().filter(l -> l[0].equals(entityNumber) && l[1].equals(operationKey))
				.findFirst().orElse(new String[] { entityNumber, operationKey, operationKey });
		Map<String, Object> operateMeta = new HashMap<>();
		operateMeta.put("key", operationKey);
		operateMeta.put("type", line[2]);
		List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
		for (String className : Arrays.copyOfRange(line, 3, line.length)) {
			try {
				AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(PLUGIN_PACKAGE + className)
						.getDeclaredConstructor().newInstance();
				plugIn.init(operateMeta, option == null ? OperateOption.create() : option);
				plugIns.add(plugIn);
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException(ex);
			}
		}

		OperationResult result = new OperationResult();
		Map<String, Map<Long, DynamicObject>> snapshot = MemoryStore.snapshot();
		try {
			PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
			plugIns.forEach(p -> p.onPreparePropertys(prepare));
			AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
			plugIns.forEach(p -> p.onAddValidators(validators));
			List<DynamicObject> bills = new ArrayList<>(Arrays.asList(dataEntities));
			for (AbstractValidator validator : validators.getValidators()) {
				if (bills.isEmpty()) {
					break;
				}
				ExtendedDataEntity[] rows = new ExtendedDataEntity[bills.size()];
				for (int i = 0; i < rows.length; i++) {
					rows[i] = new ExtendedDataEntity(bills.get(i), i);
				}
				validator.init(operationKey, rows);
				validator.validate();
				result.getValidateMessages().addAll(validator.getMessages());
				Arrays.stream(rows).filter(validator::isFailed).forEach(row -> bills.remove(row.getDataEntity()));
			}
			result.setSuccess(bills.size() == dataEntities.length);
			if (bills.isEmpty() && dataEntities.length > 0) {
				return result;
			}

			BeforeOperationArgs before = new BeforeOperationArgs(operationKey, bills.toArray(new DynamicObject[0]));
			plugIns.forEach(p -> p.beforeExecuteOperationTransaction(before));
			BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operationKey, before.getDataEntities());
			plugIns.forEach(p -> p.beginOperationTransaction(begin));
			DynamicObject[] done = begin.getDataEntities();
			if (!begin.isCancelOperation() && "delete".equals(line[2])) {
				MemoryStore.delete(entityNumber, Arrays.stream(done).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
			} else if (!begin.isCancelOperation() && !"donothing".equals(line[2])) {
				Arrays.stream(done).forEach(dy -> MemoryStore.save(entityNumber, dy));
			}
			EndOperationTransactionArgs end = new EndOperationTransactionArgs(operationKey, done);
			plugIns.forEach(p -> p.endOperationTransaction(end));
			AfterOperationArgs after = new AfterOperationArgs(operationKey, done);
			// Here afterExecuteOperationTransaction runs inside the try, so an exception from it
			// still restores the store, whereas the platform calls it only after the transaction
			// has committed.
			plugIns.forEach(p -> p.afterExecuteOperationTransaction(after));
		} catch (RuntimeException ex) {
			LOG.error(ex + (ex.getStackTrace().length > 0 ? " at " + ex.getStackTrace()[0] : ""));
			MemoryStore.restore(snapshot);
			result.setSuccess(false);
			result.setMessage(ex.getMessage() == null ? ex.toString() : ex.getMessage());
		}
		return result;
	}
}
