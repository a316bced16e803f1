/*
 * Pushes receivable bills to receivable adjustment bills, using a default conversion rule for the
 * two-argument head push. getPushParam packs adjustment results and extension fields into a string
 * args map on one param. On a head push, checkParam validates each param's map through
 * isCheckAmtRules and merges it into an instance field. getPushArgsMap returns that field, so the
 * push args reflect the latest checkParam call.
 */
package kd.fi.ar.mservice.api.push;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.arapcommon.api.param.AssignBillPushParam;

/**
 *
 * @Description: 其他应收补充：应收调整单
 */
public class FinArAdjustServiceImpl extends PushFinArBillServiceImpl {
    /**缺省的应收调整单下推转换规则参数*/
    private String adjustRuleId = "646772185041512448";
    /**
     * Filled anew by each checkParam from the call's params. A later param's value replaces an
     * earlier one under the same key.
     */
    private Map<String, String> pushArgsMap=new HashMap<>(8);


    @Override
    protected void checkParam(String sourEntity, String sourEntryEntity, List<AssignBillPushParam> paramList, boolean assignEntry) {
        super.checkParam(sourEntity,sourEntryEntity,paramList,assignEntry);
        //校验参数，金额规则校验和取保存下推的特殊配置
        pushArgsMap.clear();
        if (!assignEntry) {
            for (AssignBillPushParam param : paramList) {
                long sourceId = param.getSourBillId();
                // 下推特殊配置参数
                Map<String, String> adjustPushArgsMap = param.getAdjustPushArgsMap();
                // Every head push param needs an args map, such as one built by getPushParam from
                // a resultMap. The error message names the source bill id.
                if (adjustPushArgsMap==null) {
                    throw new KDBizException(ResManager.loadKDString("源单id为:%s，的应收单下推调整没有下推参数，请检查。", "FinArAdjustServiceImpl_0", "fi-ar-mservice", sourceId));
                }
                // 金额校验
                if (isCheckAmtRules(adjustPushArgsMap)) {
                    pushArgsMap.putAll(adjustPushArgsMap);
                }
            }
        }
    }

    /**
     * Returns true, or throws KDBizException when a rule is broken. Both totals are parsed from
     * strings, so a missing key or a non-numeric value fails with NullPointerException or
     * NumberFormatException before any rule is checked.
     */
    public boolean isCheckAmtRules(Map<String, String> adjustPushArgsMap) {
        String adjustType = adjustPushArgsMap.get("adjusttype");
        BigDecimal adjusTtotalAmt = new BigDecimal(adjustPushArgsMap.get("adjusttotalamt"));
        BigDecimal adjusTtotalTaxAmt = new BigDecimal(adjustPushArgsMap.get("adjusttotaltaxamt"));

        // compareTo ignores scale, so "0" and "0.00" both count as zero, and at least one of the
        // two totals must be nonzero.
        if (adjusTtotalAmt.compareTo(BigDecimal.ZERO) == 0 && adjusTtotalTaxAmt.compareTo(BigDecimal.ZERO) == 0) {
            throw new KDBizException(ResManager.loadKDString("调整总金额、调整总税额、不可都为空，请修改。", "FinArAdjustServiceImpl_1", "fi-ar-mservice"));
        }


        // Zero is allowed here: buckle with amount -100 and tax 0 passes, while amount 5 fails.
        // Types other than the three named here get only the zero check above.
        if ("buckle".equals(adjustType) || "rebate".equals(adjustType)) {
            if (adjusTtotalAmt.compareTo(BigDecimal.ZERO) > 0) {
                throw new KDBizException(ResManager.loadKDString("调整类型为扣罚款/返利折扣，调整总金额必须为负数。", "FinArAdjustServiceImpl_2", "fi-ar-mservice"));
            }
            if (adjusTtotalTaxAmt.compareTo(BigDecimal.ZERO) > 0) {
                throw new KDBizException(ResManager.loadKDString("调整类型为扣罚款/返利折扣，调整总税额必须为负数。","FinArAdjustServiceImpl_3", "fi-ar-mservice"));
            }
        }
        // The mirror of the rule above: overdue totals may be zero or positive but never negative.
        if ("overdue".equals(adjustType)) {
            if (adjusTtotalAmt.compareTo(BigDecimal.ZERO) < 0) {
                throw new KDBizException(ResManager.loadKDString("调整类型为逾期利息，调整总金额必须为正数。","FinArAdjustServiceImpl_4", "fi-ar-mservice"));
            }
            if (adjusTtotalTaxAmt.compareTo(BigDecimal.ZERO) < 0) {
                throw new KDBizException(ResManager.loadKDString("调整类型为逾期利息，调整总税额必须为正数。","FinArAdjustServiceImpl_5", "fi-ar-mservice"));
            }
        }
        return true;
    }

    public List<Object> assignBillPush(String sourEntity, List<AssignBillPushParam> paramList) {
        // Head push with the default adjustment rule; the three-argument overload passes its own
        // rule through unchanged.
        return super.assignBillPush(sourEntity, paramList, adjustRuleId);
    }
    @Override
    public List<Object> assignBillPush(String sourEntity, List<AssignBillPushParam> paramList,String ruleId) {
        return super.assignBillPush(sourEntity, paramList, ruleId);
    }


    /**
     * 根据调整结果和扩展字段组装下推参数
     * @param resultMap
     * @param sourBillId
     * @return
     */
    public List<AssignBillPushParam> getPushParam(Map<String, Map<String, Object>> resultMap,Long sourBillId){
        // Without a resultMap entry, the single returned param has no args map, and checkParam
        // rejects it on a head push.
        Map<String, Object> adjustMap = resultMap.get("resultMap");
        List<AssignBillPushParam> pushParamList = new ArrayList<>(2);
        AssignBillPushParam pushParam = new AssignBillPushParam(sourBillId);
        if(adjustMap != null){
            Map<String, String> adjustPushArgsMap = new HashMap<>(4);

            // All three values must be present, because toString on a missing one throws
            // NullPointerException.
            adjustPushArgsMap.put("adjusttotalamt", adjustMap.get("adjusttotalamt").toString());
            //需要取出调整总税额，并将其转成　字符串　类型
            adjustPushArgsMap.put("adjusttotaltaxamt", adjustMap.get("adjusttotaltaxamt").toString());
            //需要取出调整类型，并将其转成　字符串　类型
            adjustPushArgsMap.put("adjusttype", adjustMap.get("adjusttype").toString());

            Map<String, Object> extFiledsMap = resultMap.get("extFiledsMap");
            if(extFiledsMap != null && extFiledsMap.size() > 0){
                // Extension fields are copied as strings after the three totals, so a field with
                // the same key replaces one of them; null values are skipped.
                for (Map.Entry<String, Object> entry : extFiledsMap.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if(value == null){
                        continue;
                    }
                    adjustPushArgsMap.put(key, value.toString());
                }
            }
            pushParam.setAdjustPushArgsMap(adjustPushArgsMap);
        }
        pushParamList.add(pushParam);
        return pushParamList;
    }

    @Override
    protected Map<String, String> getPushArgsMap() {
        // Returns the field itself, which holds what the latest checkParam merged and is empty
        // before any call.
        return pushArgsMap;
    }

}
