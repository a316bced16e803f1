package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * 坏账收回: bad-debt loss bills (main) against receipts, 手工结算.
 */
public class BaddebtRecoveryManualSettleService extends AbstractManualSettleService {

    public BaddebtRecoveryManualSettleService() {
        super(SettleRelationEnum.BADDEBTRECOVERY.getValue());
    }
}
