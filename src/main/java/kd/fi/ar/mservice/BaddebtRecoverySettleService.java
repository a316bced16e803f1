/*
 * Settles bad-debt loss bills against the receipts that recover them, under the BADDEBTRECOVERY
 * relation.
 */
package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 坏账收回核销应收: bad-debt losses recovered by receipts.
 */
public class BaddebtRecoverySettleService extends AbstractSettleTemplate {

    public BaddebtRecoverySettleService() {
        // The loss bill comes first here, whereas BaddebtLossSettleService lists it second.
        super(SettleRelationEnum.BADDEBTRECOVERY.getValue(), "ar_baddebtlossbill", "cas_recbill");
    }
}
