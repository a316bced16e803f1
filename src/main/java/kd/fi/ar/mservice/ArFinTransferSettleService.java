/*
 * Settles a receivable against its adjusting receivable under the ARTRANSFER relation through the
 * shared settle template.
 */
package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 财务调账核销-应收方: a receivable against its adjusting receivable.
 */
public class ArFinTransferSettleService extends AbstractSettleTemplate {

    public ArFinTransferSettleService() {
        // Both sides are ar_finarbill, so only the relation key tells this apart from ARSELF and
        // ARTRANSWAR.
        super(SettleRelationEnum.ARTRANSFER.getValue(), "ar_finarbill", "ar_finarbill");
    }
}
