package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 核销确认: financial receivables against the business receivables they write off.
 */
public class ArFinWriteOffSettleService extends AbstractSettleTemplate {

    public ArFinWriteOffSettleService() {
        super(SettleRelationEnum.ARWRITEOFF.getValue(), "ar_finarbill", "ar_busbill");
    }
}
