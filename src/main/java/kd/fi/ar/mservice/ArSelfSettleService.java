/*
 * Offsets blue receivables against red ones under the ARSELF relation through the shared settle
 * template.
 */
package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 应收-应收抵销: blue receivables against red ones.
 */
public class ArSelfSettleService extends AbstractSettleTemplate {

    public ArSelfSettleService() {
        // Both sides are ar_finarbill, so the relation key alone marks this pairing.
        super(SettleRelationEnum.ARSELF.getValue(), "ar_finarbill", "ar_finarbill");
    }
}
