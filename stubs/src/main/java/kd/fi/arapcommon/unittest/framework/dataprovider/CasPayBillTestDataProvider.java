// Stand-in for the sibling AR/AP library's test framework: paid cash payments (cas_paybill).
package kd.fi.arapcommon.unittest.framework.dataprovider;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.unittest.framework.check.RowFields;
import kd.fi.arapcommon.unittest.framework.entity.BillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.CasPayBillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.CasPayBillDataVO;

/**
 * Payments end in status "D" (paid). The payee is the given counterparty, else the default
 * supplier.
 */
public class CasPayBillTestDataProvider {
    static final String ENTITY = "cas_paybill";
    private static final TestBillBuilder BUILDER = new TestBillBuilder(ENTITY, "entry", RowFields.CAS_ENTRY, "bd_supplier", "actpayamt", "D", false);

    public static DynamicObject buildByEntryPriceTaxTotal(String billNo, DynamicObject org, List<CasPayBillDataDetailVO> rows) {
        return buildByEntryPriceTaxTotal(CasPayBillDataVO.New().setBillNo(billNo).setOrg(org), rows);
    }

    public static DynamicObject buildByEntryPriceTaxTotal(CasPayBillDataVO head, List<CasPayBillDataDetailVO> rows) {
        return build(head, rows);
    }

    static DynamicObject build(CasPayBillDataVO head, List<? extends BillDataDetailVO<?>> rows) {
        return BUILDER.build(head, rows, BaseDataTestProvider.getSupplier(), bill -> {
            bill.set("payeetype", "bd_supplier");
            bill.set("payee", bill.getDynamicObject("asstact").getLong("id"));
        });
    }

    public static DynamicObject[] loadData(Long[] ids) {
        return TestBillBuilder.load(ENTITY, ids);
    }
}
