/*
 * Settles receivables against their warranty transfer receivables under the ARTRANSWAR relation
 * through the settle template.
 */
package kd.fi.ar.mservice;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * 应收转质保金: receivables against their warranty transfer receivables.
 */
public class ArPremSettleService extends AbstractSettleTemplate {

    public ArPremSettleService() {
        // The main and assistant entities are both ar_finarbill.
        super(SettleRelationEnum.ARTRANSWAR.getValue(), "ar_finarbill", "ar_finarbill");
    }
}
