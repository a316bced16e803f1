// Stand-in for the host platform: one transaction scope.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    final TX.Context context;

    TXHandle(TX.Context context) {
        this.context = context;
    }

    public void markRollback() {
        context.rollback = true;
    }

    @Override
    public void close() {
        TX.end(context);
    }
}
