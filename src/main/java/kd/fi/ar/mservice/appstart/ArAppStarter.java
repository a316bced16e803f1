/*
 * On application start, binds each settlement and offset hook field on ArInitializer to the
 * matching SDKServiceHelper method, so code that calls through those static fields reaches these
 * implementations. Each algorithm is bound twice, as a no-assign and an assign variant, and start
 * logs before and after the binding.
 */
package kd.fi.ar.mservice.appstart;

import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.helper.SDKServiceHelper;
import kd.sdk.fi.ar.ArInitializer;

public class ArAppStarter implements AppStarter {
	
	private static Log logger = LogFactory.getLog(ArAppStarter.class);
	
	@Override
	public void start() {
		logger.info("ArAppStarter-start-begin");
		// Only method references are stored here; no settlement logic runs during start.
		ArInitializer.arRecNoAssignSettle = SDKServiceHelper::arRecNoAssignSettle;// 应收核销算法
		ArInitializer.arRecAssignSettle = SDKServiceHelper::arRecAssignSettle;// 应收核销算法
		ArInitializer.arApNoAssignSettle = SDKServiceHelper::arApNoAssignSettle;// 应收-应付抵销算法
		ArInitializer.arApAssignSettle = SDKServiceHelper::arApAssignSettle;// 应收-应付抵销算法
		ArInitializer.arSelfNoAssignSettle = SDKServiceHelper::arSelfNoAssignSettle;// 应收-应收抵销算法
		ArInitializer.arSelfAssignSettle = SDKServiceHelper::arSelfAssignSettle;// 应收-应收抵销算法
		ArInitializer.recPayNoAssignSettle = SDKServiceHelper::recPayNoAssignSettle;//收付抵销算法
		ArInitializer.recPayAssignSettle = SDKServiceHelper::recPayAssignSettle;//收付抵销算法
		ArInitializer.recSelfNoAssignSettle = SDKServiceHelper::recSelfNoAssignSettle;//收收抵销算法
		ArInitializer.recSelfAssignSettle = SDKServiceHelper::recSelfAssignSettle;//收收抵销算法
		
        logger.info("ArAppStarter-start-end");
	}
}
