// Stand-in for the sibling AR/AP library's test framework: a price-tax total line of a test bill.
package kd.fi.arapcommon.unittest.framework.entity;

import java.math.BigDecimal;

public class ReceivedBillDataDetailVO extends BillDataDetailVO<ReceivedBillDataDetailVO> {

    public static ReceivedBillDataDetailVO New() {
        return new ReceivedBillDataDetailVO();
    }

    public ReceivedBillDataDetailVO setPriceTaxTotal(BigDecimal priceTaxTotal) {
        return setPriceTaxTotalValue(priceTaxTotal);
    }
}
