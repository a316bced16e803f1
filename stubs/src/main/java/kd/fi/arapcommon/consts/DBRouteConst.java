// Stand-in for the sibling AR/AP library: database routes of the AR and AP apps.
package kd.fi.arapcommon.consts;

import kd.bos.db.DBRoute;

public class DBRouteConst {

    public static final DBRoute AR = new DBRoute("ar");

    public static final DBRoute AP = new DBRoute("ap");
}
