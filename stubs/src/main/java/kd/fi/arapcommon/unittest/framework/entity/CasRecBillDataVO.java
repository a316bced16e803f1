// Stand-in for the sibling AR/AP library's test framework: head data of a test bill.
package kd.fi.arapcommon.unittest.framework.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class CasRecBillDataVO extends BillDataVO<CasRecBillDataVO> {

    public static CasRecBillDataVO New() {
        return new CasRecBillDataVO();
    }

    public CasRecBillDataVO setAsstact(DynamicObject asstact) {
        return setCounterparty(asstact);
    }
}
