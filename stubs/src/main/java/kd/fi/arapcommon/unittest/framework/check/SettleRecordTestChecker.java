// Stand-in for the sibling AR/AP library's test framework: checks of settle records.
package kd.fi.arapcommon.unittest.framework.check;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.unittest.framework.KDAssert;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;

public class SettleRecordTestChecker {

    /** The record's settled amount on the main side. */
    public static void checkSettleAmt(DynamicObject record, BigDecimal amt) {
        RowChecker.checkAmt(record, "settleamt", amt);
    }

    /** The record's exchange difference in local currency. */
    public static void checkSwapL(DynamicObject record, BigDecimal amt) {
        RowChecker.checkAmt(record, "swappl", amt);
    }

    /**
     * Live records link the bills, and each holds a settled amount on the main side and on every
     * assistant entry.
     */
    public static void checkSettleAmtAndJournal(Long[] mainIds, Long[] asstIds, boolean arSide) {
        for (DynamicObject record : SettleRecordTestHelper.loadData(mainIds, asstIds, arSide)) {
            KDAssert.assertEquals("settle record " + record.getPkValue() + " settled amount", true,
                    record.getBigDecimal("settleamt").signum() != 0);
            for (DynamicObject entry : record.getDynamicObjectCollection("entry")) {
                KDAssert.assertEquals("settle record " + record.getPkValue() + " entry settled amount", true,
                        entry.getBigDecimal("settleamt").signum() != 0);
            }
        }
        checkJournal(mainIds, asstIds, arSide);
    }

    /** Live records link the bills, with one journal line (ar_settlejournal) per record line. */
    public static void checkJournal(Long[] mainIds, Long[] asstIds, boolean arSide) {
        DynamicObject[] records = SettleRecordTestHelper.loadData(mainIds, asstIds, arSide);
        KDAssert.assertEquals("settle records exist", true, records.length > 0);
        for (DynamicObject record : records) {
            QFilter filter = new QFilter("settlerecordid", "=", record.getPkValue());
            KDAssert.assertEquals("journal lines of settle record " + record.getPkValue(),
                    record.getDynamicObjectCollection("entry").size(),
                    BusinessDataServiceHelper.load("ar_settlejournal", "id", filter.toArray()).length);
        }
    }

    /** No live record links the bills. */
    public static void checkNotExist(Long[] mainIds, Long[] asstIds, boolean arSide) {
        KDAssert.assertEquals("settle records left", 0, SettleRecordTestHelper.loadData(mainIds, asstIds, arSide).length);
    }
}
