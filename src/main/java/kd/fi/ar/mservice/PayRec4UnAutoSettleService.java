/*
 * Settles payments (cas_paybill) against receipts (cas_recbill) under the PAYRECSETTLE relation
 * through the settle template.
 */
package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 付款核销收款: payments against receipts.
 */
public class PayRec4UnAutoSettleService extends AbstractSettleTemplate {

    public PayRec4UnAutoSettleService() {
        // Payment entity first; RecPaySettleService lists the same two entities the other way
        // round.
        super(SettleRelationEnum.PAYRECSETTLE.getValue(), "cas_paybill", "cas_recbill");
    }
}
