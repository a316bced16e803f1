package kd.fi.ar.mservice.verify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.ar.mservice.helper.VerifyServiceHelper;
import kd.fi.arapcommon.enums.VerifyModeEnum;
import kd.fi.arapcommon.enums.VerifyRelationEnum;
import kd.fi.arapcommon.vo.BillVerifyVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;
import kd.fi.arapcommon.vo.VerifyRecordVO;

/**
 * 应收出库核销: sales-out entries (im_saloutbill, main side) against revenue confirmation entries
 * (ar_revcfmbill, assistant side). The confirmations and their source receivables are updated by
 * AbstractArVerifyService; the sales-out bills are written back by the supply chain.
 */
public class ArSaloutVerifyService extends AbstractArVerifyService {

    /**
     * Sales-out entries meet confirmations only as rows chosen for manual verification (verifyByVO);
     * building the main list from whole bills is the self-verification's (SalSelfVerifyService).
     */
    protected List<BillVerifyVO> getMainListVO(DynamicObject[] mains) {
        throw new KDBizException(ResManager.loadKDString("应收出库核销只支持按选中行核销。", "ArSaloutVerifyService_0",
                "fi-ar-mservice"));
    }

    /**
     * 回写销售出库单: one row per record with the verified quantity and amount, and the
     * confirmed amount of the revenue confirmations.
     */
    protected void disposeMainBill(List<VerifyRecordVO> voList, SettleSchemeVO scheme) {
        List<Map<String, Object>> disposeList = new ArrayList<>(voList.size());
        for (VerifyRecordVO vo : voList) {
            Map<String, Object> rowMap = new HashMap<>();
            rowMap.put("entity", vo.getBillType());
            rowMap.put("orgid", vo.getOrgId());
            rowMap.put("pk", vo.getMainBillId());
            rowMap.put("entrypk", vo.getMainBillEntryId());
            rowMap.put("measureunit", vo.getMeasureunitId());
            rowMap.put("verifyqty", vo.getVerifyQty());
            rowMap.put("verifybaseqty", vo.getVerifyBaseQty());
            rowMap.put("needDisposeRemain", !VerifyModeEnum.AUTO.getValue().equals(vo.getSettleType()));
            rowMap.put("verifyrelation", getSettleRelation());
            rowMap.put("verifytype", vo.getSettleType());
            rowMap.put("verifyamt", vo.getVerifyAmt());
            rowMap.put("confirmamt", vo.getTotalSettleAmt());
            rowMap.put("iswrittenoffverify", scheme.isRedVerifyRecord());
            disposeList.add(rowMap);
        }
        VerifyServiceHelper.invokeDisposeScmc(voList, disposeList, scheme);
    }

    protected String getSettleRelation() {
        return VerifyRelationEnum.ARSALOUT.getValue();
    }
}
