/*
 * Tests the pre-invoicing check of PreOriginalVerifyEnableService against workflow verify schemes
 * saved in a cleared DataStore. Each test saves ar_wfverifyconfig records, then compares the
 * check's outcome with "ok" or with a fragment of the failure message.
 */
package kd.fi.ar.mservice;

import static kd.fi.ar.mservice.verify.VerifyTestData.obj;
import static kd.fi.ar.mservice.verify.VerifyTestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class PreOriginalVerifyEnableServiceTest {

    @Before
    public void setUp() {
        DataStore.clear();
    }

    /** A workflow verify scheme, enabled or not, with or without a rule. */
    private static void scheme(String relation, boolean enable, boolean withRule) {
        DynamicObject config = obj("ar_wfverifyconfig", "verifyrelation", relation, "enable", enable);
        // A scheme that is enabled but has no rule row still fails the check. The rule-less
        // arsalout scheme in eachModeChecksItsSchemes shows this.
        if (withRule) {
            config.getDynamicObjectCollection("entry").addNew().set("rule", "r1");
        }
        save(config);
    }

    private static Object check(String preParam) {
        Map<String, Object> result = new PreOriginalVerifyEnableService().verifyIsEnalbeValidator(preParam);
        // Turns a successful result into "ok" and a failed one into its message, so one
        // assertEquals or contains can cover both outcomes.
        return Boolean.TRUE.equals(result.get("success")) ? "ok" : result.get("message");
    }

    /** Tax-only pre-invoicing passes with both schemes enabled with rules. */
    @Test
    public void onlyTaxPassesWithBothSchemes() {
        scheme("arinvoice", true, true);
        scheme("arsalout", true, true);

        assertEquals("ok", check("onlytax"));
    }

    /** Each branch: which scheme is missing decides the message; other modes check nothing. */
    @Test
    public void eachModeChecksItsSchemes() {
        // The sales-out scheme is enabled without a rule and the invoice scheme is disabled with
        // one. Modes such as "other" pass anyway, while "onlytax" and "allamount" each fail with
        // their own message.
        scheme("arsalout", true, false);
        scheme("arinvoice", false, true);
        assertEquals("ok", check("other"));
        assertTrue(String.valueOf(check("onlytax")).contains("应收开票核销方案"));
        assertTrue(String.valueOf(check("allamount")).contains("全额应收入账"));

        // Once the invoice scheme is enabled, "onlytax" moves on and fails on the sales-out
        // scheme, which still lacks a rule.
        scheme("arinvoice", true, true);
        assertTrue(String.valueOf(check("onlytax")).contains("仅税金入账时，需在“业务设置>核销设置>流程核销配置”启用“应收出库"));

        // A second arsalout record, this one with a rule, makes both modes pass even though the
        // earlier rule-less record is still saved.
        scheme("arsalout", true, true);
        assertEquals("ok", check("allamount"));
        assertEquals("ok", check("onlytax"));
    }
}
