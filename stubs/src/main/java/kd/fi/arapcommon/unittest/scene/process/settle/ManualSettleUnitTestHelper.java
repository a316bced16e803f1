// Stand-in for the sibling AR/AP library's test framework: builds manual settle rows and finds settle records.
package kd.fi.arapcommon.unittest.scene.process.settle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.unittest.framework.check.RowFields;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;

/**
 * A manual settle row names a bill, optionally one of its rows, and the amount to settle now. The
 * amount takes the sign of what is open on the bill or row, whatever sign the caller gave.
 */
public class ManualSettleUnitTestHelper {

    public static DynamicObject[] buildMainRowsByTotal(DynamicObject bill, BigDecimal amount, boolean arSide) {
        return new DynamicObject[]{buildRow(bill, null, amount)};
    }

    public static DynamicObject[] buildAsstRowsByTotal(DynamicObject bill, BigDecimal amount, boolean arSide) {
        return new DynamicObject[]{buildRow(bill, null, amount)};
    }

    public static DynamicObject[] buildAsstRowsByTotal(List<BillRowVO> bills, boolean arSide) {
        List<DynamicObject> rows = new ArrayList<>(bills.size());
        for (BillRowVO vo : bills) {
            rows.add(buildRow(vo.getBill(), null, vo.getAmount()));
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] buildMainRowsByEntry(DynamicObject bill, DynamicObject billRow, BigDecimal amount, boolean arSide) {
        return new DynamicObject[]{buildRow(bill, billRow, amount)};
    }

    public static DynamicObject[] buildAsstRowsByEntry(List<EntryRowVO> rows, boolean arSide) {
        List<DynamicObject> result = new ArrayList<>(rows.size());
        for (EntryRowVO vo : rows) {
            result.add(buildRow(vo.getBill(), vo.getBillRow(), vo.getAmount()));
        }
        return result.toArray(new DynamicObject[0]);
    }

    /** Ids of the live settle records between the bills. */
    public static Set<Long> getSettleRecordIds(Long[] mainIds, Long[] asstIds, boolean arSide) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject record : SettleRecordTestHelper.loadData(mainIds, asstIds, arSide)) {
            ids.add(record.getLong("id"));
        }
        return ids;
    }

    private static DynamicObject buildRow(DynamicObject bill, DynamicObject billRow, BigDecimal amount) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("manualsettlerow");
        String entity = bill.getDataEntityType().getName();
        row.set("billid", bill.getLong("id"));
        row.set("billno", bill.getString("billno"));
        row.set("billtype", entity);
        row.set("org", bill.getLong("org"));
        row.set("currency", bill.getLong("currency"));
        row.set("exchangerate", bill.getBigDecimal("exchangerate"));
        row.set("quotation", bill.getString("quotation"));
        row.set("asstacttype", bill.getString("asstacttype"));
        row.set("asstact", bill.getLong("asstact"));
        BigDecimal open = openAmount(bill, billRow);
        if (billRow != null) {
            row.set("entrykey", billRow.getDataEntityType().getName());
            row.set("entryid", billRow.getLong("id"));
            row.set("seq", billRow.getInt("seq"));
        }
        row.set("unsettleamt", open);
        row.set("settleamt", open.signum() < 0 ? amount.abs().negate() : amount.abs());
        return row;
    }

    /** What is open on the row, or on the bill (head, else the sum of its entries). */
    private static BigDecimal openAmount(DynamicObject bill, DynamicObject billRow) {
        boolean cash = bill.getDataEntityType().getName().startsWith("cas_");
        if (billRow != null) {
            RowFields f = "planentity".equals(billRow.getDataEntityType().getName()) ? RowFields.PLAN
                    : cash ? RowFields.CAS_ENTRY : RowFields.FIN_ENTRY;
            return billRow.getBigDecimal(f.unset);
        }
        if (!cash) {
            return bill.getBigDecimal(RowFields.FIN_HEAD.unset);
        }
        BigDecimal open = BigDecimal.ZERO;
        for (DynamicObject entry : bill.getDynamicObjectCollection("entry")) {
            open = open.add(entry.getBigDecimal(RowFields.CAS_ENTRY.unset));
        }
        return open;
    }
}
