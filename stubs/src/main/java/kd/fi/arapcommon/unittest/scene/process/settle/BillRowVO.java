// Stand-in for the sibling AR/AP library's test framework: a whole bill and the amount to settle on it.
package kd.fi.arapcommon.unittest.scene.process.settle;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class BillRowVO {
    private final DynamicObject bill;
    private final BigDecimal amount;

    public BillRowVO(DynamicObject bill, BigDecimal amount) {
        this.bill = bill;
        this.amount = amount;
    }

    public DynamicObject getBill() {
        return bill;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
