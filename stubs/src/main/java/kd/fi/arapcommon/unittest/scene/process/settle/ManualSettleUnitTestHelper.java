// Stand-in for the sibling AR/AP library's test framework: builds manual settle rows and finds settle records.
package kd.fi.arapcommon.unittest.scene.process.settle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.service.IManualSettleService;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;

/**
 * A manual settle row names a bill, optionally one of its rows, and the amount to settle now; the
 * settle engine gives the amount the sign of the bill or row (IManualSettleService.newRow).
 */
public class ManualSettleUnitTestHelper {

    public static DynamicObject[] buildMainRowsByTotal(DynamicObject bill, BigDecimal amount, boolean arSide) {
        return new DynamicObject[]{IManualSettleService.newRow(bill, null, amount)};
    }

    public static DynamicObject[] buildAsstRowsByTotal(DynamicObject bill, BigDecimal amount, boolean arSide) {
        return new DynamicObject[]{IManualSettleService.newRow(bill, null, amount)};
    }

    public static DynamicObject[] buildAsstRowsByTotal(List<BillRowVO> bills, boolean arSide) {
        List<DynamicObject> rows = new ArrayList<>(bills.size());
        for (BillRowVO vo : bills) {
            rows.add(IManualSettleService.newRow(vo.getBill(), null, vo.getAmount()));
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] buildMainRowsByEntry(DynamicObject bill, DynamicObject billRow, BigDecimal amount, boolean arSide) {
        return new DynamicObject[]{IManualSettleService.newRow(bill, billRow, amount)};
    }

    public static DynamicObject[] buildAsstRowsByEntry(List<EntryRowVO> rows, boolean arSide) {
        List<DynamicObject> result = new ArrayList<>(rows.size());
        for (EntryRowVO vo : rows) {
            result.add(IManualSettleService.newRow(vo.getBill(), vo.getBillRow(), vo.getAmount()));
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

}
