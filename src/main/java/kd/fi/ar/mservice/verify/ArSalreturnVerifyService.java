package kd.fi.ar.mservice.verify;

import kd.fi.arapcommon.enums.VerifyRelationEnum;

/**
 * 应收退货核销: red sales-out entries (sales returns) against red revenue confirmation entries, as
 * the sales-out verification does under its own relation.
 */
public class ArSalreturnVerifyService extends ArSaloutVerifyService {

    protected String getSettleRelation() {
        return VerifyRelationEnum.ARSALRETURN.getValue();
    }
}
