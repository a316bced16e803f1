// Stand-in for the sibling AR/AP library's test framework: a price-tax total line of a test bill.
package kd.fi.arapcommon.unittest.framework.entity;

import java.math.BigDecimal;

public class PaidBillDataDetailVO extends BillDataDetailVO<PaidBillDataDetailVO> {

    public static PaidBillDataDetailVO New() {
        return new PaidBillDataDetailVO();
    }

    public PaidBillDataDetailVO setPriceTaxTotal(BigDecimal priceTaxTotal) {
        return setPriceTaxTotalValue(priceTaxTotal);
    }
}
