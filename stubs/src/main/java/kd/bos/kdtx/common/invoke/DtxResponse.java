// Stand-in for the host platform's distributed transaction: the response of a compensating service call.
package kd.bos.kdtx.common.invoke;

public class DtxResponse {
}
