// Stand-in for the sibling AR/AP library: idempotency key of a compensating service call.
package kd.fi.arapcommon.kdtx.ec.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;

public class DefaultECServiceIdempotentProperties {

    /**
     * The key is the service class name and the parameter's JSON (map keys sorted), so equal parameters give
     * equal keys.
     */
    public static IdempotentProperties generate(String serviceClassName, Object param) {
        return new IdempotentProperties(serviceClassName + ":"
            + JSON.toJSONString(param, SerializerFeature.MapSortField, SerializerFeature.SortField));
    }
}
