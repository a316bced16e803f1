package kd.fi.ar.mservice.verify;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.arapcommon.enums.VerifyRelationEnum;
import kd.fi.arapcommon.service.AbstractVerifyTemplate;

/**
 * Maps verify relations to verify service class names. Each lookup creates a new instance by class
 * name.
 */
public class VerifyServiceFactory {

    private static Map<String, String> serviceMap = new HashMap<>();

    static {
        serviceMap.put(VerifyRelationEnum.ARSALOUT.getValue(), "kd.fi.ar.mservice.verify.ArSaloutVerifyService"); // 应收出库核销
        serviceMap.put(VerifyRelationEnum.ARSALRETURN.getValue(), "kd.fi.ar.mservice.verify.ArSalreturnVerifyService"); // 应收退货核销
    }

    /**
     * 通过核销关系获取核销实现类
     *
     * @param verifyRelation 核销关系
     * @return 核销实现类
     */
    public static AbstractVerifyTemplate getService(String verifyRelation) {
        String className = serviceMap.get(verifyRelation);
        if (className == null) {
            throw new KDBizException(ResManager.loadKDString("%s对应的核销服务实现未找到", "VerifyServiceFactory_0",
                    "fi-ar-mservice", verifyRelation));
        }
        return (AbstractVerifyTemplate) TypesContainer.createInstance(className);
    }
}
