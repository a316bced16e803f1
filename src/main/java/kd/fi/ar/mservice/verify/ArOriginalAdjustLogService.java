/*
 * Receives a JSON array of operation-log requests and turns each element into an OpLogInfo. The
 * whole batch is written through OpLogServiceHelper. Inside a transaction, the write is deferred
 * to the commit listener; otherwise it happens at once.
 */
package kd.fi.ar.mservice.verify;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.ext.fi.util.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.service.helper.OpLogServiceHelper;
import kd.fi.arapcommon.service.log.OpLogInfo;

/**
 * @Description 应收原始单记录操作日志服务
 */
public class ArOriginalAdjustLogService {

    private static Log logger = LogFactory.getLog(ArOriginalAdjustLogService.class);

    public void addLog(String addLogParam) {
        logger.info("ArOriginalAdjustLogService receive data is : " + addLogParam);
        // 参数json字符串，反序列化为集合后批量调用OpLogServiceHelper.addLog
        if (StringUtils.isEmpty(addLogParam)) {
            return;
        }
        // Each element is read as a map keyed entityName, billNo, opName, opDesc, objJsonStr and
        // ignoreLogParam. A missing key leaves that field null.
        List<Map> addLogList = JSON.parseArray(addLogParam, Map.class);
        List<OpLogInfo> logInfoList = new ArrayList<>(addLogList.size());
        for (Map addLog : addLogList) {
            String entityName = (String)addLog.get("entityName");
            String billNo = (String)addLog.get("billNo");
            String opName = (String)addLog.get("opName");
            Object opDesc = addLog.get("opDesc");
            String objJsonStr = (String)addLog.get("objJsonStr");
            Boolean ignoreLogParam = (Boolean)addLog.get("ignoreLogParam");

            OpLogInfo logInfo = new OpLogInfo();
            logInfo.setEntity(entityName).setBillNo(billNo).setOpName(opName).setOpDescription(opDesc)
                .setObjJsonStr(objJsonStr).setIgnoreLogParam(ignoreLogParam);
            logInfoList.add(logInfo);
        }

        try {
            // The listener writes the logs in onEnded whatever the rollbacked flag says, so logs
            // are written even when the transaction rolls back.
            if (TX.inTX()) {
                // 在事务中, 注册事务监听器, 在事务完成后执行逻辑
                TX.addCommitListener(new CommitListener() {
                    @Override
                    public void onEnded(boolean rollbacked) {
                        OpLogServiceHelper.addLog(logInfoList);
                    }

                });
            } else {
                OpLogServiceHelper.addLog(logInfoList);
            }
        } catch (Throwable throwable) {
            // Failures while registering or writing are only logged at info level and are not
            // rethrown to the caller.
            logger.info("ArOriginalAdjustLogService addOpLog exception:" + throwable);
        }
        logger.info("ArOriginalAdjustLogService addOpLog over");
    }

}
