/*
 * Settles receivables against payables under the ARAPSETTLE relation, the reverse pairing of the
 * APARSETTLE service.
 */
package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 应收核销应付: receivables against payables.
 */
public class ArApSettleService extends AbstractSettleTemplate {

    public ArApSettleService() {
        // The entity order is the reverse of ApAr4UnAutoSettleService.
        super(SettleRelationEnum.ARAPSETTLE.getValue(), "ar_finarbill", "ap_finapbill");
    }
}
