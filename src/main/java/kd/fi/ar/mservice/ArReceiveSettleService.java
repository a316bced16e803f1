/*
 * Settles receivables against receipts (cas_recbill) under the RECSETTLE relation, which
 * ArRecManualSettleService also names.
 */
package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 收款核销应收: receivables settled by receipts.
 */
public class ArReceiveSettleService extends AbstractSettleTemplate {

    public ArReceiveSettleService() {
        // No isOppositeSign override: both sides keep the template's default sign rule.
        super(SettleRelationEnum.RECSETTLE.getValue(), "ar_finarbill", "cas_recbill");
    }
}
