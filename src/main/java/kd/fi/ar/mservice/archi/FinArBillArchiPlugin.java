/*
 * Points the shared financial-bill archive logic at the ar_finarbill entity and its
 * settlement-record entity ar_settlerecord by overriding two key getters.
 */
package kd.fi.ar.mservice.archi;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.service.archi.AbstractFinBillArchiPlugin;

public class FinArBillArchiPlugin extends AbstractFinBillArchiPlugin {
    private static Log logger = LogFactory.getLog(FinArBillArchiPlugin.class);

    @Override
    public String getSettleRecordEntity() {
        return "ar_settlerecord";
    }

    @Override
    public String getEntityKey() {
        return "ar_finarbill";
    }

}
