/*
 * Parses a JSON array of bill ids and reports whether any ar_originalwfrecord has an entry whose
 * assbillid is among them and whose isvoucher flag is true.
 */
package kd.fi.ar.mservice.verify;

import com.alibaba.fastjson.JSONObject;

import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 应收原始单记录是否已生成凭证判断
 */
public class ArOriginalMessageService {
    private static final Log logger = LogFactory.getLog(ArOriginalMessageService.class);

    public boolean isExistIsVoucher(String idArgs) {
        logger.info("ArOriginalMessageService reveice data is " + idArgs);

        Set<Long> idSet = JSONObject.parseObject(idArgs, Set.class);
        return QueryServiceHelper.exists("ar_originalwfrecord",
            new QFilter[] {new QFilter("entry.assbillid", "in", idSet), new QFilter("isvoucher", "=", Boolean.TRUE)});
    }

}
