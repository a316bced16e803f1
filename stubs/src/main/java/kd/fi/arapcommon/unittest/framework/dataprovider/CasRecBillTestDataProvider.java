// Stand-in for the sibling AR/AP library's test framework: received cash receipts (cas_recbill).
package kd.fi.arapcommon.unittest.framework.dataprovider;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.unittest.framework.check.RowFields;
import kd.fi.arapcommon.unittest.framework.entity.BillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.CasRecBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.CasRecBillDataVO;

/**
 * Receipts end in status "D" (received). The payer is the given counterparty, else the default
 * customer.
 */
public class CasRecBillTestDataProvider {
    static final String ENTITY = "cas_recbill";
    private static final TestBillBuilder BUILDER = new TestBillBuilder(ENTITY, "entry", RowFields.CAS_ENTRY, "bd_customer", "actrecamt", "D", false);

    public static DynamicObject buildByEntryPriceTaxTotal(String billNo, DynamicObject org, List<CasRecBillDataDetailVO> rows) {
        return buildByEntryPriceTaxTotal(CasRecBillDataVO.New().setBillNo(billNo).setOrg(org), rows);
    }

    public static DynamicObject buildByEntryPriceTaxTotal(CasRecBillDataVO head, List<CasRecBillDataDetailVO> rows) {
        return build(head, rows);
    }

    static DynamicObject build(CasRecBillDataVO head, List<? extends BillDataDetailVO<?>> rows) {
        return BUILDER.build(head, rows, BaseDataTestProvider.getCustomer(), bill -> {
            DynamicObject payer = bill.getDynamicObject("asstact");
            bill.set("payertype", "bd_customer");
            bill.set("payer", payer.getLong("id"));
            bill.set("customerf7", payer);
        });
    }

    public static DynamicObject[] loadData(Long[] ids) {
        return TestBillBuilder.load(ENTITY, ids);
    }
}
