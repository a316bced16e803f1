package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 收款清算: liquidation bills against the receipts they clear.
 */
public class RecClearingSettleService extends AbstractSettleTemplate {

    public RecClearingSettleService() {
        super(SettleRelationEnum.RECCLEARING.getValue(), "ar_liquidation", "cas_recbill");
    }
}
