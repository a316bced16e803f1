// Stand-in for the sibling AR/AP library's test framework: a price × quantity line of a test bill.
package kd.fi.arapcommon.unittest.framework.entity;

import java.math.BigDecimal;

public class FinApBillDataDetailVO extends BillDataDetailVO<FinApBillDataDetailVO> {

    public static FinApBillDataDetailVO New() {
        return new FinApBillDataDetailVO();
    }

    public FinApBillDataDetailVO setPrice(BigDecimal price) {
        return setPriceValue(price);
    }

    public FinApBillDataDetailVO setQuantity(BigDecimal quantity) {
        return setQuantityValue(quantity);
    }
}
