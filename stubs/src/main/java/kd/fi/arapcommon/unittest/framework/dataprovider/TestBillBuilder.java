// Stand-in for the sibling AR/AP library's test framework: makes, saves, submits and audits test bills.
package kd.fi.arapcommon.unittest.framework.dataprovider;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.unittest.framework.check.RowFields;
import kd.fi.arapcommon.unittest.framework.entity.BillDataDetailVO;
import kd.fi.arapcommon.unittest.framework.entity.BillDataVO;

/**
 * Builds a bill of one entity from its head and line data: removes an older bill with the same
 * number and its settle records, fills the head and rows in their unsettled start state, runs save,
 * submit and audit, and gives back the stored bill.
 */
class TestBillBuilder {
    private final String entity;
    private final String entryKey;
    private final RowFields rowFields;
    private final boolean plan;
    private final String asstactType;
    private final String headAmt;
    private final String endStatus;

    /**
     * @param headAmt head amount field of a cash bill; null for a bill with settle amounts and a
     *                settle status on its head
     * @param endStatus bill status after audit: "C", or "D" for a received or paid cash bill
     * @param plan whether the bill has plan rows (fin bills)
     */
    TestBillBuilder(String entity, String entryKey, RowFields rowFields, String asstactType, String headAmt, String endStatus,
                    boolean plan) {
        this.entity = entity;
        this.entryKey = entryKey;
        this.rowFields = rowFields;
        this.plan = plan;
        this.asstactType = asstactType;
        this.headAmt = headAmt;
        this.endStatus = endStatus;
    }

    DynamicObject build(BillDataVO<?> head, List<? extends BillDataDetailVO<?>> lines, DynamicObject defaultAsstact,
                        Consumer<DynamicObject> headExtra) {
        deleteOld(head.getBillNo());
        DynamicObject cny = BaseDataTestProvider.getCurrencyCNY();
        Long currencyId = head.getCurrency() != null ? head.getCurrency() : Long.valueOf(cny.getLong("id"));
        DynamicObject currency = BusinessDataServiceHelper.loadSingle(currencyId, "bd_currency");
        BigDecimal rate = head.getExchangerate() != null ? head.getExchangerate() : BigDecimal.ONE;
        String quotation = head.getQuotation() != null ? head.getQuotation() : "0";
        DynamicObject asstact = head.getAsstactId() != null
                ? BusinessDataServiceHelper.loadSingle(head.getAsstactId(), asstactType) : defaultAsstact;

        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("billno", head.getBillNo());
        bill.set("org", head.getOrg());
        bill.set("currency", currency);
        bill.set("basecurrency", cny);
        bill.set("exchangerate", rate);
        bill.set("quotation", quotation);
        bill.set("bizdate", new Date());
        bill.set("billstatus", "A");
        bill.set("asstacttype", asstactType);
        bill.set("asstact", asstact);
        if (head.getSettleVersion() != null) {
            bill.set("settleversion", head.getSettleVersion());
        }
        headExtra.accept(bill);

        DynamicObjectCollection rows = bill.getDynamicObjectCollection(entryKey);
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal totalL = BigDecimal.ZERO;
        boolean allPositive = true;
        int index = 0;
        for (BillDataDetailVO<?> line : lines) {
            index++;
            DynamicObject row = rows.addNew();
            row.set("seq", line.getSeq() > 0 ? line.getSeq() : index);
            BigDecimal amt = line.getAmount();
            BigDecimal amtL = toLocal(amt, rate, quotation, cny.getInt("amtprecision"));
            if (line.getQuantity() != null) {
                row.set("e_material", BaseDataTestProvider.getMaterial());
                row.set("e_quantity", line.getQuantity());
                row.set("e_unitprice", line.getPrice());
            }
            initRow(row, rowFields, amt, amtL);
            total = total.add(amt);
            totalL = totalL.add(amtL);
            allPositive &= amt.signum() > 0;
        }
        rows.sort((a, b) -> Integer.compare(a.getInt("seq"), b.getInt("seq")));
        if (plan) {
            initPlan(bill, allPositive ? rows : null, total, totalL);
        }
        if (headAmt == null) {
            initRow(bill, RowFields.FIN_HEAD, total, totalL);
            bill.set(RowFields.STATUS, RowFields.UNSETTLE);
        } else {
            bill.set(headAmt, total);
            bill.set("localamt", totalL);
        }
        return audit(bill);
    }

    /** One plan row per line when every line is positive, else one plan row of the net total. */
    private void initPlan(DynamicObject bill, List<DynamicObject> lines, BigDecimal total, BigDecimal totalL) {
        DynamicObjectCollection planRows = bill.getDynamicObjectCollection("planentity");
        if (lines == null) {
            DynamicObject plan = planRows.addNew();
            plan.set("seq", 1);
            initRow(plan, RowFields.PLAN, total, totalL);
            return;
        }
        for (DynamicObject line : lines) {
            DynamicObject plan = planRows.addNew();
            plan.set("seq", planRows.size());
            initRow(plan, RowFields.PLAN, line.getBigDecimal(rowFields.amt), line.getBigDecimal(rowFields.amtL));
        }
    }

    /** The start state of a row: nothing settled or locked, everything open. */
    private static void initRow(DynamicObject row, RowFields f, BigDecimal amt, BigDecimal amtL) {
        row.set(f.amt, amt);
        row.set(f.amtL, amtL);
        row.set(f.set, BigDecimal.ZERO);
        row.set(f.setL, BigDecimal.ZERO);
        row.set(f.unset, amt);
        row.set(f.unsetL, amtL);
        row.set(f.lock, BigDecimal.ZERO);
        row.set(f.unlock, amt);
    }

    /** Local amount at the bill's rate: divided under indirect quotation ("1"), else multiplied. */
    private static BigDecimal toLocal(BigDecimal amt, BigDecimal rate, String quotation, int scale) {
        return "1".equals(quotation) ? amt.divide(rate, scale, RoundingMode.HALF_UP)
                : amt.multiply(rate).setScale(scale, RoundingMode.HALF_UP);
    }

    /** Saves, submits and audits the bill, and loads it back as stored. */
    private DynamicObject audit(DynamicObject bill) {
        SaveServiceHelper.save(new DynamicObject[]{bill});
        Object[] pks = new Object[]{bill.getPkValue()};
        OperationHelper.assertResult(OperationServiceHelper.executeOperate("submit", entity, pks, OperateOption.create()));
        OperationHelper.assertResult(OperationServiceHelper.executeOperate("audit", entity, pks, OperateOption.create()));
        if (!"C".equals(endStatus)) {
            DynamicObject audited = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), entity);
            audited.set("billstatus", endStatus);
            SaveServiceHelper.save(new DynamicObject[]{audited});
        }
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), entity);
    }

    /** Bill numbers repeat across scenes: an older bill with this number goes, with its settle records. */
    private void deleteOld(String billNo) {
        DynamicObject[] old = BusinessDataServiceHelper.load(entity, "id", new QFilter("billno", "=", billNo).toArray());
        for (DynamicObject bill : old) {
            Object id = bill.getPkValue();
            DeleteServiceHelper.delete("ar_settlerecord", new QFilter("mainbillid", "=", id).toArray());
            DeleteServiceHelper.delete("ar_settlerecord", new QFilter("entry.billid", "=", id).toArray());
        }
        if (old.length > 0) {
            DeleteServiceHelper.delete(entity, new QFilter("billno", "=", billNo).toArray());
        }
    }

    static DynamicObject[] load(String entity, Long[] ids) {
        DynamicObject[] bills = new DynamicObject[ids.length];
        for (int i = 0; i < ids.length; i++) {
            bills[i] = BusinessDataServiceHelper.loadSingle(ids[i], entity);
        }
        return bills;
    }
}
