// Stand-in for the host platform's distributed transaction: the parameter map handed to a compensating service.
package kd.bos.kdtx.common;

import java.util.HashMap;

public class CommonParam extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
