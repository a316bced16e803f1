// Stand-in for the platform SDK: the AR settlement hooks the app fills at start.
package kd.sdk.fi.ar;

import java.util.function.Consumer;

import kd.fi.arapcommon.api.param.AssignSettleParam;
import kd.fi.arapcommon.api.param.NoAssignSettleParam;

/**
 * Settlement hooks of the AR app, filled by its AppStarter: a NoAssign hook settles automatically,
 * an Assign hook settles the given details.
 */
public class ArInitializer {

    public static Consumer<NoAssignSettleParam> arRecNoAssignSettle;
    public static Consumer<AssignSettleParam> arRecAssignSettle;
    public static Consumer<NoAssignSettleParam> arApNoAssignSettle;
    public static Consumer<AssignSettleParam> arApAssignSettle;
    public static Consumer<NoAssignSettleParam> arSelfNoAssignSettle;
    public static Consumer<AssignSettleParam> arSelfAssignSettle;
    public static Consumer<NoAssignSettleParam> recPayNoAssignSettle;
    public static Consumer<AssignSettleParam> recPayAssignSettle;
    public static Consumer<NoAssignSettleParam> recSelfNoAssignSettle;
    public static Consumer<AssignSettleParam> recSelfAssignSettle;
}
