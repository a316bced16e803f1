// Stand-in for the sibling AR/AP library's test framework: head data of a test bill.
package kd.fi.arapcommon.unittest.framework.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class FinApBillDataVO extends BillDataVO<FinApBillDataVO> {

    public static FinApBillDataVO New() {
        return new FinApBillDataVO();
    }

    public FinApBillDataVO setSupplier(DynamicObject supplier) {
        return setCounterparty(supplier);
    }
}
