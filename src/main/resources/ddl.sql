-- Tables that the upgrade plug-ins' SQL names, only the columns it names. One section per area.

-- upgrade: bad debt accrual plan
CREATE TABLE t_ar_accrualplanentry (
    fentryid BIGINT PRIMARY KEY,
    faccrualentityobjid BIGINT,
    fagingstartdatefield VARCHAR(100)
);

-- Upgrade plug-ins: revenue confirmation fields, currency precision, adjusting business bills and journals
CREATE TABLE t_ar_revcfmbill (
    fid BIGINT PRIMARY KEY,
    famount DECIMAL(23,10) DEFAULT 0,
    fconfirmamt DECIMAL(23,10) DEFAULT 0,
    fsourcebilltype VARCHAR(50),
    fquotation VARCHAR(10),
    fbasecurrencyid BIGINT DEFAULT 0,
    fexchangerate DECIMAL(23,10) DEFAULT 0
);
CREATE TABLE t_ar_revcfmbillentry (
    fentryid BIGINT PRIMARY KEY,
    fid BIGINT,
    flocalamt DECIMAL(23,10) DEFAULT 0,
    fbaseunitqty DECIMAL(23,10) DEFAULT 0,
    fconfirmlocamt DECIMAL(23,10) DEFAULT 0,
    fconfirmbaseqty DECIMAL(23,10) DEFAULT 0,
    fconfirmqty DECIMAL(23,10) DEFAULT 0,
    fconfirmamt DECIMAL(23,10) DEFAULT 0,
    fconfirmrate DECIMAL(23,10) DEFAULT 0,
    fmeasureunitid BIGINT DEFAULT 0,
    funitcoefficient DECIMAL(23,10) DEFAULT 0,
    fbaseunit BIGINT DEFAULT 0,
    funrecqty DECIMAL(23,10) DEFAULT 0,
    funrecbaseqty DECIMAL(23,10) DEFAULT 0,
    funrecamt DECIMAL(23,10) DEFAULT 0,
    frecqty DECIMAL(23,10) DEFAULT 0,
    frecbaseqty DECIMAL(23,10) DEFAULT 0,
    frecamt DECIMAL(23,10) DEFAULT 0
);
CREATE TABLE t_bd_currency (
    fid BIGINT PRIMARY KEY,
    famtprecision INT DEFAULT 2
);
CREATE TABLE t_ar_busbill (
    fid BIGINT PRIMARY KEY,
    fbizdate TIMESTAMP,
    fisadjust CHAR(1) DEFAULT '0'
);
CREATE TABLE t_ar_journal (
    fsourcebillid BIGINT,
    fsourcebilltype VARCHAR(50),
    fbiztype VARCHAR(50),
    fbizdate TIMESTAMP
);
CREATE TABLE t_ap_busbill (
    fid BIGINT PRIMARY KEY,
    fbizdate TIMESTAMP,
    fisadjust CHAR(1) DEFAULT '0'
);
CREATE TABLE t_ap_journal (
    fsourcebillid BIGINT,
    fsourcebilltype VARCHAR(50),
    fbiztype VARCHAR(50),
    fbizdate TIMESTAMP
);
