// Stand-in for the sibling AR/AP library: the settlement engine behind every settle service.
package kd.fi.arapcommon.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.api.param.AssignSettleParam;
import kd.fi.arapcommon.api.param.NoAssignSettleParam;
import kd.fi.arapcommon.api.param.SettleDetailParam;
import kd.fi.arapcommon.api.settle.ISettleService;
import kd.fi.arapcommon.enums.SettleTypeEnum;
import kd.fi.arapcommon.vo.ManualSettleParam;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleRecordVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;
import kd.fi.arapcommon.vo.UnSettleParam;

/**
 * The settlement engine, written once for every relation: automatic ({@link #settle}), assigned
 * ({@link #assignSettle}) and manual ({@link #manualSettle}) settlement, and their reversal
 * ({@link #unSettle}, {@link #disposeMainBill}, {@link #disposeAsstBill}, {@link #unSettleBills}).
 * A subclass names its relation, its main and assistant entities and, where it differs, whether a
 * matched pair has opposite signs (self relations have).
 * <p>
 * Settling x on a row moves settled += x, unsettled -= x, locked += x, unlocked -= x, and the local
 * twins by x at the bill's own rate and quotation ("1" divides). Fin bills (ar_finarbill,
 * ap_finapbill) have detail rows and plan rows (planentity): plan rows drive unless the org's
 * parameter {@link #DIMENSION_PARAM} (sys_appparam) is "entry"; the other level follows (a plan row
 * spreads pro rata over the detail rows, detail rows fill the plan rows in order). Other bills settle
 * on their "entry" rows, or on the head when they have none. The head holds the signed sums of the
 * detail rows and the settle status. Every call saves one settle record per main row
 * ({@link #SETTLE_RECORD}, one line per assistant row) and one journal line per record line.
 */
public abstract class AbstractSettleTemplate implements ISettleService, IManualSettleService {

    protected static final Log logger = LogFactory.getLog(AbstractSettleTemplate.class);

    public static final String SETTLE_RECORD = "ar_settlerecord";
    public static final String SETTLE_JOURNAL = "ar_settlejournal";
    public static final String DIMENSION_PARAM = "settledimension";
    public static final String PLAN = "planentity";
    public static final String STATUS = "settlestatus";
    public static final String UNSETTLE = "unsettle";
    public static final String PARTSETTLE = "partsettle";
    public static final String SETTLED = "settled";
    /** Row amount fields in the order: settled, settled local, unsettled, unsettled local, locked, unlocked. */
    public static final String[] HEAD_FIELDS = {"settleamount", "settlelocalamt", "unsettleamount", "unsettlelocalamt", "lockedamt", "unlockamt"};
    public static final String[] FIN_ENTRY_FIELDS = {"e_settledamt", "e_settledlocalamt", "e_unsettleamt", "e_unsettlelocalamt", "e_lockedamt", "e_unlockamt"};
    public static final String[] CAS_ENTRY_FIELDS = {"e_settledamt", "e_settledlocalamt", "e_unsettledamt", "e_unsettledlocalamt", "e_lockedamt", "e_unlockamt"};
    public static final String[] PLAN_FIELDS = {"plansettledamt", "plansettledlocamt", "unplansettleamt", "unplansettlelocamt", "planlockedamt", "unplanlockamt"};

    private final String settleRelation;
    private final String mainEntity;
    private final String asstEntity;

    protected AbstractSettleTemplate(String settleRelation, String mainEntity, String asstEntity) {
        this.settleRelation = settleRelation;
        this.mainEntity = mainEntity;
        this.asstEntity = asstEntity;
    }

    public String getSettleRelation() {
        return settleRelation;
    }

    public String getMainEntity() {
        return mainEntity;
    }

    public String getAsstEntity() {
        return asstEntity;
    }

    /**
     * Whether a main amount pairs with an assistant amount of the other sign (a blue bill against a
     * red one, a refund against a payment).
     */
    protected boolean isOppositeSign() {
        return mainEntity.equals(asstEntity);
    }

    /** The detail collection of a bill entity. */
    public static String detailKey(String entity) {
        return "ap_finapbill".equals(entity) ? "detailentry" : "entry";
    }

    /** The amount fields of a row of the collection (null = the head). */
    public static String[] rowFields(String entity, String rowKey) {
        if (rowKey == null) {
            return HEAD_FIELDS;
        }
        if (PLAN.equals(rowKey)) {
            return PLAN_FIELDS;
        }
        return isFinBill(entity) ? FIN_ENTRY_FIELDS : CAS_ENTRY_FIELDS;
    }

    private static boolean isFinBill(String entity) {
        return "ar_finarbill".equals(entity) || "ap_finapbill".equals(entity);
    }

    @Override
    public void settle(NoAssignSettleParam param) {
        logger.info("settle " + settleRelation + " org " + param.getOrgId());
        inTX(() -> {
            Run run = newRun(param.getSettleType());
            List<Bill> mains = run.candidates(mainEntity, param.getOrgId(), param.getMainBillIds());
            List<Bill> assts = run.candidates(asstEntity, param.getOrgId(), param.getAsstBillIds());
            for (Bill main : mains) {
                for (Bill asst : assts) {
                    if (main == asst || main.obj.getLong("currency") != asst.obj.getLong("currency")
                            || counterparty(main.obj) != counterparty(asst.obj)) {
                        continue;
                    }
                    Set<Long> onlyRows = null;
                    if (param.isOnlyByBotp()) {
                        onlyRows = linkedRows(main, asst);
                        if (onlyRows == null) {
                            continue;
                        }
                    } else if (param.isOnlyByCoreBill()) {
                        onlyRows = coreBillRows(main, asst);
                        if (onlyRows.isEmpty()) {
                            continue;
                        }
                    }
                    BigDecimal mainOpen = main.open(null);
                    BigDecimal asstOpen = asst.open(onlyRows);
                    // a self relation settles blue main bills against red ones
                    if (mainOpen.signum() * asstOpen.signum() != (isOppositeSign() ? -1 : 1) || run.self && mainOpen.signum() < 0) {
                        continue;
                    }
                    run.settleBills(main, asst, mainOpen.abs().min(asstOpen.abs()), onlyRows);
                }
            }
            run.finish();
        });
    }

    @Override
    public void assignSettle(AssignSettleParam param) {
        logger.info("assignSettle " + settleRelation + " org " + param.getOrgId());
        inTX(() -> {
            Run run = newRun(param.getSettleType());
            run.claim = param.isClaim();
            Map<String, List<Portion>> mains = new LinkedHashMap<>();
            Map<String, List<Portion>> assts = new LinkedHashMap<>();
            for (SettleDetailParam detail : param.getMainDetailParamList()) {
                mains.computeIfAbsent(detail.getMatchKey(), k -> new ArrayList<>()).add(
                        run.rowPortion(run.bill(mainEntity, detail.getBillId()), idOf(detail.getEntryId()), null, detail.getSettleAmt()));
            }
            for (SettleDetailParam detail : param.getAsstDetailParamList()) {
                assts.computeIfAbsent(detail.getMatchKey(), k -> new ArrayList<>()).add(
                        run.rowPortion(run.bill(asstEntity, detail.getBillId()), idOf(detail.getEntryId()), null, detail.getSettleAmt()));
            }
            for (Map.Entry<String, List<Portion>> entry : mains.entrySet()) {
                if (assts.containsKey(entry.getKey())) {
                    run.pair(entry.getValue(), assts.get(entry.getKey()), false);
                }
            }
            run.finish();
        });
    }

    /**
     * Manual settlement of rows made by {@link IManualSettleService#newRow}: whole-bill rows
     * (param.isTotal()) spread over the bill's rows, entry rows settle exactly their row. Main and
     * assistant amounts pair in row order; across currencies each side settles its own amount and
     * pairs by ratio.
     */
    @Override
    public void manualSettle(DynamicObject[] mainRows, DynamicObject[] asstRows, ManualSettleParam param) {
        manualSettle(mainRows, asstRows, param, SettleTypeEnum.MANUAL.getValue());
    }

    /**
     * The same with the settle type the records take (SettleTypeEnum.MATCH for a settle scheme).
     */
    public void manualSettle(DynamicObject[] mainRows, DynamicObject[] asstRows, ManualSettleParam param, String settleType) {
        logger.info("manualSettle " + settleRelation);
        inTX(() -> {
            Run run = newRun(settleType);
            List<Portion> mains = new ArrayList<>();
            List<Portion> mainWrongs = new ArrayList<>();
            List<Portion> assts = new ArrayList<>();
            List<Portion> asstWrongs = new ArrayList<>();
            run.rowPortions(mainRows, param.isTotal(), mains, mainWrongs);
            run.rowPortions(asstRows, param.isTotal(), assts, asstWrongs);
            Set<Long> currencies = new HashSet<>();
            mains.forEach(p -> currencies.add(p.bill.obj.getLong("currency")));
            assts.forEach(p -> currencies.add(p.bill.obj.getLong("currency")));
            boolean byRatio = currencies.size() > 1;
            if (byRatio && !param.isDiffCurrencySettle()) {
                throw new KDBizException(ResManager.loadKDString("币别不同的单据不能结算。", "AbstractSettleTemplate_0", "fi-arapcommon"));
            }
            run.pair(mains, assts, byRatio);
            run.pair(mainWrongs, asstWrongs, byRatio);
            run.finish();
        });
    }

    /**
     * Reverses the records in full: both sides restored; the records and their journals removed,
     * unless they were already reversed by red records (param.isRedSettleRecord()): then they are
     * kept as they are.
     */
    public void unSettle(DynamicObject[] settleRecords, UnSettleParam param) {
        unSettleRecords(settleRecords, param != null && param.isRedSettleRecord());
    }

    /**
     * Writes a settled (scheme.isSettle()) or reversed amount back on the record's main row.
     */
    public void disposeMainBill(SettleRecordVO resultVO, SettleSchemeVO scheme) {
        inTX(() -> {
            Run run = new Run(settleRelation, resultVO.getSettleType(), false);
            Bill bill = run.find(resultVO.getBillType(), resultVO.getMainBillId());
            if (bill != null) {
                Portion main = run.rowPortion(bill, resultVO.getMainBillEntryId(), resultVO.getSettleEntry() == 1 ? PLAN : null, resultVO.getTotalSettleAmt());
                int sign = scheme.isSettle() ? 1 : -1;
                BigDecimal local = resultVO.getLocalTotalSettleamt().abs().multiply(BigDecimal.valueOf(main.amt.signum() * sign));
                run.move(main, main.amt.multiply(BigDecimal.valueOf(sign)), local, true);
            }
            run.finish();
        });
    }

    /**
     * Writes settled (scheme.isSettle()) or reversed amounts back on the assistant rows.
     */
    public void disposeAsstBill(List<SettleRecordEntryVO> entryVOList, SettleSchemeVO scheme) {
        inTX(() -> {
            Run run = new Run(settleRelation, null, false);
            BigDecimal sign = BigDecimal.valueOf(scheme.isSettle() ? 1 : -1);
            for (SettleRecordEntryVO vo : entryVOList) {
                Bill bill = run.find(vo.getBillType(), vo.getBillId());
                if (bill != null) {
                    Portion asst = run.rowPortion(bill, vo.getBillEntryId(), vo.getSettleEntry() == 1 ? PLAN : null, vo.getSettleAmt());
                    run.move(asst, vo.getSettleAmt().multiply(sign), vo.getLocalSettleAmt().multiply(sign), true);
                }
            }
            run.finish();
        });
    }

    /**
     * Reverses settle records in full. keepRecords: the records were reversed by red records, so only
     * the bills are restored and the records kept as they were.
     */
    public static void unSettleRecords(DynamicObject[] settleRecords, boolean keepRecords) {
        inTX(() -> {
            Run run = new Run(null, null, false);
            for (DynamicObject record : settleRecords) {
                boolean whole = run.reverse(record, null);
                if (keepRecords) {
                    run.changed.remove(record);
                } else if (whole) {
                    run.deleted.add(record.getPkValue());
                }
            }
            run.finish();
        });
    }

    /**
     * Reverses every settlement of the bills (unaudit or cancel of the bills themselves): records
     * where they are main are reversed in full, their lines in other records are reversed and
     * removed, and the bills return to their first state, in-bill offsets included.
     */
    public static void unSettleBills(String entity, Collection<Long> billIds) {
        if (billIds == null || billIds.isEmpty()) {
            return;
        }
        inTX(() -> {
            Run run = new Run(null, null, false);
            QFilter asMain = new QFilter("mainbillid", "in", billIds).and("mainbilltype", "=", entity);
            for (DynamicObject record : BusinessDataServiceHelper.load(SETTLE_RECORD, null, liveRecords(asMain))) {
                run.reverse(record, null);
                run.deleted.add(record.getPkValue());
            }
            QFilter asAsst = new QFilter("entry.billid", "in", billIds);
            for (DynamicObject record : BusinessDataServiceHelper.load(SETTLE_RECORD, null, liveRecords(asAsst))) {
                if (!run.deleted.contains(record.getPkValue()) && run.reverse(record, new HashSet<>(billIds))) {
                    run.deleted.add(record.getPkValue());
                }
            }
            for (Long billId : billIds) {
                Bill bill = run.find(entity, billId);
                if (bill != null) {
                    bill.reset();
                }
            }
            run.finish();
        });
    }

    private static long idOf(Long id) {
        return id == null ? 0L : id;
    }

    private static QFilter[] liveRecords(QFilter filter) {
        filter.and("iswrittenoff", "=", false).and("hadwrittenoff", "=", false);
        return filter.toArray();
    }

    private Run newRun(String settleType) {
        Run run = new Run(settleRelation, settleType, isOppositeSign());
        run.self = mainEntity.equals(asstEntity);
        return run;
    }

    private static void inTX(Runnable work) {
        try (TXHandle tx = TX.required()) {
            try {
                work.run();
            } catch (RuntimeException | Error e) {
                tx.markRollback();
                throw e;
            }
        }
    }

    private static long counterparty(DynamicObject bill) {
        for (String key : new String[]{"asstact", "payer", "payee", "customer", "supplier"}) {
            long id = bill.getLong(key);
            if (id != 0L) {
                return id;
            }
        }
        return 0L;
    }

    /**
     * The assistant rows linked to the main bill by BOTP (empty: the whole bill), or null when the
     * bills are not linked.
     */
    private static Set<Long> linkedRows(Bill main, Bill asst) {
        String selector = "sourcebillid,sourceentryid,targetbillid,targetentryid";
        Object mainId = main.obj.getPkValue();
        Object asstId = asst.obj.getPkValue();
        DynamicObjectCollection down = QueryServiceHelper.query("botp_link", selector,
                new QFilter[]{new QFilter("sourcebillid", "=", mainId), new QFilter("targetbillid", "=", asstId)});
        DynamicObjectCollection up = QueryServiceHelper.query("botp_link", selector,
                new QFilter[]{new QFilter("sourcebillid", "=", asstId), new QFilter("targetbillid", "=", mainId)});
        if (down.isEmpty() && up.isEmpty()) {
            return null;
        }
        Set<Long> rows = new HashSet<>();
        down.forEach(link -> rows.add(link.getLong("targetentryid")));
        up.forEach(link -> rows.add(link.getLong("sourceentryid")));
        rows.remove(0L);
        return rows.isEmpty() ? null : rows;
    }

    /**
     * The assistant rows whose core bill number is the main bill's number or one of its rows' core
     * bill numbers.
     */
    private static Set<Long> coreBillRows(Bill main, Bill asst) {
        Set<String> billNos = new HashSet<>();
        billNos.add(main.obj.getString("billno"));
        main.obj.getDynamicObjectCollection(detailKey(main.entity)).forEach(row -> billNos.add(row.getString("e_corebillno")));
        billNos.remove(null);
        billNos.remove("");
        Set<Long> rows = new HashSet<>();
        for (DynamicObject row : asst.obj.getDynamicObjectCollection(detailKey(asst.entity))) {
            if (billNos.contains(row.getString("e_corebillno"))) {
                rows.add(row.getLong("id"));
            }
        }
        return rows;
    }

    /** A bill loaded once per call and saved at its end. */
    private static final class Bill {
        final String entity;
        final DynamicObject obj;
        /** The collection whose rows drive (planentity or the detail key), or null for the head. */
        final String driveKey;
        /** Net detail-row change still to fill into the plan rows: locking, and not locking (claims). */
        final BigDecimal[] planDelta = {BigDecimal.ZERO, BigDecimal.ZERO};
        boolean touched;

        Bill(String entity, DynamicObject obj) {
            this.entity = entity;
            this.obj = obj;
            String detail = detailKey(entity);
            if (!obj.getDynamicObjectCollection(PLAN).isEmpty() && !"entry".equals(dimension(obj.getLong("org")))) {
                driveKey = PLAN;
            } else {
                driveKey = obj.getDynamicObjectCollection(detail).isEmpty() ? null : detail;
            }
        }

        private static String dimension(long orgId) {
            DynamicObject param = QueryServiceHelper.queryOne("sys_appparam", "paramvalue",
                    new QFilter[]{new QFilter("org", "=", orgId), new QFilter("paramkey", "=", DIMENSION_PARAM)});
            return param == null ? null : param.getString("paramvalue");
        }

        int precision(String currencyKey) {
            Object currency = obj.get(currencyKey);
            if (currency instanceof DynamicObject && ((DynamicObject) currency).containsProperty("amtprecision")) {
                return ((DynamicObject) currency).getInt("amtprecision");
            }
            return 2;
        }

        BigDecimal rate() {
            BigDecimal rate = obj.getBigDecimal("exchangerate");
            return rate.signum() == 0 ? BigDecimal.ONE : rate;
        }

        BigDecimal toLocal(BigDecimal amount) {
            int scale = precision("basecurrency");
            if ("1".equals(obj.getString("quotation"))) {
                return amount.divide(rate(), scale, RoundingMode.HALF_UP);
            }
            return amount.multiply(rate()).setScale(scale, RoundingMode.HALF_UP);
        }

        List<DynamicObject> rows(String key) {
            if (key == null) {
                List<DynamicObject> head = new ArrayList<>(1);
                head.add(obj);
                return head;
            }
            return obj.getDynamicObjectCollection(key);
        }

        /** The open amount of the driving rows (only those listed, when given). */
        BigDecimal open(Set<Long> onlyRows) {
            String[] fields = rowFields(entity, driveKey);
            BigDecimal open = BigDecimal.ZERO;
            for (DynamicObject row : rows(driveKey)) {
                if (onlyRows == null || onlyRows.contains(row.getLong("id"))) {
                    open = open.add(row.getBigDecimal(fields[2]));
                }
            }
            return open;
        }

        /** Back to the first state: nothing settled or locked on any row. */
        void reset() {
            for (String key : new String[]{detailKey(entity), PLAN, null}) {
                String[] f = rowFields(entity, key);
                for (DynamicObject row : rows(key)) {
                    row.set(f[2], row.getBigDecimal(f[0]).add(row.getBigDecimal(f[2])));
                    row.set(f[3], row.getBigDecimal(f[1]).add(row.getBigDecimal(f[3])));
                    row.set(f[5], row.getBigDecimal(f[4]).add(row.getBigDecimal(f[5])));
                    row.set(f[0], BigDecimal.ZERO);
                    row.set(f[1], BigDecimal.ZERO);
                    row.set(f[4], BigDecimal.ZERO);
                }
            }
            planDelta[0] = planDelta[1] = BigDecimal.ZERO;
            touched = true;
        }
    }

    /** A row of a bill and the amount (signed, bill currency) still to settle on it. */
    private static final class Portion {
        final Bill bill;
        final DynamicObject row;
        final String key;
        BigDecimal amt;

        Portion(Bill bill, DynamicObject row, String key, BigDecimal amt) {
            this.bill = bill;
            this.row = row;
            this.key = key;
            this.amt = amt;
        }

        String id() {
            return bill.entity + "#" + bill.obj.getPkValue() + "#" + (key == null ? 0L : row.getPkValue());
        }
    }

    /** What one main row settled in a call, with one line per assistant row. */
    private static final class Draft {
        final Portion portion;
        BigDecimal amt = BigDecimal.ZERO;
        BigDecimal local = BigDecimal.ZERO;
        final Map<String, Draft> lines = new LinkedHashMap<>();
        /** On a line: the main local amount paired with it. */
        BigDecimal mainLocal = BigDecimal.ZERO;

        Draft(Portion portion) {
            this.portion = portion;
        }
    }

    /** One settle or reversal call: the bills it touches, its drafts and the records it changes. */
    private static final class Run {
        final String relation;
        final String settleType;
        final int pairSign;
        boolean self;
        boolean claim;
        final Map<String, Bill> bills = new LinkedHashMap<>();
        final Map<String, Draft> drafts = new LinkedHashMap<>();
        final List<DynamicObject> changed = new ArrayList<>();
        final Set<Object> deleted = new HashSet<>();

        Run(String relation, String settleType, boolean oppositeSign) {
            this.relation = relation;
            this.settleType = settleType;
            this.pairSign = oppositeSign ? -1 : 1;
        }

        /** The bill, or null when it no longer exists. */
        Bill find(String entity, long id) {
            String key = entity + "#" + id;
            Bill bill = bills.get(key);
            if (bill == null) {
                DynamicObject obj = BusinessDataServiceHelper.loadSingle(id, entity);
                if (obj == null) {
                    return null;
                }
                bill = new Bill(entity, obj);
                bills.put(key, bill);
            }
            return bill;
        }

        Bill bill(String entity, long id) {
            Bill bill = find(entity, id);
            if (bill == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("单据%1$s（%2$s）不存在。", "AbstractSettleTemplate_1", "fi-arapcommon"), entity, id));
            }
            return bill;
        }

        /** Audited bills of the org (only the given ones, when given), oldest first. */
        List<Bill> candidates(String entity, Long orgId, Collection<Long> ids) {
            QFilter filter = new QFilter("org", "=", orgId).and("billstatus", "in", new String[]{"C", "D"});
            if (ids != null) {
                filter.and("id", "in", ids);
            }
            List<Bill> list = new ArrayList<>();
            for (DynamicObject obj : BusinessDataServiceHelper.load(entity, null, filter.toArray())) {
                list.add(bills.computeIfAbsent(entity + "#" + obj.getPkValue(), k -> new Bill(entity, obj)));
            }
            list.sort(Comparator.comparing((Bill b) -> b.obj.getDate("bizdate"), Comparator.nullsLast(Comparator.naturalOrder()))
                    .thenComparing(b -> b.obj.getLong("id")));
            return list;
        }

        void rowPortions(DynamicObject[] rows, boolean total, List<Portion> right, List<Portion> wrong) {
            for (DynamicObject row : rows) {
                long billId = row.getLong("billid") != 0L ? row.getLong("billid") : row.getLong("bill");
                String entity = row.getString("billtype") != null ? row.getString("billtype")
                        : row.getDynamicObject("bill").getDataEntityType().getName();
                Bill bill = bill(entity, billId);
                if (total || row.getLong("entryid") == 0L) {
                    right.addAll(spread(bill, row.getBigDecimal("settleamt"), null, wrong));
                } else {
                    right.add(rowPortion(bill, row.getLong("entryid"), row.getString("entrykey"), row.getBigDecimal("settleamt")));
                }
            }
        }

        /** One row by id (in the given collection, else detail then plan rows; 0 = whole bill). */
        Portion rowPortion(Bill bill, long rowId, String key, BigDecimal amount) {
            for (String k : key != null ? new String[]{key} : new String[]{detailKey(bill.entity), PLAN}) {
                for (DynamicObject row : bill.obj.getDynamicObjectCollection(k)) {
                    if (row.getLong("id") == rowId) {
                        return new Portion(bill, row, k, signed(amount, row, rowFields(bill.entity, k)));
                    }
                }
            }
            if (rowId == 0L) {
                return new Portion(bill, bill.obj, null, signed(amount, bill.obj, HEAD_FIELDS));
            }
            throw new KDBizException(String.format(ResManager.loadKDString("单据%1$s的分录%2$s不存在。", "AbstractSettleTemplate_2", "fi-arapcommon"), bill.obj.getString("billno"), rowId));
        }

        /** The amount's magnitude with the sign of the row (its open amount, else its settled one). */
        private static BigDecimal signed(BigDecimal amount, DynamicObject row, String[] f) {
            BigDecimal open = row.getBigDecimal(f[2]);
            int sign = open.signum() != 0 ? open.signum() : row.getBigDecimal(f[0]).signum();
            return amount.abs().multiply(BigDecimal.valueOf(sign));
        }

        /**
         * Spreads a whole-bill amount, taken with the sign of the bill's open amount, over the driving
         * rows in order. Rows of the other sign are first offset inside the bill (cross relations), or
         * offered whole to wrong (self relations of fin bills), or left alone (other self relations).
         */
        List<Portion> spread(Bill bill, BigDecimal amount, Set<Long> onlyRows, List<Portion> wrong) {
            String[] f = rowFields(bill.entity, bill.driveKey);
            List<DynamicObject> rows = new ArrayList<>();
            for (DynamicObject row : bill.rows(bill.driveKey)) {
                if (onlyRows == null || onlyRows.contains(row.getLong("id"))) {
                    rows.add(row);
                }
            }
            BigDecimal open = bill.open(onlyRows);
            int sign = open.signum() != 0 ? open.signum() : amount.signum();
            boolean entryRows = bill.driveKey != null && !PLAN.equals(bill.driveKey);
            if (entryRows && !self) {
                offset(bill, rows, f, sign);
            }
            List<Portion> right = new ArrayList<>();
            BigDecimal rest = amount.abs();
            for (DynamicObject row : rows) {
                BigDecimal rowOpen = row.getBigDecimal(f[2]);
                if (rowOpen.signum() == sign && rest.signum() > 0) {
                    BigDecimal take = rest.min(rowOpen.abs());
                    right.add(new Portion(bill, row, bill.driveKey, take.multiply(BigDecimal.valueOf(sign))));
                    rest = rest.subtract(take);
                } else if (rowOpen.signum() == -sign && entryRows && self && isFinBill(bill.entity)) {
                    wrong.add(new Portion(bill, row, bill.driveKey, rowOpen));
                }
            }
            return right;
        }

        /** Offsets the rows of the other sign against the rows of the bill's sign, in order. */
        private void offset(Bill bill, List<DynamicObject> rows, String[] f, int sign) {
            for (DynamicObject wrongRow : rows) {
                BigDecimal need = wrongRow.getBigDecimal(f[2]);
                if (need.signum() != -sign) {
                    continue;
                }
                for (DynamicObject rightRow : rows) {
                    BigDecimal have = rightRow.getBigDecimal(f[2]);
                    if (have.signum() == sign && need.signum() != 0) {
                        BigDecimal take = need.abs().min(have.abs());
                        apply(bill, wrongRow, f, take.multiply(BigDecimal.valueOf(-sign)), null, true);
                        apply(bill, rightRow, f, take.multiply(BigDecimal.valueOf(sign)), null, true);
                        need = wrongRow.getBigDecimal(f[2]);
                    }
                }
            }
        }

        /**
         * Pairs main and assistant portions in order: each pair moves the smaller amount, or, by ratio
         * (different currencies), each main portion takes its share of the assistant total.
         */
        void pair(List<Portion> mains, List<Portion> assts, boolean byRatio) {
            BigDecimal mainTotal = BigDecimal.ZERO;
            BigDecimal asstLeft = BigDecimal.ZERO;
            for (Portion p : mains) {
                mainTotal = mainTotal.add(p.amt.abs());
            }
            for (Portion p : assts) {
                asstLeft = asstLeft.add(p.amt.abs());
            }
            int j = 0;
            for (int i = 0; i < mains.size() && j < assts.size(); i++) {
                Portion main = mains.get(i);
                BigDecimal target = main.amt.abs();
                BigDecimal mainLeft = target;
                if (byRatio && mainTotal.signum() != 0) {
                    target = i == mains.size() - 1 ? asstLeft : target.multiply(asstLeft).divide(mainTotal, assts.get(j).bill.precision("currency"), RoundingMode.HALF_UP);
                    mainTotal = mainTotal.subtract(mainLeft);
                }
                while (target.signum() > 0 && j < assts.size()) {
                    Portion asst = assts.get(j);
                    if (asst.amt.signum() == 0 || asst.amt.signum() * main.amt.signum() != pairSign) {
                        j++;
                        continue;
                    }
                    BigDecimal take = target.min(asst.amt.abs());
                    BigDecimal mainTake = !byRatio ? take : take.compareTo(target) == 0 ? mainLeft
                            : mainLeft.multiply(take).divide(target, main.bill.precision("currency"), RoundingMode.HALF_UP);
                    settlePair(main, mainTake.multiply(BigDecimal.valueOf(main.amt.signum())), asst, take.multiply(BigDecimal.valueOf(asst.amt.signum())));
                    target = target.subtract(take);
                    mainLeft = mainLeft.subtract(mainTake);
                    asstLeft = asstLeft.subtract(take);
                    if (asst.amt.signum() == 0) {
                        j++;
                    }
                }
            }
        }

        void settlePair(Portion main, BigDecimal mainAmt, Portion asst, BigDecimal asstAmt) {
            BigDecimal mainLocal = move(main, mainAmt, null, !claim);
            BigDecimal asstLocal = move(asst, asstAmt, null, true);
            main.amt = main.amt.subtract(mainAmt);
            asst.amt = asst.amt.subtract(asstAmt);
            Draft draft = drafts.computeIfAbsent(main.id(), k -> new Draft(main));
            draft.amt = draft.amt.add(mainAmt);
            draft.local = draft.local.add(mainLocal);
            Draft line = draft.lines.computeIfAbsent(asst.id(), k -> new Draft(asst));
            line.amt = line.amt.add(asstAmt);
            line.local = line.local.add(asstLocal);
            line.mainLocal = line.mainLocal.add(mainLocal);
        }

        /** Moves an amount on a portion's row and lets the other level follow; returns the local amount. */
        BigDecimal move(Portion p, BigDecimal amount, BigDecimal local, boolean lock) {
            Bill bill = p.bill;
            BigDecimal moved = apply(bill, p.row, rowFields(bill.entity, p.key), amount, local, lock);
            if (PLAN.equals(p.key)) {
                spreadToDetail(bill, amount, lock);
            } else if (p.key != null && !bill.obj.getDynamicObjectCollection(PLAN).isEmpty()) {
                bill.planDelta[lock ? 0 : 1] = bill.planDelta[lock ? 0 : 1].add(amount);
            }
            return moved;
        }

        /**
         * A plan-row amount spread over the detail rows pro rata to their amounts; the last takes the rest. A
         * rounded share never settles more than a row has open, nor takes back more than it has settled.
         */
        private void spreadToDetail(Bill bill, BigDecimal amount, boolean lock) {
            String key = detailKey(bill.entity);
            String[] f = rowFields(bill.entity, key);
            DynamicObjectCollection rows = bill.obj.getDynamicObjectCollection(key);
            BigDecimal total = BigDecimal.ZERO;
            for (DynamicObject row : rows) {
                total = total.add(row.getBigDecimal(f[0])).add(row.getBigDecimal(f[2]));
            }
            if (total.signum() == 0) {
                return;
            }
            BigDecimal rest = amount;
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = rows.get(i);
                BigDecimal full = row.getBigDecimal(f[0]).add(row.getBigDecimal(f[2]));
                BigDecimal part = i == rows.size() - 1 ? rest : amount.multiply(full)
                        .divide(total, bill.precision("currency"), RoundingMode.HALF_UP);
                BigDecimal room = part.signum() == full.signum() ? row.getBigDecimal(f[2]) : row.getBigDecimal(f[0]).negate();
                if (i < rows.size() - 1 && (room.signum() != part.signum() || part.abs().compareTo(room.abs()) > 0)) {
                    part = room.signum() == part.signum() ? room : BigDecimal.ZERO;
                }
                apply(bill, row, f, part, null, lock);
                rest = rest.subtract(part);
            }
        }

        /** The detail rows' net change filled into the plan rows in order (taken back last first). */
        private void pushToPlan(Bill bill, boolean lock) {
            BigDecimal rest = bill.planDelta[lock ? 0 : 1];
            bill.planDelta[lock ? 0 : 1] = BigDecimal.ZERO;
            int sign = rest.signum();
            if (sign == 0) {
                return;
            }
            DynamicObjectCollection rows = bill.obj.getDynamicObjectCollection(PLAN);
            for (DynamicObject row : rows) {
                BigDecimal open = row.getBigDecimal(PLAN_FIELDS[2]);
                if (open.signum() == sign && rest.signum() != 0) {
                    BigDecimal take = rest.abs().min(open.abs()).multiply(BigDecimal.valueOf(sign));
                    apply(bill, row, PLAN_FIELDS, take, null, lock);
                    rest = rest.subtract(take);
                }
            }
            for (int i = rows.size() - 1; i >= 0 && rest.signum() != 0; i--) {
                BigDecimal settled = rows.get(i).getBigDecimal(PLAN_FIELDS[0]);
                if (settled.signum() == -sign) {
                    BigDecimal take = rest.abs().min(settled.abs()).multiply(BigDecimal.valueOf(sign));
                    apply(bill, rows.get(i), PLAN_FIELDS, take, null, lock);
                    rest = rest.subtract(take);
                }
            }
        }

        private static BigDecimal apply(Bill bill, DynamicObject row, String[] f, BigDecimal amount, BigDecimal local, boolean lock) {
            if (local == null) {
                if (amount.compareTo(row.getBigDecimal(f[2])) == 0) {
                    local = row.getBigDecimal(f[3]);
                } else if (amount.negate().compareTo(row.getBigDecimal(f[0])) == 0) {
                    local = row.getBigDecimal(f[1]).negate();
                } else {
                    local = bill.toLocal(amount);
                }
            }
            bill.touched = true;
            add(row, f[0], amount);
            add(row, f[1], local);
            add(row, f[2], amount.negate());
            add(row, f[3], local.negate());
            if (lock) {
                add(row, f[4], amount);
                add(row, f[5], amount.negate());
            }
            return local;
        }

        private static void add(DynamicObject row, String field, BigDecimal amount) {
            row.set(field, row.getBigDecimal(field).add(amount));
        }

        /**
         * Reverses a record: all its lines, or only those of the given assistant bills, and the main
         * row by the same share. True when no line is left; else the record is saved.
         */
        boolean reverse(DynamicObject record, Set<Long> onlyBills) {
            DynamicObjectCollection lines = record.getDynamicObjectCollection("entry");
            BigDecimal all = BigDecimal.ZERO;
            BigDecimal gone = BigDecimal.ZERO;
            for (int i = lines.size() - 1; i >= 0; i--) {
                DynamicObject line = lines.get(i);
                all = all.add(line.getBigDecimal("settleamt").abs());
                if (!line.getBoolean("hadwrittenoff") && (onlyBills == null || onlyBills.contains(line.getLong("billid")))) {
                    Bill bill = find(line.getString("billtype"), line.getLong("billid"));
                    if (bill != null) {
                        Portion asst = rowPortion(bill, line.getLong("billentryid"), line.getInt("e_settleentry") == 1 ? PLAN : null, BigDecimal.ZERO);
                        move(asst, line.getBigDecimal("settleamt").negate(), line.getBigDecimal("localsettleamt").negate(), true);
                    }
                    gone = gone.add(line.getBigDecimal("settleamt").abs());
                    lines.remove(i);
                }
            }
            if (gone.signum() == 0 && !lines.isEmpty()) {
                return false;
            }
            BigDecimal amount = record.getBigDecimal("settleamt");
            BigDecimal local = record.getBigDecimal("localsettleamt");
            Bill main = find(record.getString("mainbilltype"), record.getLong("mainbillid"));
            if (!lines.isEmpty()) {
                int scale = main == null ? 2 : main.precision("currency");
                amount = amount.multiply(gone).divide(all, scale, RoundingMode.HALF_UP);
                local = local.multiply(gone).divide(all, main == null ? 2 : main.precision("basecurrency"), RoundingMode.HALF_UP);
            }
            if (main != null) {
                Portion row = rowPortion(main, record.getLong("mainbillentryid"), record.getInt("settleentry") == 1 ? PLAN : null, BigDecimal.ZERO);
                move(row, amount.negate(), local.negate(), !record.getBoolean("claim"));
            }
            if (lines.isEmpty()) {
                return true;
            }
            record.set("settleamt", record.getBigDecimal("settleamt").subtract(amount));
            record.set("localsettleamt", record.getBigDecimal("localsettleamt").subtract(local));
            BigDecimal swap = BigDecimal.ZERO;
            for (DynamicObject line : lines) {
                swap = swap.add(line.getBigDecimal("e_swappl"));
            }
            record.set("swappl", swap);
            changed.add(record);
            return false;
        }

        /** Plan rows and heads brought in line, bills saved, records and journals written. */
        void finish() {
            List<DynamicObject> touched = new ArrayList<>();
            for (Bill bill : bills.values()) {
                pushToPlan(bill, true);
                pushToPlan(bill, false);
                if (bill.touched) {
                    refreshHead(bill);
                    touched.add(bill.obj);
                }
            }
            if (!touched.isEmpty()) {
                SaveServiceHelper.save(touched.toArray(new DynamicObject[0]));
            }
            for (Draft draft : drafts.values()) {
                changed.add(toRecord(draft));
            }
            if (!changed.isEmpty()) {
                DynamicObject[] records = changed.toArray(new DynamicObject[0]);
                SaveServiceHelper.save(records);
                writeJournals(records);
            }
            if (!deleted.isEmpty()) {
                DeleteServiceHelper.delete(SETTLE_RECORD, new QFilter[]{new QFilter("id", "in", deleted)});
                DeleteServiceHelper.delete(SETTLE_JOURNAL, new QFilter[]{new QFilter("settlerecordid", "in", deleted)});
            }
        }

        /** Head = signed sums of the detail rows; status from the rows. */
        private static void refreshHead(Bill bill) {
            String key = detailKey(bill.entity);
            List<DynamicObject> rows = bill.obj.getDynamicObjectCollection(key);
            String[] f = rowFields(bill.entity, key);
            if (rows.isEmpty()) {
                rows = bill.rows(null);
                f = HEAD_FIELDS;
            } else {
                for (int i = 0; i < HEAD_FIELDS.length; i++) {
                    BigDecimal sum = BigDecimal.ZERO;
                    for (DynamicObject row : rows) {
                        sum = sum.add(row.getBigDecimal(f[i]));
                    }
                    bill.obj.set(HEAD_FIELDS[i], sum);
                }
            }
            boolean done = true;
            boolean touched = false;
            for (DynamicObject row : rows) {
                done &= row.getBigDecimal(f[2]).signum() == 0;
                touched |= row.getBigDecimal(f[0]).signum() != 0;
            }
            bill.obj.set(STATUS, done ? SETTLED : touched ? PARTSETTLE : UNSETTLE);
        }

        private DynamicObject toRecord(Draft draft) {
            Bill main = draft.portion.bill;
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject(SETTLE_RECORD);
            record.set("org", main.obj.get("org"));
            record.set("billstatus", "C");
            record.set("settledate", new Date());
            record.set("settlerelation", relation);
            record.set("settletype", settleType);
            record.set("claim", claim);
            record.set("mainbillid", main.obj.getPkValue());
            record.set("mainbillentryid", draft.portion.key == null ? 0L : draft.portion.row.getPkValue());
            record.set("mainbilltype", main.entity);
            record.set("mainbillnum", main.obj.getString("billno"));
            record.set("settleentry", PLAN.equals(draft.portion.key) ? 1 : 0);
            record.set("currency", main.obj.get("currency"));
            record.set("exchangerate", main.rate());
            record.set("settleamt", draft.amt);
            record.set("localsettleamt", draft.local);
            record.set("corebillid", 0L);
            record.set("corebillentryid", 0L);
            record.set("iswrittenoff", false);
            record.set("hadwrittenoff", false);
            BigDecimal sign = BigDecimal.valueOf(draft.amt.signum());
            BigDecimal swap = BigDecimal.ZERO;
            for (Draft line : draft.lines.values()) {
                Bill asst = line.portion.bill;
                DynamicObject entry = record.getDynamicObjectCollection("entry").addNew();
                entry.set("billid", asst.obj.getPkValue());
                entry.set("billentryid", line.portion.key == null ? 0L : line.portion.row.getPkValue());
                entry.set("billtype", asst.entity);
                entry.set("billnum", asst.obj.getString("billno"));
                entry.set("settleamt", line.amt);
                entry.set("localsettleamt", line.local);
                entry.set("currency", asst.obj.get("currency"));
                entry.set("e_exchangerate", asst.rate());
                entry.set("e_settleentry", PLAN.equals(line.portion.key) ? 1 : 0);
                // exchange difference: the assistant local amount against the main local amount paired with it
                BigDecimal lineSwap = line.local.abs().subtract(line.mainLocal.abs()).multiply(sign);
                entry.set("e_swappl", lineSwap);
                swap = swap.add(lineSwap);
            }
            record.set("swappl", swap);
            return record;
        }

        /** One journal line per record line, rewritten with the record. */
        private static void writeJournals(DynamicObject[] records) {
            List<Object> ids = new ArrayList<>();
            List<DynamicObject> journals = new ArrayList<>();
            for (DynamicObject record : records) {
                ids.add(record.getPkValue());
                for (DynamicObject line : record.getDynamicObjectCollection("entry")) {
                    DynamicObject journal = BusinessDataServiceHelper.newDynamicObject(SETTLE_JOURNAL);
                    journal.set("settlerecordid", record.getPkValue());
                    journal.set("org", record.get("org"));
                    journal.set("settlerelation", record.getString("settlerelation"));
                    journal.set("mainbillid", record.get("mainbillid"));
                    journal.set("mainbilltype", record.getString("mainbilltype"));
                    journal.set("billid", line.get("billid"));
                    journal.set("billtype", line.getString("billtype"));
                    journal.set("settleamt", line.getBigDecimal("settleamt"));
                    journal.set("localsettleamt", line.getBigDecimal("localsettleamt"));
                    journal.set("swappl", line.getBigDecimal("e_swappl"));
                    journal.set("bizdate", record.getDate("settledate"));
                    journals.add(journal);
                }
            }
            DeleteServiceHelper.delete(SETTLE_JOURNAL, new QFilter[]{new QFilter("settlerecordid", "in", ids)});
            if (!journals.isEmpty()) {
                SaveServiceHelper.save(journals.toArray(new DynamicObject[0]));
            }
        }

        void settleBills(Bill main, Bill asst, BigDecimal amount, Set<Long> asstRows) {
            List<Portion> mainWrongs = new ArrayList<>();
            List<Portion> asstWrongs = new ArrayList<>();
            List<Portion> mains = spread(main, amount, null, mainWrongs);
            List<Portion> assts = spread(asst, amount, asstRows, asstWrongs);
            pair(mains, assts, false);
            pair(mainWrongs, asstWrongs, false);
        }
    }
}
