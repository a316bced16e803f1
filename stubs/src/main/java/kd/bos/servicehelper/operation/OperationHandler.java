// Stand-in for the host platform: an operation of an app, registered by entity and operation name.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public interface OperationHandler {

    void execute(String entity, String op, DynamicObject[] bills, OperateOption option, OperationResult result);
}
