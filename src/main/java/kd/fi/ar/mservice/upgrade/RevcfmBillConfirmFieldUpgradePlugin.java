/*
 * Configures the batched upgrade of ar_revcfmbill over the half-year data range, naming the
 * handler by its fully qualified class name, which must stay in step with that class.
 */
package kd.fi.ar.mservice.upgrade;

import kd.fi.arapcommon.enums.UpgradeDataRangeEnum;
import kd.fi.arapcommon.service.upgrade.AbstractUpgradePlugin;
import kd.fi.arapcommon.vo.BatchUpdateParam;

public class RevcfmBillConfirmFieldUpgradePlugin extends AbstractUpgradePlugin {

    @Override
    protected BatchUpdateParam getPluginParamVO() {
        BatchUpdateParam paramVO = new BatchUpdateParam();
        paramVO.setUpgradeDataRange(UpgradeDataRangeEnum.HALFYEAR);
        paramVO.setBizObj("ar_revcfmbill");
        paramVO.setPlugin("kd.fi.ar.mservice.upgrade.RevcfmBillConfirmFieldUpgradeHandle");
        return paramVO;
    }
}
