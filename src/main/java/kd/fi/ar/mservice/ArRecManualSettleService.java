package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * 收款核销应收: receivables (main) against receipts, 手工结算.
 */
public class ArRecManualSettleService extends AbstractManualSettleService {

    public ArRecManualSettleService() {
        super(SettleRelationEnum.RECSETTLE.getValue());
    }
}
