/*
 * Names the receivable liquidation service and directs the inherited liquidation push to the
 * ar_liquidation entity.
 */
package kd.fi.ar.mservice.api.push;

import kd.bos.script.annotations.KSObject;
import kd.fi.arapcommon.api.param.ServiceNameEnum;
import kd.fi.arapcommon.api.push.AbstractPushLiquidationService;

/**
 * 清算服务实现
 */
@KSObject
public class PushArLiquidationBillServiceImpl extends AbstractPushLiquidationService {
    public String getServiceName() {

        return ServiceNameEnum.PUSHARLIQUIDATION.getValue();
    }

    protected String getTargetEntity() {
        return "ar_liquidation";
    }
}
