/*
 * Settles payables (ap_finapbill) against receivables (ar_finarbill) through the shared settle
 * template, under the APARSETTLE relation.
 */
package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 应付核销应收: payables against receivables.
 */
public class ApAr4UnAutoSettleService extends AbstractSettleTemplate {

    public ApAr4UnAutoSettleService() {
        // No isOppositeSign override, so the template's default sign rule applies.
        super(SettleRelationEnum.APARSETTLE.getValue(), "ap_finapbill", "ar_finarbill");
    }
}
