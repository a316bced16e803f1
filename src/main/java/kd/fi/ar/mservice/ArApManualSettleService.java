package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * 应收核销应付: receivables (main) against payables, 手工结算.
 */
public class ArApManualSettleService extends AbstractManualSettleService {

    public ArApManualSettleService() {
        super(SettleRelationEnum.ARAPSETTLE.getValue());
    }
}
