// Stand-in for the sibling AR/AP library's test framework: audited bad-debt loss bills (ar_baddebtlossbill).
package kd.fi.arapcommon.unittest.framework.dataprovider;

import java.math.BigDecimal;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.unittest.framework.check.RowFields;
import kd.fi.arapcommon.unittest.framework.entity.CasRecBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataVO;

/**
 * A loss bill of one row: the amount written off as bad debt, open for recovery by receipts.
 */
public class BaddebtlossBillTestDataProvider {
    private static final String ENTITY = "ar_baddebtlossbill";
    private static final TestBillBuilder BUILDER = new TestBillBuilder(ENTITY, "entry", RowFields.CAS_ENTRY, "bd_customer", null, "C", false);

    /**
     * @param audit always true in the scenes: the bill is audited
     */
    public static DynamicObject buildBill(String billNo, DynamicObject org, BigDecimal amount, boolean audit) {
        return BUILDER.build(FinArBillDataVO.New().setBillNo(billNo).setOrg(org),
                Collections.singletonList(CasRecBillDataDetailVO.New().setPriceTaxTotal(amount)),
                BaseDataTestProvider.getCustomer(), bill -> { });
    }

    public static DynamicObject[] loadData(Long[] ids) {
        return TestBillBuilder.load(ENTITY, ids);
    }
}
