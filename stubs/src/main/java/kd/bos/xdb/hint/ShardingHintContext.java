// Stand-in for the host platform's sharding layer: the sharding hint of the current thread (one unsharded database here).
package kd.bos.xdb.hint;

public class ShardingHintContext implements AutoCloseable {

    private static final ThreadLocal<ShardingHintContext> CURRENT = new ThreadLocal<>();

    private final String table;
    private final HintCondition[] conditions;

    private ShardingHintContext(String table, HintCondition[] conditions) {
        this.table = table;
        this.conditions = conditions;
    }

    /**
     * Sets the hint for the current thread until the returned context is closed.
     */
    public static ShardingHintContext createAndSet(String table, HintCondition[] conditions) {
        ShardingHintContext ctx = new ShardingHintContext(table, conditions);
        CURRENT.set(ctx);
        return ctx;
    }

    @Override
    public void close() {
        CURRENT.remove();
    }
}
