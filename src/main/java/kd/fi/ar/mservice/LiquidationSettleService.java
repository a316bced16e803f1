package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 清算结转核销应收: receivables against liquidation bills (keys arliqsettle and liqsettle).
 */
public class LiquidationSettleService extends AbstractSettleTemplate {

    public LiquidationSettleService() {
        super(SettleRelationEnum.ARLIQSETTLE.getValue(), "ar_finarbill", "ar_liquidation");
    }
}
