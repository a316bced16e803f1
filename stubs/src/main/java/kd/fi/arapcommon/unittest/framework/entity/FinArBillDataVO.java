// Stand-in for the sibling AR/AP library's test framework: head data of a test bill.
package kd.fi.arapcommon.unittest.framework.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class FinArBillDataVO extends BillDataVO<FinArBillDataVO> {

    public static FinArBillDataVO New() {
        return new FinArBillDataVO();
    }

    public FinArBillDataVO setCustomer(DynamicObject customer) {
        return setCounterparty(customer);
    }
}
