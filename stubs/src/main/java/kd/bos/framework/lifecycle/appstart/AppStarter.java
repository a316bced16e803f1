// Stand-in for the host platform: a hook run when an application starts.
package kd.bos.framework.lifecycle.appstart;

public interface AppStarter {

    void start();
}
