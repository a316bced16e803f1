-- Tables that the project's own SQL names, only the columns it names. One section per area.

-- upgrade: bad debt accrual plan
CREATE TABLE t_ar_accrualplanentry (
    fentryid BIGINT PRIMARY KEY,
    faccrualentityobjid BIGINT,
    fagingstartdatefield VARCHAR(100)
);

-- receipts: red reversal of a return bill's settle records
CREATE TABLE t_ap_settlerecord (
    fid BIGINT PRIMARY KEY,
    fhadwrittenoff CHAR(1)
);
CREATE TABLE t_ap_settlerecordentry (
    fentryid BIGINT PRIMARY KEY,
    fid BIGINT,
    fhadwrittenoff CHAR(1)
);
