-- Tables that the project's own SQL names, only the columns it names. One section per area.

-- upgrade: bad debt accrual plan
CREATE TABLE t_ar_accrualplanentry (
    fentryid BIGINT PRIMARY KEY,
    faccrualentityobjid BIGINT,
    fagingstartdatefield VARCHAR(100)
);
