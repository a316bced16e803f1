package kd.fi.ar.mservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.service.IManualSettleService;
import kd.fi.arapcommon.vo.ManualSettleParam;

/**
 * 手工结算: a manual settle service names its relation; the settle service of that relation
 * settles the rows.
 */
abstract class AbstractManualSettleService implements IManualSettleService {

    private final String settleRelation;

    protected AbstractManualSettleService(String settleRelation) {
        this.settleRelation = settleRelation;
    }

    @Override
    public void manualSettle(DynamicObject[] mainRows, DynamicObject[] asstRows, ManualSettleParam param) {
        SettleServiceFactory.getService(settleRelation).manualSettle(mainRows, asstRows, param);
    }
}
