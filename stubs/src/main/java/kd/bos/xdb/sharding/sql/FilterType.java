// Stand-in for the host platform's sharding layer: kinds of sharding hint conditions.
package kd.bos.xdb.sharding.sql;

public enum FilterType {
    in_range
}
