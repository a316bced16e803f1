// Stand-in for the sibling AR/AP library's test framework: saves and deletes settle schemes.
package kd.fi.arapcommon.unittest.scene.process.settle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * A settle scheme (ar_settlescheme) names the org, the settle relation and, by bill number, the
 * main and the assistant bills it settles.
 */
public class SchemeSettleUnitTestHelper {
    private static final String ENTITY = "ar_settlescheme";

    /**
     * @param newAlgorithm always true in the scenes: the scheme runs the new settle algorithm
     */
    public static DynamicObject buildScheme(DynamicObject org, String settleRelation, String mainBillNo, String asstBillNo,
                                            boolean newAlgorithm) {
        String number = settleRelation + "_" + mainBillNo + "_" + asstBillNo;
        DeleteServiceHelper.delete(ENTITY, new QFilter("number", "=", number).toArray());
        DynamicObject scheme = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        scheme.set("number", number);
        scheme.set("org", org);
        scheme.set("settlerelation", settleRelation);
        scheme.set("mainbillno", mainBillNo);
        scheme.set("asstbillno", asstBillNo);
        scheme.set("newalgorithm", newAlgorithm);
        SaveServiceHelper.save(new DynamicObject[]{scheme});
        return scheme;
    }

    public static void deleteScheme(DynamicObject scheme) {
        DeleteServiceHelper.delete(ENTITY, new QFilter("id", "=", scheme.getPkValue()).toArray());
    }
}
