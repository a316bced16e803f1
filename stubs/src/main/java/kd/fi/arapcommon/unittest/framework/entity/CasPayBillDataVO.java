// Stand-in for the sibling AR/AP library's test framework: head data of a test bill.
package kd.fi.arapcommon.unittest.framework.entity;

public class CasPayBillDataVO extends BillDataVO<CasPayBillDataVO> {

    public static CasPayBillDataVO New() {
        return new CasPayBillDataVO();
    }

    public CasPayBillDataVO setAsstactId(Long asstactId) {
        return setCounterpartyId(asstactId);
    }
}
