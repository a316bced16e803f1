// Stand-in for the sibling AR/AP library's test framework: a price-tax total line of a test bill.
package kd.fi.arapcommon.unittest.framework.entity;

import java.math.BigDecimal;

public class CasPayBillDataDetailVO extends BillDataDetailVO<CasPayBillDataDetailVO> {

    public static CasPayBillDataDetailVO New() {
        return new CasPayBillDataDetailVO();
    }

    public CasPayBillDataDetailVO setPriceTaxTotal(BigDecimal priceTaxTotal) {
        return setPriceTaxTotalValue(priceTaxTotal);
    }
}
