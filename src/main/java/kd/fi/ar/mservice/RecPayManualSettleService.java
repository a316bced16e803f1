package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * 收款核销付款: receipts (main) against payments, 手工结算.
 */
public class RecPayManualSettleService extends AbstractManualSettleService {

    public RecPayManualSettleService() {
        super(SettleRelationEnum.RECPAYSETTLE.getValue());
    }
}
