/*
 * Maps settlement service names to implementation class names in two static tables, one for
 * automatic and one for manual settlement, and instantiates the mapped class by name on each
 * lookup. Both tables are filled once in the static initializer and are only read afterwards. A
 * name with no entry raises a RuntimeException carrying a localized message.
 */
package kd.fi.ar.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.arapcommon.service.AbstractSettleTemplate;
import kd.fi.arapcommon.service.IManualSettleService;

public class SettleServiceFactory {

    /**
     * Automatic-settlement table. Both arliqsettle and liqsettle name LiquidationSettleService.
     */
    private static Map<String, String> serviceMap = new HashMap<>();
    /**
     * Manual-settlement table. It holds only some of the automatic names, so a name such as
     * arwriteoff resolves for getService but throws in getManualService.
     */
    private static Map<String, String> manualServiceMap = new HashMap<>();

    // 服务名称与服务实现类的映射
    static {
        serviceMap.put("recsettle", "kd.fi.ar.mservice.ArReceiveSettleService"); //收款核销应收
        serviceMap.put("arself", "kd.fi.ar.mservice.ArSelfSettleService");
        serviceMap.put("recself", "kd.fi.ar.mservice.RecSelfSettleService");
        serviceMap.put("artransfer", "kd.fi.ar.mservice.ArFinTransferSettleService"); //财务调账核销-应收方
        serviceMap.put("arapsettle", "kd.fi.ar.mservice.ArApSettleService");
        serviceMap.put("arwriteoff", "kd.fi.ar.mservice.ArFinWriteOffSettleService"); // 核销确认
        serviceMap.put("recpaysettle", "kd.fi.ar.mservice.RecPaySettleService");
        serviceMap.put("payrecsettle", "kd.fi.ar.mservice.PayRec4UnAutoSettleService");
        serviceMap.put("arpaysettle", "kd.fi.ar.mservice.ArPay4UnAutoSettleService");
        serviceMap.put("arpaymentsettle", "kd.fi.ar.mservice.ArPaySettleService");
        serviceMap.put("aparsettle", "kd.fi.ar.mservice.ApAr4UnAutoSettleService");
        serviceMap.put("aprecsettle", "kd.fi.ar.mservice.ApRec4UnAutoSettleService");
        serviceMap.put("baddebtloss", "kd.fi.ar.mservice.BaddebtLossSettleService"); // 坏账损失核销应收
        serviceMap.put("baddebtrecovery", "kd.fi.ar.mservice.BaddebtRecoverySettleService"); // 坏账收回核销应收
        serviceMap.put("arliqsettle", "kd.fi.ar.mservice.LiquidationSettleService"); // 清算结转核销应收
        serviceMap.put("recclearing", "kd.fi.ar.mservice.RecClearingSettleService");
        serviceMap.put("artranswar", "kd.fi.ar.mservice.ArPremSettleService");
        
        // 手工结算
        manualServiceMap.put("recsettle", "kd.fi.ar.mservice.ArRecManualSettleService"); // 收款核销应收 手工结算
        manualServiceMap.put("arapsettle", "kd.fi.ar.mservice.ArApManualSettleService"); // 应收核销应付 手工结算
        manualServiceMap.put("recpaysettle", "kd.fi.ar.mservice.RecPayManualSettleService"); // 收款核销付款 手工结算
        manualServiceMap.put("baddebtrecovery", "kd.fi.ar.mservice.BaddebtRecoveryManualSettleService");
        serviceMap.put("liqsettle", "kd.fi.ar.mservice.LiquidationSettleService");
        manualServiceMap.put("arpaysettle", "kd.fi.ar.mservice.ArPayManualSettleService");
        manualServiceMap.put("arself", "kd.fi.ar.mservice.ArSelfManualSettleService");
        manualServiceMap.put("recself", "kd.fi.ar.mservice.RecSelfManualSettleService");
    }

    /**
     * 自动核销时，通过服务名称获取实现核销实现类
     *
     * @param serviceName 服务名称
     * @return 核销实现类
     */
    public static AbstractSettleTemplate getService(String serviceName) {

        // A null or unknown name finds no entry in the HashMap and leads to the exception below.
        String className = serviceMap.get(serviceName);
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到", "SettleServiceFactory_0", "fi-ar-mservice"), serviceName));
        }

        // The instance is cast to AbstractSettleTemplate, so a mapped class of another type fails
        // here with a ClassCastException.
        return (AbstractSettleTemplate) TypesContainer.createInstance(className);
    }

    /**
     * 手工核销时，通过服务名称获取实现核销实现类
     *
     * @param serviceName 服务名称
     * @return 核销实现类
     */
    public static IManualSettleService getManualService(String serviceName) {
        // Lookup rules match getService, but against the manual table.
        String className = manualServiceMap.get(serviceName);
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到", "SettleServiceFactory_0", "fi-ar-mservice"), serviceName));
        }

        // The cast to IManualSettleService means a mapped class not implementing it fails with a
        // ClassCastException.
        return (IManualSettleService) TypesContainer.createInstance(className);
    }
}
