// Stand-in for the sibling AR/AP library: settle services by API service name.
package kd.fi.arapcommon.factory;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.arapcommon.api.settle.ISettleService;

/**
 * Reaches the AR app's settle services by class name, as the platform does.
 */
public class ArApServiceAPIFactory {

    private static final Map<String, String> settleServices = new HashMap<>();

    static {
        settleServices.put("arrecsettle", "kd.fi.ar.mservice.ArReceiveSettleService");
        settleServices.put("arrecclaimsettle", "kd.fi.ar.mservice.ArReceiveSettleService");
        settleServices.put("arapsettle", "kd.fi.ar.mservice.ArApSettleService");
        settleServices.put("arselfsettle", "kd.fi.ar.mservice.ArSelfSettleService");
        settleServices.put("recpaysettle", "kd.fi.ar.mservice.RecPaySettleService");
        settleServices.put("recselfsettle", "kd.fi.ar.mservice.RecSelfSettleService");
    }

    public static ISettleService getSettleService(String serviceName) {
        String className = settleServices.get(serviceName);
        if (className == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("%s对应的服务实现未找到", "ArApServiceAPIFactory_0", "fi-arapcommon"), serviceName));
        }
        return (ISettleService) TypesContainer.createInstance(className);
    }
}
