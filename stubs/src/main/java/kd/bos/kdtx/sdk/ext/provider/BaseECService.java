// Stand-in for the host platform's distributed transaction: base of a compensating (EC) service with its idempotency check.
package kd.bos.kdtx.sdk.ext.provider;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.service.IdempotentService;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public abstract class BaseECService {

    /** Store entity of the idempotency keys of executed calls. */
    public static final String IDEMPOTENT_ENTITY = "kdtx_idempotent";

    private static final Log logger = LogFactory.getLog(BaseECService.class);

    /**
     * The entry the transaction framework calls. A service that is an IdempotentService runs once per key: a call
     * whose key was already executed does nothing. The work and the key record share one transaction.
     */
    public DtxResponse execute(Object param, Object metaInfo) {
        String key = null;
        if (this instanceof IdempotentService) {
            IdempotentProperties properties = ((IdempotentService) this).getIdempotentProperties(param, metaInfo);
            key = properties == null ? null : properties.getKey();
        }
        try (TXHandle tx = TX.required()) {
            try {
                if (key != null && QueryServiceHelper.exists(IDEMPOTENT_ENTITY,
                        new QFilter[]{new QFilter("idempotentkey", "=", key)})) {
                    logger.info(getClass().getName() + " already executed for key " + key);
                    return null;
                }
                DtxResponse response = doExecute(param, metaInfo);
                if (key != null) {
                    DynamicObject record = BusinessDataServiceHelper.newDynamicObject(IDEMPOTENT_ENTITY);
                    record.set("idempotentkey", key);
                    SaveServiceHelper.save(new DynamicObject[]{record});
                }
                return response;
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            } catch (Exception e) {
                tx.markRollback();
                throw new IllegalStateException(e);
            }
        }
    }

    protected abstract DtxResponse doExecute(Object param, Object metaInfo) throws Exception;
}
