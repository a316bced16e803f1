// Stand-in for the sibling AR/AP library's test framework: advance receipts, made as received cash receipts.
package kd.fi.arapcommon.unittest.framework.dataprovider;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.unittest.framework.entity.CasRecBillDataVO;
import kd.fi.arapcommon.unittest.framework.entity.ReceivedBillDataDetailVO;

/**
 * An advance receipt is a cash receipt taken before any receivable exists: the same bill here.
 */
public class ReceivedBillTestDataProvider {

    public static DynamicObject buildByEntryPriceTaxTotal(String billNo, DynamicObject org, List<ReceivedBillDataDetailVO> rows) {
        return CasRecBillTestDataProvider.build(CasRecBillDataVO.New().setBillNo(billNo).setOrg(org), rows);
    }

    public static DynamicObject[] loadData(Long[] ids) {
        return TestBillBuilder.load(CasRecBillTestDataProvider.ENTITY, ids);
    }
}
