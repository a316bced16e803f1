// Stand-in for the host platform: told when the outermost transaction scope ends.
package kd.bos.db.tx;

public interface CommitListener {

    void onEnded(boolean rollbacked);
}
