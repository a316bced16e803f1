// Stand-in for the sibling AR/AP library's test framework: advance payments, made as paid cash payments.
package kd.fi.arapcommon.unittest.framework.dataprovider;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.unittest.framework.entity.CasPayBillDataVO;
import kd.fi.arapcommon.unittest.framework.entity.PaidBillDataDetailVO;

public class PaidBillTestDataProvider {

    public static DynamicObject buildByEntryPriceTaxTotal(String billNo, DynamicObject org, List<PaidBillDataDetailVO> rows) {
        return CasPayBillTestDataProvider.build(CasPayBillDataVO.New().setBillNo(billNo).setOrg(org), rows);
    }

    public static DynamicObject[] loadData(Long[] ids) {
        return TestBillBuilder.load(CasPayBillTestDataProvider.ENTITY, ids);
    }
}
