// Stand-in for the host platform: transactions over the business data store.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

/**
 * Nested required scopes share the outermost; requiresNew opens a scope of its own. A rollback puts the store back
 * as the scope found it; commit listeners run when the scope ends.
 */
public class TX {

    private static final ThreadLocal<Deque<Context>> SCOPES = ThreadLocal.withInitial(ArrayDeque::new);

    static class Context {
        final Map<String, Map<Long, DynamicObject>> snapshot = DataStore.snapshot();
        final List<CommitListener> listeners = new ArrayList<>();
        boolean rollback;
        int handles;
    }

    public static boolean inTX() {
        return !SCOPES.get().isEmpty();
    }

    public static TXHandle required() {
        return inTX() ? join(SCOPES.get().peek()) : requiresNew();
    }

    public static TXHandle required(String tag) {
        return required();
    }

    public static TXHandle requiresNew() {
        Context context = new Context();
        SCOPES.get().push(context);
        return join(context);
    }

    public static TXHandle requiresNew(String tag) {
        return requiresNew();
    }

    private static TXHandle join(Context context) {
        context.handles++;
        return new TXHandle(context);
    }

    public static void addCommitListener(CommitListener listener) {
        SCOPES.get().peek().listeners.add(listener);
    }

    static void end(Context context) {
        if (--context.handles > 0) {
            return;
        }
        SCOPES.get().remove(context);
        if (context.rollback) {
            DataStore.restore(context.snapshot);
        }
        context.listeners.forEach(l -> l.onEnded(context.rollback));
    }
}
