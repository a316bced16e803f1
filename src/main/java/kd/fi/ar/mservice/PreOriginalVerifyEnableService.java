/*
 * Checks whether the write-off schemes that a pre-invoicing mode depends on are enabled, and
 * returns a small result map. The "onlytax" mode needs two checks and the "allamount" mode needs
 * one. Each failing check returns at once with success false and a localized message. Any other
 * mode, including null, passes.
 */
package kd.fi.ar.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.ar.mservice.helper.VerifyServiceHelper;

public class PreOriginalVerifyEnableService {

    /**
     * 根据预开票处理方式，校验“流程核销配置”中对应的核销方案是否已启用：
     * 1.仅税金入账：需启用应收开票核销方案和应收出库核销方案
     * 2.全额应收入账：需启用应收出库核销方案
     *
     * @param preParam 预开票处理方式
     * @return success 为是否通过校验，未通过时 message 为提示信息
     */
    public Map<String, Object> verifyIsEnalbeValidator(String preParam) {
        Map<String, Object> returnMap = new HashMap<>(2);
        // Putting the literal first keeps a null mode from throwing, so null falls through to
        // success true.
        if ("onlytax".equals(preParam)) {
            // 检查仅税金入账
            boolean originalIsEnble = VerifyServiceHelper.enablePreOriginalWfConfig(true);
            if (!originalIsEnble) {
                returnMap.put("success", Boolean.FALSE);
                returnMap.put("message", ResManager.loadKDString(
                        "预开票方式为仅税金入账时，需在“业务设置>核销设置>流程核销配置”启用“应收开票核销方案”及相关配置规则。",
                        "PreOriginalVerifyEnableService_0", "fi-ar-mservice"));
                return returnMap;
            }
            boolean salIsEnble = VerifyServiceHelper.enablePreOriginalWfConfig(false);
            if (!salIsEnble) {
                returnMap.put("success", Boolean.FALSE);
                returnMap.put("message", ResManager.loadKDString(
                        "预开票方式为仅税金入账时，需在“业务设置>核销设置>流程核销配置”启用“应收出库核销方案”及相关配置规则。",
                        "PreOriginalVerifyEnableService_2", "fi-ar-mservice"));
                return returnMap;
            }
        } else if ("allamount".equals(preParam)) {
            // 检查全额应收入账
            boolean isEnble = VerifyServiceHelper.enablePreOriginalWfConfig(false);
            if (!isEnble) {
                returnMap.put("success", Boolean.FALSE);
                returnMap.put("message", ResManager.loadKDString(
                        "预开票方式为全额应收入账时，需在“业务设置>核销设置>流程核销配置”启用“应收出库核销方案”及相关配置规则。",
                        "PreOriginalVerifyEnableService_1", "fi-ar-mservice"));
                return returnMap;
            }
        }
        // Reached only when every check for the mode passed, so a successful map holds no
        // "message" key.
        returnMap.put("success", Boolean.TRUE);
        return returnMap;
    }

}
