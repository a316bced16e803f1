/*
 * Recomputes the received amounts of receivable journals and the prepaid amounts of payable
 * journals from the entry rows of the collection or payment bills they came from, then rebuilds
 * the matching balance records from those journal sums. The entry point first asks ArApHelper
 * whether both ledgers are uninitialised and, if so, returns success without touching data.
 * Otherwise it runs the journal step and then the balance step for AR, followed by the same pair
 * for AP. Journals are linked to their source bills by sourcebillid through toMap. Balances are
 * matched to journals by org, asstact, currency and a bizdate window taken from each balance's
 * start and stop dates, and every amount is summed by getAmount.
 */
package kd.fi.ar.mservice.upgrade;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.util.EmptyUtils;

public class ArApJournalUpgradePlugin implements IUpgradeService {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // When both checks report the ledgers as not initialised, a success result carrying only
        // an info message is returned at once, and no journal or balance is read or saved.
        if (ArApHelper.queryArIsNotInit() && ArApHelper.queryApIsNotInit()) {
            Map<String, Object> resultMap = new HashMap<>(4);
            resultMap.put("info", "is not need Upgrade");
            resultMap.put("success", Boolean.TRUE);
            return new UpgradeResult(resultMap);
        }
        // The result starts out successful and becomes a failure only in the catch below.
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        // Journals are updated before balances because each balance is summed from the journal
        // amounts saved in the step before it. AR runs in full before AP, and all four steps share
        // one try, so a failure in an earlier step also skips the later ones and fails the result.
        try {
            updateArJournal();
            updateArBalance();

            updateApJournal();
            updateApBalance();

        } catch (Exception e) {
            // The same stack trace text goes into both the error info and the log of the result.
            String traceMessage = ArApHelper.getStackTraceMessage(e);
            result.setSuccess(false);
            result.setErrorInfo(traceMessage);
            result.setLog(traceMessage);
        }
        return result;
    }

    /**
     * 更新应付余额数据
     */
    private void updateApBalance() {
        // These journal amounts are the ones updateApJournal saved just before, so this read sees
        // the recomputed prepaid values.
        DynamicObject[] apJournals = BusinessDataServiceHelper.load("ap_journal",
                "id,sourcebillid,prepaidamt,localprepaidamt,org,asstact,bizdate,asstacttype,currency",
                new QFilter[]{new QFilter("sourcebilltype", "=", "cas_paybill")});
        // Journals lacking org, asstact, bizdate or currency are dropped here because the matching
        // lambdas below dereference each of them.
        List<DynamicObject> apJournalListNotNull = Arrays.asList(apJournals).stream().filter(e -> e.get("org") != null && e.get("asstact") != null && e.get("bizdate") != null && e.get("currency") != null)
                .collect(Collectors.toList());

        // Every balance record is loaded without a filter; records lacking org, asstact, stopdate
        // or currency never enter the loop and are never saved.
        DynamicObject[] apBalances = BusinessDataServiceHelper.load("ap_newbalance",
                "id,periodprepaidamt,localperiodprepaidamt,prepaidamt,localprepaidamt,prepaidbalance,localprepaidbalance,org,asstact,startdate,stopdate,asstacttype,currency", null);
        List<DynamicObject> apBalanceListNotNull = Arrays.asList(apBalances).stream().filter(e -> e.get("org") != null && e.get("asstact") != null && e.get("stopdate") != null && e.get("currency") != null)
                .collect(Collectors.toList());

        List<DynamicObject> toSaveBalances = new ArrayList<>(apBalances.length);
        for (DynamicObject apBalance : apBalanceListNotNull) {
            DynamicObject org = apBalance.getDynamicObject("org");
            DynamicObject asstact = apBalance.getDynamicObject("asstact");
            Date startdate = apBalance.getDate("startdate");
            Date stopdate = apBalance.getDate("stopdate");
            DynamicObject currency = apBalance.getDynamicObject("currency");
            // A balance without a start date is handled as a first period: it takes all matching
            // journals dated before its stop date, its period amounts are zero, and its balance
            // equals the journal sum.
            if (EmptyUtils.isEmpty(startdate)) {
                List<DynamicObject> apJournalList = apJournalListNotNull.stream().filter(e -> org.getPkValue().equals(e.getDynamicObject("org").getPkValue())
                        && asstact.getPkValue().equals(e.getDynamicObject("asstact").getPkValue())
                        && e.getDate("bizdate").compareTo(stopdate) < 0
                        && currency.getPkValue().equals(e.getDynamicObject("currency").getPkValue())).collect(Collectors.toList());
                BigDecimal prepaidamt = getAmount(apJournalList, "prepaidamt");
                BigDecimal localprepaidamt = getAmount(apJournalList, "localprepaidamt");
                // A record is rewritten only when a recomputed sum differs from the stored one in
                // absolute value. For example, stored 100 against a sum of -100 counts as equal
                // and the record is skipped, while stored 100 against a sum of 120 sets prepaidamt
                // and prepaidbalance to 120.
                if (!(prepaidamt.abs().compareTo(apBalance.getBigDecimal("prepaidamt").abs()) == 0 && localprepaidamt.abs().compareTo(apBalance.getBigDecimal("localprepaidamt").abs()) == 0)) {
                    apBalance.set("periodprepaidamt", BigDecimal.ZERO);
                    apBalance.set("localperiodprepaidamt", BigDecimal.ZERO);
                    apBalance.set("prepaidamt", prepaidamt);
                    apBalance.set("localprepaidamt", localprepaidamt);
                    apBalance.set("prepaidbalance", prepaidamt);
                    apBalance.set("localprepaidbalance", localprepaidamt);
                } else {
                    continue;
                }
            } else {
                // For a dated balance the window is from the start date inclusive to the stop date
                // exclusive, so a journal dated exactly on the stop date is not counted here.
                List<DynamicObject> apJournalList = apJournalListNotNull.stream().filter(e -> org.getPkValue().equals(e.getDynamicObject("org").getPkValue())
                        && asstact.getPkValue().equals(e.getDynamicObject("asstact").getPkValue())
                        && e.getDate("bizdate").compareTo(stopdate) < 0
                        && e.getDate("bizDate").compareTo(startdate) >= 0
                        && currency.getPkValue().equals(e.getDynamicObject("currency").getPkValue())).collect(Collectors.toList());

                // The previous period is searched among balances of the same org and asstact that
                // have an earlier stop date; sorting by stop date in descending order and taking
                // the first gives the latest of them.
                Stream<DynamicObject> stream = apBalanceListNotNull.stream().filter(e -> org.getPkValue().equals(e.getDynamicObject("org").getPkValue())
                        && asstact.getPkValue().equals(e.getDynamicObject("asstact").getPkValue())
                        && e.getDate("stopdate").compareTo(stopdate) < 0);
                DynamicObject beforeBalance = null;
                Optional<DynamicObject> beforeOne = stream.sorted((o1, o2) -> {
                    Date o1Date = o1.getDate("stopdate");
                    Date o2Date = o2.getDate("stopdate");
                    return o2Date.compareTo(o1Date);
                }).findFirst();
                if (beforeOne.isPresent()) {
                    beforeBalance = beforeOne.get();
                }
                if (beforeBalance != null) {
                    // beforeBalance is the same in-memory object held in apBalanceListNotNull. If
                    // the loop has already rewritten it, its new prepaidbalance is used here;
                    // otherwise its stored value is used.
                    BigDecimal prepaidbalance = beforeBalance.getBigDecimal("prepaidbalance");
                    BigDecimal localprepaidbalance = beforeBalance.getBigDecimal("localprepaidbalance");
                    BigDecimal prepaidamt = getAmount(apJournalList, "prepaidamt");
                    BigDecimal localprepaidamt = getAmount(apJournalList, "localprepaidamt");
                    if (!(prepaidamt.abs().compareTo(apBalance.getBigDecimal("prepaidamt").abs()) == 0
                            && localprepaidamt.abs().compareTo(apBalance.getBigDecimal("localprepaidamt").abs()) == 0)) {
                        // The previous balance becomes the opening amount and is added to this
                        // period's sum; for example, an opening of 50 with journals of 30 gives
                        // prepaidamt 30 and prepaidbalance 80.
                        apBalance.set("periodprepaidamt", prepaidbalance);
                        apBalance.set("localperiodprepaidamt", localprepaidbalance);
                        apBalance.set("prepaidamt", prepaidamt);
                        apBalance.set("localprepaidamt", localprepaidamt);
                        apBalance.set("prepaidbalance", prepaidamt.add(prepaidbalance));
                        apBalance.set("localprepaidbalance", localprepaidamt.add(localprepaidbalance));
                    } else {
                        continue;
                    }
                } else {
                    // With no earlier balance, a dated balance is treated like a first period with
                    // a zero opening amount, but it still uses only its own date window.
                    BigDecimal prepaidamt = getAmount(apJournalList, "prepaidamt");
                    BigDecimal localprepaidamt = getAmount(apJournalList, "localprepaidamt");
                    if (!(prepaidamt.abs().compareTo(apBalance.getBigDecimal("prepaidamt").abs()) == 0 && localprepaidamt.abs().compareTo(apBalance.getBigDecimal("localprepaidamt").abs()) == 0)) {
                        apBalance.set("periodprepaidamt", BigDecimal.ZERO);
                        apBalance.set("localperiodprepaidamt", BigDecimal.ZERO);
                        apBalance.set("prepaidamt", prepaidamt);
                        apBalance.set("localprepaidamt", localprepaidamt);
                        apBalance.set("prepaidbalance", prepaidamt);
                        apBalance.set("localprepaidbalance", localprepaidamt);
                    } else {
                        continue;
                    }
                }
            }
            toSaveBalances.add(apBalance);
        }
        // All changed balances are saved in one call, and nothing is saved when every stored
        // amount already matches.
        if (EmptyUtils.isNotEmpty(toSaveBalances)) {
            SaveServiceHelper.save(toSaveBalances.toArray(new DynamicObject[0]));
        }
    }

    /**
     * This is the AR counterpart of updateApBalance over ar_journal and ar_balance, using the
     * receivedamt fields. It follows the same rules: first-period balances take all journals
     * before the stop date, dated balances take their window plus the previous balance's
     * receivedbalance as opening amount, and only balances whose sums differ in absolute value are
     * saved.
     */
    private void updateArBalance() {
        DynamicObject[] arJournals = BusinessDataServiceHelper.load("ar_journal", "id,sourcebillid,receivedamt,localreceivedamt,org,asstact,bizdate,asstacttype,currency",
                new QFilter[]{new QFilter("sourcebilltype", "=", "cas_recbill")});
        List<DynamicObject> arJournalListNotNull = Arrays.asList(arJournals).stream().filter(e -> e.get("org") != null && e.get("asstact") != null && e.get("bizdate") != null && e.get("currency") != null)
                .collect(Collectors.toList());

        DynamicObject[] arBalances = BusinessDataServiceHelper.load("ar_balance",
                "id,periodreceivedamt,receivedamt,receivedbalance,localperiodreceivedamt,localreceivedamt,localreceivedbalance,org,asstact,startdate,stopdate,asstacttype,currency", null);
        List<DynamicObject> arBalanceListNotNull = Arrays.asList(arBalances).stream().filter(e -> e.get("org") != null && e.get("asstact") != null && e.get("stopdate") != null && e.get("currency") != null)
                .collect(Collectors.toList());

        List<DynamicObject> toSaveBalances = new ArrayList<>(arBalances.length);
        for (DynamicObject arBalance : arBalanceListNotNull) {
            DynamicObject org = arBalance.getDynamicObject("org");
            DynamicObject asstact = arBalance.getDynamicObject("asstact");
            Date startdate = arBalance.getDate("startdate");
            Date stopdate = arBalance.getDate("stopdate");
            DynamicObject currency = arBalance.getDynamicObject("currency");
            // A missing start date again marks a first period, whose opening amount is zero.
            if (EmptyUtils.isEmpty(startdate)) {
                List<DynamicObject> arJournalList = arJournalListNotNull.stream().filter(e -> org.getPkValue().equals(e.getDynamicObject("org").getPkValue())
                        && asstact.getPkValue().equals(e.getDynamicObject("asstact").getPkValue())
                        && e.getDate("bizdate").compareTo(stopdate) < 0
                        && currency.getPkValue().equals(e.getDynamicObject("currency").getPkValue())).collect(Collectors.toList());
                BigDecimal receivedamt = getAmount(arJournalList, "receivedamt");
                BigDecimal localreceivedamt = getAmount(arJournalList, "localreceivedamt");
                if (!(receivedamt.abs().compareTo(arBalance.getBigDecimal("receivedamt").abs()) == 0 && localreceivedamt.abs().compareTo(arBalance.getBigDecimal("localreceivedamt").abs()) == 0)) {
                    arBalance.set("periodreceivedamt", BigDecimal.ZERO);
                    arBalance.set("localperiodreceivedamt", BigDecimal.ZERO);
                    arBalance.set("receivedamt", receivedamt);
                    arBalance.set("localreceivedamt", localreceivedamt);
                    arBalance.set("receivedbalance", receivedamt);
                    arBalance.set("localreceivedbalance", localreceivedamt);
                } else {
                    continue;
                }
            } else {
                List<DynamicObject> arJournalList = arJournalListNotNull.stream().filter(e -> org.getPkValue().equals(e.getDynamicObject("org").getPkValue())
                        && asstact.getPkValue().equals(e.getDynamicObject("asstact").getPkValue())
                        && e.getDate("bizdate").compareTo(stopdate) < 0
                        && e.getDate("bizDate").compareTo(startdate) >= 0
                        && currency.getPkValue().equals(e.getDynamicObject("currency").getPkValue())).collect(Collectors.toList());
                Stream<DynamicObject> stream = arBalanceListNotNull.stream().filter(e -> org.getPkValue().equals(e.getDynamicObject("org").getPkValue())
                        && asstact.getPkValue().equals(e.getDynamicObject("asstact").getPkValue())
                        && e.getDate("stopdate").compareTo(stopdate) < 0);
                DynamicObject beforeBalance = null;
                Optional<DynamicObject> beforeOne = stream.sorted((o1, o2) -> {
                    Date o1Date = o1.getDate("stopdate");
                    Date o2Date = o2.getDate("stopdate");
                    return o2Date.compareTo(o1Date);
                }).findFirst();
                if (beforeOne.isPresent()) {
                    beforeBalance = beforeOne.get();
                }
                // The earlier ar_balance may already have been updated earlier in this loop,
                // because the list holds the same objects that are being modified.
                if (beforeBalance != null) {
                    BigDecimal receivedbalance = beforeBalance.getBigDecimal("receivedbalance");
                    BigDecimal localreceivedbalance = beforeBalance.getBigDecimal("localreceivedbalance");
                    BigDecimal receivedamt = getAmount(arJournalList, "receivedamt");
                    BigDecimal localreceivedamt = getAmount(arJournalList, "localreceivedamt");
                    if (!(receivedamt.abs().compareTo(arBalance.getBigDecimal("receivedamt").abs()) == 0
                            && localreceivedamt.abs().compareTo(arBalance.getBigDecimal("localreceivedamt").abs()) == 0)) {
                        arBalance.set("periodreceivedamt", receivedbalance);
                        arBalance.set("localperiodreceivedamt", localreceivedbalance);
                        arBalance.set("receivedamt", receivedamt);
                        arBalance.set("localreceivedamt", localreceivedamt);
                        arBalance.set("receivedbalance", receivedamt.add(receivedbalance));
                        arBalance.set("localreceivedbalance", localreceivedamt.add(localreceivedbalance));
                    } else {
                        continue;
                    }

                } else {
                    BigDecimal receivedamt = getAmount(arJournalList, "receivedamt");
                    BigDecimal localreceivedamt = getAmount(arJournalList, "localreceivedamt");
                    if (!(receivedamt.abs().compareTo(arBalance.getBigDecimal("receivedamt").abs()) == 0 && localreceivedamt.abs().compareTo(arBalance.getBigDecimal("localreceivedamt").abs()) == 0)) {
                        arBalance.set("periodreceivedamt", BigDecimal.ZERO);
                        arBalance.set("localperiodreceivedamt", BigDecimal.ZERO);
                        arBalance.set("receivedamt", receivedamt);
                        arBalance.set("localreceivedamt", localreceivedamt);
                        arBalance.set("receivedbalance", receivedamt);
                        arBalance.set("localreceivedbalance", localreceivedamt);
                    } else {
                        continue;
                    }
                }
            }
            toSaveBalances.add(arBalance);
        }
        if (EmptyUtils.isNotEmpty(toSaveBalances)) {
            SaveServiceHelper.save(toSaveBalances.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Sets each pay-bill journal's prepaidamt and localprepaidamt to the totals of e_payableamt
     * and e_payablelocamt over the entry rows of its source pay bill, then saves the journals it
     * changed.
     */
    private void updateApJournal() {
        DynamicObject[] apJournals = BusinessDataServiceHelper.load("ap_journal", "id,sourcebillid,prepaidamt,localprepaidamt",
                new QFilter[]{new QFilter("sourcebilltype", "=", "cas_paybill")});
        // Journals are keyed by sourcebillid (isPk false) so that each loaded pay bill can find
        // its journal through its own primary key.
        Map<Object, DynamicObject> apJournalsMap = toMap(apJournals, false);
        Map<Object, DynamicObject> toSaveApJournalsMap = new HashMap<>(apJournals.length);

        // The source bill ids are collected into a set so that each pay bill appears once in the
        // in filter.
        Set<Long> payBillIds = new HashSet<>(apJournals.length);
        for (DynamicObject apJournal : apJournals) {
            payBillIds.add(apJournal.getLong("sourcebillid"));
        }

        DynamicObject[] payBills = BusinessDataServiceHelper.load("cas_paybill", "id,entry.e_payableamt,entry.e_payablelocamt",
                new QFilter[]{new QFilter("id", "in", payBillIds)});

        for (DynamicObject payBill : payBills) {
            DynamicObjectCollection entry = payBill.getDynamicObjectCollection("entry");
            // A pay bill without entry rows leaves its journal unchanged and unsaved.
            if (EmptyUtils.isNotEmpty(entry)) {
                BigDecimal payableAmt = BigDecimal.ZERO;
                BigDecimal payableLocAmt = BigDecimal.ZERO;
                // For example, rows of 40 and 60 give a prepaidamt of 100, which replaces whatever
                // the journal held.
                for (DynamicObject row : entry) {
                    payableAmt = payableAmt.add(row.getBigDecimal("e_payableamt"));
                    payableLocAmt = payableLocAmt.add(row.getBigDecimal("e_payablelocamt"));
                }
                DynamicObject apJournal = apJournalsMap.get(payBill.getPkValue());
                apJournal.set("prepaidamt", payableAmt);
                apJournal.set("localprepaidamt", payableLocAmt);
                // Keying the save map by journal primary key keeps each journal in the batch only
                // once.
                toSaveApJournalsMap.put(apJournal.getPkValue(), apJournal);
            }
        }
        if (EmptyUtils.isNotEmpty(toSaveApJournalsMap)) {
            SaveServiceHelper.save(toSaveApJournalsMap.values().toArray(new DynamicObject[0]));
        }
    }

    /**
     * This is the AR counterpart of updateApJournal. It sets receivedamt and localreceivedamt on
     * each rec-bill journal from the e_receivableamt and e_receivablelocamt totals of its source
     * bill's entry rows.
     */
    private void updateArJournal() {
        DynamicObject[] arJournals = BusinessDataServiceHelper.load("ar_journal", "id,sourcebillid,receivedamt,localreceivedamt",
                new QFilter[]{new QFilter("sourcebilltype", "=", "cas_recbill")});
        Map<Object, DynamicObject> arJournalsMap = toMap(arJournals, false);
        Map<Object, DynamicObject> toSaveArJournalsMap = new HashMap<>(arJournals.length);

        Set<Long> recBillIds = new HashSet<>(arJournals.length);
        for (DynamicObject arJournal : arJournals) {
            recBillIds.add(arJournal.getLong("sourcebillid"));
        }

        DynamicObject[] recBills = BusinessDataServiceHelper.load("cas_recbill", "id,entry.e_receivableamt,entry.e_receivablelocamt",
                new QFilter[]{new QFilter("id", "in", recBillIds)});

        for (DynamicObject recBill : recBills) {
            DynamicObjectCollection entry = recBill.getDynamicObjectCollection("entry");
            if (EmptyUtils.isNotEmpty(entry)) {
                BigDecimal receivableAmt = BigDecimal.ZERO;
                BigDecimal receivableLocAmt = BigDecimal.ZERO;
                for (DynamicObject row : entry) {
                    receivableAmt = receivableAmt.add(row.getBigDecimal("e_receivableamt"));
                    receivableLocAmt = receivableLocAmt.add(row.getBigDecimal("e_receivablelocamt"));
                }
                // The lookup relies on the map being keyed by sourcebillid, which holds the
                // receipt bill's primary key.
                DynamicObject arJournal = arJournalsMap.get(recBill.getPkValue());
                arJournal.set("receivedamt", receivableAmt);
                arJournal.set("localreceivedamt", receivableLocAmt);
                toSaveArJournalsMap.put(arJournal.getPkValue(), arJournal);
            }
        }
        if (EmptyUtils.isNotEmpty(toSaveArJournalsMap)) {
            SaveServiceHelper.save(toSaveArJournalsMap.values().toArray(new DynamicObject[0]));
        }
    }

    /**
     * Sums the named BigDecimal field over the rows starting from zero, so an empty list yields
     * zero. A balance with no matching journals is therefore compared with zero and, if its stored
     * amount is not zero, reset to zero.
     */
    private BigDecimal getAmount(List<DynamicObject> rows, String field) {
        BigDecimal amount = BigDecimal.ZERO;
        for (DynamicObject row : rows) {
            amount = amount.add(row.getBigDecimal(field));
        }
        return amount;
    }

    /**
     * Builds a lookup from the array, keyed by primary key when isPk is true and by sourcebillid
     * otherwise; an empty array gives an empty map. Collectors.toMap throws IllegalStateException
     * on a duplicate key, and the caller's catch turns that into a failed result.
     */
    private Map<Object, DynamicObject> toMap(DynamicObject[] bills, boolean isPk) {
        if (EmptyUtils.isNotEmpty(bills)) {
            if (isPk) {
                return Arrays.stream(bills).collect(Collectors.toMap(DataEntityBase::getPkValue, e -> e));
            }
            return Arrays.stream(bills).collect(Collectors.toMap(e -> e.get("sourcebillid"), e -> e));
        }
        return new HashMap<>(0);
    }

}
