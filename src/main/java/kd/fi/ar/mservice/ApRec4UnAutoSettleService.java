package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 应付核销收款: negative payables (supplier refunds) against receipts.
 */
public class ApRec4UnAutoSettleService extends AbstractSettleTemplate {

    public ApRec4UnAutoSettleService() {
        super(SettleRelationEnum.APRECSETTLE.getValue(), "ap_finapbill", "cas_recbill");
    }

    /**
     * A supplier refund payable is negative, its receipt positive.
     */
    @Override
    protected boolean isOppositeSign() {
        return true;
    }
}
