// Stand-in for the host platform's distributed transaction: a service that names the idempotency key of a call.
package kd.bos.kdtx.common.idemponent.service;

import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;

public interface IdempotentService {

    IdempotentProperties getIdempotentProperties(Object param, Object metaInfo);
}
