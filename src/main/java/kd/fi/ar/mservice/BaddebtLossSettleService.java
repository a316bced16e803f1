package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 坏账损失核销应收: receivables written off by bad-debt loss bills.
 */
public class BaddebtLossSettleService extends AbstractSettleTemplate {

    public BaddebtLossSettleService() {
        super(SettleRelationEnum.BADDEBTLOSS.getValue(), "ar_finarbill", "ar_baddebtlossbill");
    }
}
