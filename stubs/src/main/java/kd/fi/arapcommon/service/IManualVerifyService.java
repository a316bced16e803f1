// Stand-in for the sibling AR/AP library: manual verification service contract.
package kd.fi.arapcommon.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.fi.arapcommon.vo.ManualVerifyParam;

/**
 * Verifies the rows chosen on the manual verification form.
 */
public interface IManualVerifyService {

    void manualVerify(DynamicObject[] mainRows, DynamicObject[] asstRows, ManualVerifyParam manualParam)
            throws KDBizException;
}
