// Stand-in for the sibling AR/AP library's test framework: audited AP financial bills (ap_finapbill).
package kd.fi.arapcommon.unittest.framework.dataprovider;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.unittest.framework.check.RowFields;
import kd.fi.arapcommon.unittest.framework.entity.FinApBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.FinApBillDataVO;

public class FinApBillTestDataProvider {
    private static final String ENTITY = "ap_finapbill";
    private static final TestBillBuilder BUILDER = new TestBillBuilder(ENTITY, "detailentry", RowFields.FIN_ENTRY, "bd_supplier", null, "C", true);

    public static DynamicObject buildByPriceAndQuantity(String billNo, DynamicObject org, List<FinApBillDataDetailVO> rows) {
        return buildByPriceAndQuantity(FinApBillDataVO.New().setBillNo(billNo).setOrg(org), rows);
    }

    public static DynamicObject buildByPriceAndQuantity(FinApBillDataVO head, List<FinApBillDataDetailVO> rows) {
        return BUILDER.build(head, rows, BaseDataTestProvider.getSupplier(), bill -> { });
    }

    public static DynamicObject[] loadData(Long[] ids) {
        return TestBillBuilder.load(ENTITY, ids);
    }
}
