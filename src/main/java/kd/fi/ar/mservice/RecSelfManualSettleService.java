package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * 收款红蓝对冲: blue receipts (main) against red ones, 手工结算.
 */
public class RecSelfManualSettleService extends AbstractManualSettleService {

    public RecSelfManualSettleService() {
        super(SettleRelationEnum.RECSELF.getValue());
    }
}
