// Stand-in for the sibling AR/AP library's test framework: audited AR financial bills (ar_finarbill).
package kd.fi.arapcommon.unittest.framework.dataprovider;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.unittest.framework.check.RowFields;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataVO;

public class FinArBillTestDataProvider {
    private static final String ENTITY = "ar_finarbill";
    private static final TestBillBuilder BUILDER = new TestBillBuilder(ENTITY, "entry", RowFields.FIN_ENTRY, "bd_customer", null, "C", true);

    public static DynamicObject buildByPriceAndQuantity(String billNo, DynamicObject org, List<FinArBillDataDetailVO> rows) {
        return buildByPriceAndQuantity(FinArBillDataVO.New().setBillNo(billNo).setOrg(org), rows);
    }

    public static DynamicObject buildByPriceAndQuantity(FinArBillDataVO head, List<FinArBillDataDetailVO> rows) {
        return BUILDER.build(head, rows, BaseDataTestProvider.getCustomer(), bill -> { });
    }

    /** The same bill under the new settle algorithm (settle version "1"). */
    public static DynamicObject buildNewByPriceAndQuantity(String billNo, DynamicObject org, List<FinArBillDataDetailVO> rows) {
        return buildByPriceAndQuantity(FinArBillDataVO.New().setBillNo(billNo).setOrg(org).setSettleVersion("1"), rows);
    }

    public static DynamicObject[] loadData(Long[] ids) {
        return TestBillBuilder.load(ENTITY, ids);
    }
}
