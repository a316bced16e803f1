// Stand-in for the sibling AR/AP library: SDK settle hooks turned into settle service calls.
package kd.fi.arapcommon.helper;

import kd.fi.arapcommon.api.param.AssignSettleParam;
import kd.fi.arapcommon.api.param.NoAssignSettleParam;
import kd.fi.arapcommon.api.param.ServiceNameEnum;
import kd.fi.arapcommon.factory.ArApServiceAPIFactory;

public class SDKServiceHelper {

    public static void arRecNoAssignSettle(NoAssignSettleParam param) {
        ArApServiceAPIFactory.getSettleService(ServiceNameEnum.ARRECSETTLE.getValue()).settle(param);
    }

    public static void arRecAssignSettle(AssignSettleParam param) {
        ArApServiceAPIFactory.getSettleService(ServiceNameEnum.ARRECSETTLE.getValue()).assignSettle(param);
    }

    public static void arApNoAssignSettle(NoAssignSettleParam param) {
        ArApServiceAPIFactory.getSettleService(ServiceNameEnum.ARAPSETTLE.getValue()).settle(param);
    }

    public static void arApAssignSettle(AssignSettleParam param) {
        ArApServiceAPIFactory.getSettleService(ServiceNameEnum.ARAPSETTLE.getValue()).assignSettle(param);
    }

    public static void arSelfNoAssignSettle(NoAssignSettleParam param) {
        ArApServiceAPIFactory.getSettleService(ServiceNameEnum.ARSELFSETTLE.getValue()).settle(param);
    }

    public static void arSelfAssignSettle(AssignSettleParam param) {
        ArApServiceAPIFactory.getSettleService(ServiceNameEnum.ARSELFSETTLE.getValue()).assignSettle(param);
    }

    public static void recPayNoAssignSettle(NoAssignSettleParam param) {
        ArApServiceAPIFactory.getSettleService(ServiceNameEnum.RECPAYSETTLE.getValue()).settle(param);
    }

    public static void recPayAssignSettle(AssignSettleParam param) {
        ArApServiceAPIFactory.getSettleService(ServiceNameEnum.RECPAYSETTLE.getValue()).assignSettle(param);
    }

    public static void recSelfNoAssignSettle(NoAssignSettleParam param) {
        ArApServiceAPIFactory.getSettleService(ServiceNameEnum.RECSELFSETTLE.getValue()).settle(param);
    }

    public static void recSelfAssignSettle(AssignSettleParam param) {
        ArApServiceAPIFactory.getSettleService(ServiceNameEnum.RECSELFSETTLE.getValue()).assignSettle(param);
    }
}
