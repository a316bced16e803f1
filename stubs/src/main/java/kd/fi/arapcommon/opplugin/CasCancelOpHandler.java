// Stand-in for the cashier app: the cancelrec (cas_recbill) and cancelpay (cas_paybill) operations.
package kd.fi.arapcommon.opplugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationHandler;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * Cancelling a receipt runs the AR app's receipt listener (reached by class name, as the
 * platform's dispatch does); cancelling a payment unsettles it. Either way the bills are then back
 * in status C (audited, not received or paid).
 */
public class CasCancelOpHandler implements OperationHandler {

    @Override
    public void execute(String entity, String op, DynamicObject[] bills, OperateOption option, OperationResult result) {
        List<Long> billIds = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            billIds.add(bill.getLong("id"));
        }
        if ("cancelrec".equals(op)) {
            Object listener = TypesContainer.createInstance("kd.fi.ar.mservice.RecBillListener");
            try {
                listener.getClass().getMethod("cancelRec", List.class).invoke(listener, billIds);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDBizException(e.getCause().toString());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else {
            AbstractSettleTemplate.unSettleBills(entity, billIds);
        }
        DynamicObject[] cancelled = BusinessDataServiceHelper.load(billIds.toArray(), MetadataServiceHelper.getDataEntityType(entity));
        for (DynamicObject bill : cancelled) {
            bill.set("billstatus", "C");
        }
        SaveServiceHelper.save(cancelled);
    }
}
