package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * 应收红蓝对冲: blue receivables (main) against red ones, 手工结算.
 */
public class ArSelfManualSettleService extends AbstractManualSettleService {

    public ArSelfManualSettleService() {
        super(SettleRelationEnum.ARSELF.getValue());
    }
}
