// Stand-in for the host platform: runs bill operations, built-in ones and those the apps register.
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * save, submit, audit, unaudit and delete move billstatus and persist; then the handler that operations.properties
 * registers for "entity.operation" runs, if any.
 */
public class OperationServiceHelper {

    private static final Log logger = LogFactory.getLog(OperationServiceHelper.class);
    private static final Properties HANDLERS = new Properties();

    static {
        try (InputStream in = OperationServiceHelper.class.getClassLoader().getResourceAsStream("operations.properties")) {
            if (in != null) {
                HANDLERS.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static OperationResult executeOperate(String op, String entity, Object[] pks, OperateOption option) {
        return execute(op, entity, BusinessDataServiceHelper.load(pks, MetadataServiceHelper.getDataEntityType(entity)), option);
    }

    public static OperationResult executeOperate(String op, String entity, DynamicObject[] objs, OperateOption option) {
        return execute(op, entity, objs, option);
    }

    private static OperationResult execute(String op, String entity, DynamicObject[] bills, OperateOption option) {
        OperationResult result = new OperationResult();
        String operation = op.toLowerCase();
        String handlerClass = HANDLERS.getProperty(entity.toLowerCase() + "." + operation);
        String status = null;
        switch (operation) {
            case "save":
                break;
            case "submit":
                status = "B";
                break;
            case "audit":
                status = "C";
                break;
            case "unaudit":
                status = "A";
                break;
            case "delete":
                for (DynamicObject bill : bills) {
                    DataStore.remove(entity, bill.getPkValue());
                }
                break;
            default:
                if (handlerClass == null) {
                    result.setSuccess(false);
                    result.setMessage(String.format("operation %s of %s is not registered", op, entity));
                    return result;
                }
        }
        try {
            if (!"delete".equals(operation) && (status != null || "save".equals(operation))) {
                for (DynamicObject bill : bills) {
                    if (status != null) {
                        bill.set("billstatus", status);
                    }
                    DataStore.save(bill);
                }
            }
            if (handlerClass != null) {
                OperationHandler handler = TypesContainer.createInstance(handlerClass);
                handler.execute(entity, operation, bills, option, result);
            }
        } catch (RuntimeException e) {
            logger.error(String.format("operation %s of %s failed", op, entity), e);
            result.setSuccess(false);
            result.setMessage(e.getMessage());
        }
        if (result.isSuccess()) {
            for (DynamicObject bill : bills) {
                result.getSuccessPkIds().add(bill.getPkValue());
            }
        }
        return result;
    }
}
