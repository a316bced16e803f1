/*
 * Settles receipts against payments under the RECPAYSETTLE relation, which
 * RecPayManualSettleService also names.
 */
package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 收款核销付款: receipts against payments.
 */
public class RecPaySettleService extends AbstractSettleTemplate {

    public RecPaySettleService() {
        // Receipts come first and payments second, with the template's default sign rule.
        super(SettleRelationEnum.RECPAYSETTLE.getValue(), "cas_recbill", "cas_paybill");
    }
}
