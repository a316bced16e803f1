// Stand-in for the sibling AR/AP library: the AR/AP journals of receipts, payments and business bills.
package kd.fi.arapcommon.journal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * One journal per source bill (ar_journal for the receivable side, ap_journal for the payable
 * side), carrying the bill's counterparty, currency, date and the total of its entry amounts.
 */
public class JournalService {

    /**
     * Source entity to: journal entity, journal amount, journal local amount, entry amount, entry
     * local amount, counterparty type field, counterparty field.
     */
    private static final Map<String, String[]> LAYOUTS = new HashMap<>(8);

    static {
        LAYOUTS.put("cas_recbill", new String[]{"ar_journal", "receivedamt", "localreceivedamt", "e_receivableamt", "e_receivablelocamt", "payertype", "payer"});
        LAYOUTS.put("cas_paybill", new String[]{"ap_journal", "prepaidamt", "localprepaidamt", "e_payableamt", "e_payablelocamt", "payeetype", "payee"});
        LAYOUTS.put("ar_busbill", new String[]{"ar_journal", "busamt", "localbusamt", "e_pricetaxtotal", "e_pricetaxtotalloc", "asstacttype", "asstact"});
        LAYOUTS.put("ap_busbill", new String[]{"ap_journal", "busamt", "localbusamt", "e_pricetaxtotal", "e_pricetaxtotalloc", "asstacttype", "asstact"});
    }

    /** Replaces the journals of the bills with new ones built from their current data. */
    public void pushAndSaveJournals(DynamicObject[] bills) {
        List<DynamicObject> journals = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            String sourceEntity = bill.getDataEntityType().getName();
            String[] layout = LAYOUTS.get(sourceEntity);
            deleteJournals(sourceEntity, new Long[]{bill.getLong("id")});
            BigDecimal amt = BigDecimal.ZERO;
            BigDecimal localAmt = BigDecimal.ZERO;
            for (DynamicObject row : bill.getDynamicObjectCollection("entry")) {
                amt = amt.add(row.getBigDecimal(layout[3]));
                localAmt = localAmt.add(row.getBigDecimal(layout[4]));
            }
            DynamicObject journal = BusinessDataServiceHelper.newDynamicObject(layout[0]);
            journal.set("sourcebilltype", sourceEntity);
            journal.set("sourcebillid", bill.getLong("id"));
            journal.set("sourcebillno", bill.getString("billno"));
            journal.set("biztype", bill.getBoolean("isadjust") ? "BusAdjust" : sourceEntity);
            journal.set("bizdate", bill.getDate("bizdate"));
            journal.set("org", bill.get("org"));
            journal.set("currency", bill.get("currency"));
            journal.set("asstacttype", bill.get(layout[5]));
            journal.set("asstact", bill.get(layout[6]));
            journal.set(layout[1], amt);
            journal.set(layout[2], localAmt);
            journals.add(journal);
        }
        SaveServiceHelper.save(journals.toArray(new DynamicObject[0]));
    }

    /** Deletes the journals built from the given source bills. */
    public void deleteJournals(String sourceEntity, Long[] sourceBillIds) {
        QFilter filter = new QFilter("sourcebilltype", "=", sourceEntity);
        filter.and(new QFilter("sourcebillid", "in", sourceBillIds));
        DeleteServiceHelper.delete(LAYOUTS.get(sourceEntity)[0], filter.toArray());
    }
}
