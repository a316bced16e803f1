/*
 * Tests FinArAdjustServiceImpl pushing adjustment bills from a saved ar_finarbill. The adjust args
 * (type, total amount and total tax) reach the service either through getPushParam from a nested
 * result map or set directly on each AssignBillPushParam. A head push without them is refused.
 * isCheckAmtRules is also checked on its own: both totals zero is refused, buckle and rebate need
 * negative nonzero totals, overdue needs positive ones, and buckle with -100 and tax 0 passes.
 */
package kd.fi.ar.mservice.api.push;

import static kd.fi.ar.mservice.api.push.PushTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DataStore;
import kd.fi.arapcommon.api.param.AssignBillPushParam;

public class FinArAdjustServiceImplTest {

    private final FinArAdjustServiceImpl service = new FinArAdjustServiceImpl();

    @Before
    public void setUp() {
        DataStore.clear();
    }

    /**
     * All three values travel as strings, such as "-100".
     */
    private static Map<String, String> args(String type, String amt, String taxAmt) {
        Map<String, String> args = new HashMap<>();
        args.put("adjusttype", type);
        args.put("adjusttotalamt", amt);
        args.put("adjusttotaltaxamt", taxAmt);
        return args;
    }

    @Test
    public void pushesAdjustmentWithItsArgsByDefaultRule() {
        DynamicObject src = bill("ar_finarbill", "entry", false, false, new double[]{1, 113, 13});
        Map<String, Map<String, Object>> resultMap = new HashMap<>();
        // The key resultMap holds the adjust args, and extFiledsMap holds extra target fields such
        // as remark.
        resultMap.put("resultMap", new HashMap<>(args("buckle", "-100", "-13")));
        Map<String, Object> ext = new HashMap<>();
        ext.put("remark", "late");
        resultMap.put("extFiledsMap", ext);

        // getPushParam turns the nested map and the source id into the param list.
        List<Object> ids = service.assignBillPush("ar_finarbill", service.getPushParam(resultMap, src.getLong("id")));

        DynamicObject bill = load(ids.get(0), "ar_finarbill");
        assertEquals("buckle", bill.getString("adjusttype"));
        assertEquals("-100", bill.getString("adjusttotalamt"));
        assertEquals("late", bill.getString("remark"));
        // The unsettled amount is the source row's 1 × 113 = 113.
        assertEquals(0, dec("113").compareTo(bill.getBigDecimal("unsettleamount")));
    }

    @Test
    public void laterPushTakesNoArgsOfAnEarlierOne() {
        DynamicObject src = bill("ar_finarbill", "entry", false, false, new double[]{1, 113, 13});
        AssignBillPushParam first = new AssignBillPushParam(src.getLong("id"));
        Map<String, String> firstArgs = args("buckle", "-100", "-13");
        // remark travels only in the first push's args map.
        firstArgs.put("remark", "late");
        first.setAdjustPushArgsMap(firstArgs);
        service.assignBillPush("ar_finarbill", params(first));
        AssignBillPushParam second = new AssignBillPushParam(src.getLong("id"));
        second.setAdjustPushArgsMap(args("overdue", "10", "1"));

        DynamicObject bill = load(service.assignBillPush("ar_finarbill", params(second)).get(0), "ar_finarbill");

        assertEquals("overdue", bill.getString("adjusttype"));
        // The second push's args have no remark, so its bill has none: args do not carry over from
        // one push to the next on the same service.
        assertNull(bill.getString("remark"));
    }

    @Test
    public void headPushWithoutAdjustArgsIsRefused() {
        DynamicObject src = bill("ar_finarbill", "entry", false, false, new double[]{1, 113, 13});
        try {
            service.assignBillPush("ar_finarbill", params(new AssignBillPushParam(src.getLong("id"))));
            fail();
        } catch (KDBizException e) {
            // The message embeds the source id.
            assertEquals("源单id为:" + src.getLong("id") + "，的应收单下推调整没有下推参数，请检查。", e.getMessage());
        }
    }

    @Test
    public void amountRulesRefuseZeroTotalsAndWrongSigns() {
        // Columns are adjust type, total amount, total tax and the expected message.
        String[][] cases = {
            {"overdue", "0", "0", "调整总金额、调整总税额、不可都为空，请修改。"},
            {"buckle", "10", "0", "调整类型为扣罚款/返利折扣，调整总金额必须为负数。"},
            {"rebate", "-10", "1", "调整类型为扣罚款/返利折扣，调整总税额必须为负数。"},
            {"overdue", "-10", "0", "调整类型为逾期利息，调整总金额必须为正数。"},
            {"overdue", "10", "-1", "调整类型为逾期利息，调整总税额必须为正数。"}};
        for (String[] c : cases) {
            try {
                service.isCheckAmtRules(args(c[0], c[1], c[2]));
                fail(c[3]);
            } catch (KDBizException e) {
                assertEquals(c[3], e.getMessage());
            }
        }
        // Tax 0 passes beside a negative buckle amount, and the check returns true instead of
        // throwing.
        assertEquals(true, service.isCheckAmtRules(args("buckle", "-100", "0")));
    }
}
