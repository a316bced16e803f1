// Stand-in for the sibling AR/AP library's test framework: a price-tax total line of a test bill.
package kd.fi.arapcommon.unittest.framework.entity;

import java.math.BigDecimal;

public class CasRecBillDataDetailVO extends BillDataDetailVO<CasRecBillDataDetailVO> {

    public static CasRecBillDataDetailVO New() {
        return new CasRecBillDataDetailVO();
    }

    public CasRecBillDataDetailVO setPriceTaxTotal(BigDecimal priceTaxTotal) {
        return setPriceTaxTotalValue(priceTaxTotal);
    }
}
