// Stand-in for the sibling AR/AP library: manual settlement service API.
package kd.fi.arapcommon.service;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.vo.ManualSettleParam;

/**
 * Manual settlement of the given main rows against the given assistant rows. Every automatic
 * settle service (AbstractSettleTemplate) implements it for its relation, so a manual service only
 * names its relation and hands the call on:
 * <pre>
 *     SettleServiceFactory.getService("recsettle").manualSettle(mainRows, asstRows, param);
 * </pre>
 * A row (entity {@link #ROW_ENTITY}, made by {@link #newRow}) holds: billid, billtype (the bill's
 * entity), billno, entryid and entrykey (the detail or plan row and its collection; 0 and null for a
 * whole-bill row) and settleamt (the amount to settle now; its sign is taken from the bill or row).
 */
public interface IManualSettleService {

    String ROW_ENTITY = "ar_manualsettlerow";

    void manualSettle(DynamicObject[] mainRows, DynamicObject[] asstRows, ManualSettleParam param);

    /**
     * A settle row for a whole bill (billRow null) or for one of its detail or plan rows.
     */
    static DynamicObject newRow(DynamicObject bill, DynamicObject billRow, BigDecimal amount) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ROW_ENTITY);
        row.set("billid", bill.getPkValue());
        row.set("billtype", bill.getDataEntityType().getName());
        row.set("billno", bill.getString("billno"));
        if (billRow != null) {
            row.set("entryid", billRow.getPkValue());
            row.set("entrykey", billRow.getDataEntityType().getName());
        }
        row.set("settleamt", amount);
        return row;
    }
}
