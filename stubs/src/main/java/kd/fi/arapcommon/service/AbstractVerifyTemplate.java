// Stand-in for the sibling AR/AP library: verification template (match, save records, update bills, undo).
package kd.fi.arapcommon.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.arapcommon.vo.BillVerifyVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;
import kd.fi.arapcommon.vo.VerifyRecordEntryVO;
import kd.fi.arapcommon.vo.VerifyRecordVO;

/**
 * Verification between a main and an assistant side of bill entries. A subclass names its relation
 * and builds the verify lists; the flow is: lists, doVerify (matching), afterVerify (save the
 * records, update both sides). unVerify undoes saved records: both sides are updated in reverse
 * and the records are deleted. Each run is one transaction.
 */
public abstract class AbstractVerifyTemplate {

    protected final Log logger = LogFactory.getLog(getClass());

    /**
     * Verifies whole bills: the lists are built from the bills' entries.
     */
    public List<VerifyRecordVO> verify(DynamicObject[] mains, DynamicObject[] assts, SettleSchemeVO scheme,
            String verifyMode) {
        return verifyByVO(getMainListVO(mains), getAsstListVO(assts), scheme, verifyMode);
    }

    /**
     * Verifies prepared lists.
     *
     * @param verifyMode VerifyModeEnum value, kept on the records
     */
    public List<VerifyRecordVO> verifyByVO(List<BillVerifyVO> mainList, List<BillVerifyVO> asstList,
            SettleSchemeVO scheme, String verifyMode) {
        try (TXHandle tx = TX.required("verify")) {
            try {
                List<VerifyRecordVO> resultList = doVerify(mainList, asstList, scheme, verifyMode);
                afterVerify(resultList, scheme);
                return resultList;
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
    }

    /**
     * Undoes saved verify records of this relation: the assistant and main bills get the verified
     * quantities and amounts back, then the records are deleted. The caller sets the scheme's
     * other flags (red-red records keep the inventory cost).
     */
    public void unVerify(DynamicObject[] verifyRecords, SettleSchemeVO scheme) {
        if (verifyRecords == null || verifyRecords.length == 0) {
            return;
        }
        List<VerifyRecordVO> voList = new ArrayList<>(verifyRecords.length);
        List<VerifyRecordEntryVO> entryList = new ArrayList<>();
        List<Object> pks = new ArrayList<>(verifyRecords.length);
        for (DynamicObject record : verifyRecords) {
            VerifyRecordVO vo = converDyn2VO(record);
            voList.add(vo);
            entryList.addAll(vo.getVrEntrys());
            pks.add(record.getPkValue());
        }
        scheme.setSettle(false);
        try (TXHandle tx = TX.required("unverify")) {
            try {
                disposeAsstBill(entryList, scheme);
                disposeMainBill(voList, scheme);
                DeleteServiceHelper.delete(verifyRecords[0].getDataEntityType().getName(),
                        new QFilter[] { new QFilter("id", "in", pks) });
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
    }

    protected abstract List<BillVerifyVO> getMainListVO(DynamicObject[] mains);

    protected abstract List<BillVerifyVO> getAsstListVO(DynamicObject[] assts);

    /** Matches the lists into records; saves nothing. */
    protected abstract List<VerifyRecordVO> doVerify(List<BillVerifyVO> mainList, List<BillVerifyVO> asstList,
            SettleSchemeVO scheme, String settleType);

    /** Saves the records, sets the scheme's record pks and updates both sides. */
    protected abstract void afterVerify(List<VerifyRecordVO> resultList, SettleSchemeVO scheme);

    /** A saved verify record as a VO, for unVerify. */
    protected abstract VerifyRecordVO converDyn2VO(DynamicObject result);

    /** Updates the main-side bills; scheme.isSettle() false means undo. */
    protected abstract void disposeMainBill(List<VerifyRecordVO> voList, SettleSchemeVO scheme);

    /** Updates the assistant-side bills; scheme.isSettle() false means undo. */
    protected abstract void disposeAsstBill(List<VerifyRecordEntryVO> entryList, SettleSchemeVO scheme);

    /** The VerifyRelationEnum value of this service. */
    protected abstract String getSettleRelation();
}
