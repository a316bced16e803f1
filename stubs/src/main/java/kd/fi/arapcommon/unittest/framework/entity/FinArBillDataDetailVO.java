// Stand-in for the sibling AR/AP library's test framework: a price × quantity line of a test bill.
package kd.fi.arapcommon.unittest.framework.entity;

import java.math.BigDecimal;

public class FinArBillDataDetailVO extends BillDataDetailVO<FinArBillDataDetailVO> {

    public static FinArBillDataDetailVO New() {
        return new FinArBillDataDetailVO();
    }

    public FinArBillDataDetailVO setPrice(BigDecimal price) {
        return setPriceValue(price);
    }

    public FinArBillDataDetailVO setQuantity(BigDecimal quantity) {
        return setQuantityValue(quantity);
    }
}
