package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 应收付款核销: negative receivables against payments.
 */
public class ArPaySettleService extends AbstractSettleTemplate {

    public ArPaySettleService() {
        super(SettleRelationEnum.ARPAYMENTSETTLE.getValue(), "ar_finarbill", "cas_paybill");
    }

    /**
     * A refund receivable is negative, its payment positive.
     */
    @Override
    protected boolean isOppositeSign() {
        return true;
    }
}
