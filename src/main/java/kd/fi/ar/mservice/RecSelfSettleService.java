/*
 * Offsets receipts against negative receipts under the RECSELF relation through the shared settle
 * template.
 */
package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 收收抵销: receipts against negative receipts.
 */
public class RecSelfSettleService extends AbstractSettleTemplate {

    public RecSelfSettleService() {
        // Both sides are cas_recbill, and RecSelfManualSettleService names the same relation.
        super(SettleRelationEnum.RECSELF.getValue(), "cas_recbill", "cas_recbill");
    }
}
