/*
 * Pushes journals for adjustment business bills on both the receivable and payable sides.
 * beforeExecuteSqlWithResult returns success at once when both queryArIsNotInit and
 * queryApIsNotInit return true; otherwise it runs updateAr, then updateAp. Each side selects bills
 * flagged as adjustments with a business date after a fixed cut-off that lack a BusAdjust journal
 * dated after that cut-off. It then loads them in groups of 100 and passes each group to
 * JournalService.pushAndSaveJournals. Any exception from either side is turned into a failed
 * result instead of being thrown.
 */
package kd.fi.ar.mservice.upgrade;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.fi.arapcommon.consts.DBRouteConst;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.journal.JournalService;

public class WoffBusBillPushJournalUpdatePlugin implements IUpgradeService {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // The skip path builds its result from a map carrying an info message and a success flag,
        // without touching any bills.
        if(ArApHelper.queryArIsNotInit() && ArApHelper.queryApIsNotInit()) {
            Map<String, Object> resultMap = new HashMap<>(4);
            resultMap.put("info","is not need Upgrade");
            resultMap.put("success",Boolean.TRUE);
            return new UpgradeResult(resultMap);
        }

        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        // AP runs only if AR finishes without an exception. Any exception fails the result and is
        // captured as a stack trace into error info and log instead of propagating.
        try {
            this.updateAr();
            this.updateAp();
        } catch (Exception e) {
            String traceMessage = ArApHelper.getStackTraceMessage(e);
            result.setSuccess(false);
            result.setErrorInfo(traceMessage);
            result.setLog(traceMessage);
        }

        return result;
    }

    private void updateAr() throws ParseException {
        //每次处理100条
        String sql = "select FID from T_AR_BUSBILL WHERE FID NOT IN(SELECT FSOURCEBILLID FROM T_AR_JOURNAL WHERE FSOURCEBILLTYPE = 'ar_busbill' and FBIZTYPE = 'BusAdjust' AND FBIZDATE>?) AND FBIZDATE>? and FISADJUST = '1'";
        // A ParseException here propagates to the catch in beforeExecuteSqlWithResult and fails
        // the result.
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse("2020-09-01");
        try (DataSet busBillIdDataSet = DB.queryDataSet("fi.ar.WoffBusBillPushJournalUpdatePlugin", DBRouteConst.AR, sql, new Object[]{date, date})) {
            int batchCount = 100;
            List<Long> busBillIds = new ArrayList<>(batchCount);
            // One journal service is reused for every group on this side.
            JournalService journalService = new JournalService();

            for (Row row : busBillIdDataSet){
                busBillIds.add(row.getLong("FID"));

                // Bills are loaded and pushed per full group; for example 250 ids give 100, 100,
                // and the last 50 are pushed by the tail block below.
                if(busBillIds.size() == batchCount){
                    DynamicObject[] busBills = BusinessDataServiceHelper.load(busBillIds.toArray(new Long[0]), MetadataServiceHelper.getDataEntityType("ar_busbill"));
                    journalService.pushAndSaveJournals(busBills);
                    // Cleared so the same list collects the next group.
                    busBillIds.clear();
                }

            }

            // Pushes the last partial group, which the size check never reaches.
            if(!busBillIds.isEmpty()){
                DynamicObject[] busBills = BusinessDataServiceHelper.load(busBillIds.toArray(new Long[0]), MetadataServiceHelper.getDataEntityType("ar_busbill"));
                journalService.pushAndSaveJournals(busBills);
            }
        }
    }

    /**
     * Mirrors updateAr using the payable bill and journal tables and the ap_busbill entity type.
     */
    private void updateAp() throws ParseException {
        //每次处理100条
        String sql = "select FID from T_AP_BUSBILL WHERE FID NOT IN(SELECT FSOURCEBILLID FROM T_AP_JOURNAL WHERE FSOURCEBILLTYPE = 'ap_busbill' and FBIZTYPE = 'BusAdjust' AND FBIZDATE>?) AND FBIZDATE>? and FISADJUST = '1'";
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse("2020-09-01");
        try (DataSet busBillIdDataSet = DB.queryDataSet("fi.ar.WoffBusBillPushJournalUpdatePlugin", DBRouteConst.AR, sql, new Object[]{date, date})) {
            int batchCount = 100;
            List<Long> busBillIds = new ArrayList<>(batchCount);
            JournalService journalService = new JournalService();

            for (Row row : busBillIdDataSet){
                busBillIds.add(row.getLong("FID"));

                if(busBillIds.size() == batchCount){
                    // Bills are loaded as full ap_busbill entities because pushAndSaveJournals
                    // takes the loaded objects, not ids.
                    DynamicObject[] busBills = BusinessDataServiceHelper.load(busBillIds.toArray(new Long[0]), MetadataServiceHelper.getDataEntityType("ap_busbill"));
                    journalService.pushAndSaveJournals(busBills);
                    busBillIds.clear();
                }

            }

            if(!busBillIds.isEmpty()){
                DynamicObject[] busBills = BusinessDataServiceHelper.load(busBillIds.toArray(new Long[0]), MetadataServiceHelper.getDataEntityType("ap_busbill"));
                journalService.pushAndSaveJournals(busBills);
            }
        }
    }

}
