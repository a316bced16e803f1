/*
 * Supplies the business receivable entity key, ar_busbill, to the shared business-bill archive
 * logic.
 */
package kd.fi.ar.mservice.archi;

import kd.fi.arapcommon.service.archi.AbstractBusBillArchiPlugin;

public class BusArBillArchiPlugin extends AbstractBusBillArchiPlugin {

    @Override
    public String getEntityKey() {
        return "ar_busbill";
    }
}
