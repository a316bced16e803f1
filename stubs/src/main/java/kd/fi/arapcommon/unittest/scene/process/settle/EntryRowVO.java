// Stand-in for the sibling AR/AP library's test framework: a bill row and the amount to settle on it.
package kd.fi.arapcommon.unittest.scene.process.settle;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryRowVO extends BillRowVO {
    private final DynamicObject billRow;

    public EntryRowVO(DynamicObject bill, DynamicObject billRow, BigDecimal amount) {
        super(bill, amount);
        this.billRow = billRow;
    }

    public DynamicObject getBillRow() {
        return billRow;
    }
}
