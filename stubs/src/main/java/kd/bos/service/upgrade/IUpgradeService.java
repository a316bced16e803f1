// Stand-in for the host platform: an upgrade plug-in run before the upgrade SQL of a version.
package kd.bos.service.upgrade;

public interface IUpgradeService {

    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
