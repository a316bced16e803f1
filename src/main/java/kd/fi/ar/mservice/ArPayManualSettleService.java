package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * 应收退款: refund receivables (main) against payments, 手工结算.
 */
public class ArPayManualSettleService extends AbstractManualSettleService {

    public ArPayManualSettleService() {
        super(SettleRelationEnum.ARPAYSETTLE.getValue());
    }
}
