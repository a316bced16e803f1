package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 应收退款: negative receivables (refunds) against payments.
 */
public class ArPay4UnAutoSettleService extends AbstractSettleTemplate {

    public ArPay4UnAutoSettleService() {
        super(SettleRelationEnum.ARPAYSETTLE.getValue(), "ar_finarbill", "cas_paybill");
    }

    /**
     * A refund receivable is negative, its payment positive.
     */
    @Override
    protected boolean isOppositeSign() {
        return true;
    }
}
