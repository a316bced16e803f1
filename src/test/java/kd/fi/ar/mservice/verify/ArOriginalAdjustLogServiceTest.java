/*
 * Checks that addLog turns a JSON array of log entries into one bos_oplog row per element. Rows
 * are written at once outside a transaction, or only once an enclosing transaction ends; an empty
 * string writes nothing.
 */
package kd.fi.ar.mservice.verify;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;

public class ArOriginalAdjustLogServiceTest {

    /**
     * Two elements: the first sets op name and description, the second only entity and bill
     * number, yet it still yields a log row.
     */
    private static final String PARAM = "[{\"entityName\":\"ar_originalwfrecord\",\"billNo\":\"R-1\",\"opName\":\"adjust\","
        + "\"opDesc\":\"moved 10\",\"ignoreLogParam\":true},{\"entityName\":\"ar_originalwfrecord\",\"billNo\":\"R-2\"}]";

    private final ArOriginalAdjustLogService service = new ArOriginalAdjustLogService();

    @Before
    public void setUp() {
        DataStore.clear();
    }

    private DynamicObject[] logs() {
        return BusinessDataServiceHelper.load("bos_oplog", "billno", null);
    }

    @Test
    public void writesOneLogPerElement() {
        service.addLog(PARAM);
        DynamicObject[] logs = logs();
        assertEquals(2, logs.length);
        // The load order of the two logs is not assumed, so the R-1 row is picked by its bill
        // number.
        DynamicObject first = "R-1".equals(logs[0].getString("billno")) ? logs[0] : logs[1];
        assertEquals("ar_originalwfrecord", first.getString("entity"));
        assertEquals("adjust", first.getString("opname"));
        assertEquals("moved 10", first.getString("opdescription"));
    }

    @Test
    public void insideTransactionLogsAreWrittenWhenItEnds() {
        try (TXHandle tx = TX.required()) {
            service.addLog(PARAM);
            // While the transaction handle is open, no log is visible; closing it in
            // try-with-resources writes both rows.
            assertEquals(0, logs().length);
        }
        assertEquals(2, logs().length);
    }

    @Test
    public void emptyStringWritesNothing() {
        service.addLog("");
        assertEquals(0, logs().length);
    }
}
