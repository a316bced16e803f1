/*
 * Copies core business source and contract source details from a write-off result into bill
 * entries whose source links are still blank, then saves those bills. The caller supplies a list
 * of maps under "disposeList", and the first map's "isar" flag sends the whole batch down one of
 * two paths. The payable path fills payable bill entries directly. The receivable path fills
 * revenue confirmation entries and saves them. It then redirects each filled map to the entry's
 * source receivable bill and entry, and runs the same fill on those receivable bills. Idempotency
 * properties are built from the class name and the call parameter.
 */
package kd.fi.ar.mservice.kdtx.ec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.service.IdempotentService;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.ext.provider.BaseECService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.enums.VerifyRelationEnum;
import kd.fi.arapcommon.kdtx.ec.service.DefaultECServiceIdempotentProperties;
import kd.fi.arapcommon.util.StringUtils;

public class VerifyDisposeCollBillECService extends BaseECService implements IdempotentService{

	private static final Log logger = LogFactory.getLog(VerifyDisposeCollBillECService.class);
	
	@Override
	public IdempotentProperties getIdempotentProperties(Object param, Object metaInfo) {
		// The idempotency key comes from this class name plus the whole parameter, so a repeated
		// call with the same parameter produces the same properties.
		return DefaultECServiceIdempotentProperties.generate(this.getClass().getName(), param);
	}

	
	@Override
	protected DtxResponse doExecute(Object param, Object metaInfo) throws Exception {
		CommonParam ecParam = (CommonParam) param;
		List<Map<String, Object>> disposeList = (List<Map<String, Object>>)ecParam.get("disposeList");
		// A missing or empty list ends the call with a null response and loads nothing.
		if (disposeList == null || disposeList.size() == 0) {
			return null;
		}
		// 判断待处理的是收入确认单还是应付单
		Boolean isAr = (Boolean) disposeList.get(0).get("isar");
		// Only the first map is checked, so every map in one call is treated as the same kind.
		// "isar" must be present there, because a null Boolean fails on unboxing.
		if (isAr) {
			disposeRevcfmBill(disposeList);
		} else {
			disposeFinApBill(disposeList);
		}

		return null;
	}
	
	/**
	 * Loads the payable bills named by the maps, fills blank entry links for manual purchase
	 * write-offs, and saves every loaded bill.
	 */
	private void disposeFinApBill(List<Map<String, Object>> disposeList) {
		Set<Long> finApBillIds = new HashSet<>(disposeList.size());
		for(Map<String, Object> disposeInfo : disposeList) {
			Long finApBillId = (Long) disposeInfo.get("id");
			
			// Null and zero ids are skipped, and duplicate ids collapse in the set, so each bill
			// is loaded once.
			if (finApBillId != null && finApBillId != 0) {
				finApBillIds.add(finApBillId);
			}
		}
		
		if (finApBillIds.size() == 0) {
			return;
		}
		
		DynamicObject[] apBills = BusinessDataServiceHelper.load("ap_finapbill", 
				"id,"                                      //应付单id
				+ "detailentry.corebilltype,"            //应付单分录核心业务来源单据类型
				+ "detailentry.corebillno,"              //应付单分录核心业务来源单据编号 
				+ "detailentry.corebillid,"              //核心业务来源单据id 
				+ "detailentry.corebillentryseq,"        //核心业务来源单据行号
				+ "detailentry.corebillentryid,"         //核心业务来源单据分录id 
				+ "detailentry.e_conbillentity,"             //合并来源单据实体类型
				+ "detailentry.e_conbillnumber,"             //合作来源单据编号
				+ "detailentry.e_conbillrownum,"             //合作来源单据分录行号
				+ "detailentry.e_conbillid,"                 //合作来源单据id
				+ "detailentry.e_conbillentryid",            //合作来源单据分录id 
				new QFilter[] {new QFilter("id", "in", finApBillIds)});
		
		// Entries are indexed by their own id across all loaded bills, so a map's "entryid" is
		// resolved without first finding its bill.
		Map<Long, DynamicObject> finApBillMap = new HashMap<>(apBills.length);
		Map<Long, DynamicObject> finApEntryMap = new HashMap<>(apBills.length);
		for (DynamicObject bill : apBills) {
			finApBillMap.put(bill.getLong("id"), bill);
			DynamicObjectCollection entry = bill.getDynamicObjectCollection("detailentry");
			for (DynamicObject row: entry) {
				finApEntryMap.put(row.getLong("id"), row);
			}
		}
		
		for(Map<String, Object> disposeInfo : disposeList) {
			Long id = (Long)disposeInfo.get("id");
			Long entryId = (Long)disposeInfo.get("entryid");
			// "ismanual" is unboxed here and must be present in every map that is processed.
			boolean isManual = (Boolean)disposeInfo.get("ismanual");
			String verifyRelation = (String)disposeInfo.get("verifyrelation");
			DynamicObject finApBill = finApBillMap.get(id);
			// Maps whose bill or entry was not loaded, including ones skipped for a null or zero
			// id, are passed over without error.
			if (finApBill == null) {
				continue;
			}
			DynamicObject entry = finApEntryMap.get(entryId);
			if (entry == null) {
				continue;
			}
			// Only manual write-offs with one of the three purchase relations qualify. Any other
			// relation leaves the entry unchanged.
			boolean isManualPurVerify = (isManual && (VerifyRelationEnum.APPURIN.getValue().equals(verifyRelation)||
					VerifyRelationEnum.APPURRECED.getValue().equals(verifyRelation)||
					VerifyRelationEnum.APPURRETURN.getValue().equals(verifyRelation)));
			// Existing links are never overwritten. For example, an entry with corebillid 0 and
			// corebillentryid 0 receives all five core fields, while one with corebillid 5001 and
			// corebillentryid 0 keeps its values.
			if (isManualPurVerify && entry.getLong("corebillid")==0 && entry.getLong("corebillentryid")==0) {
				entry.set("corebilltype", disposeInfo.get("corebilltype"));
				entry.set("corebillno", disposeInfo.get("corebillno"));
				entry.set("corebillid", disposeInfo.get("corebillid"));
				entry.set("corebillentryseq", disposeInfo.get("corebillentryseq"));
				entry.set("corebillentryid", disposeInfo.get("corebillentryid"));
			}
			// On this path the contract fields are checked separately from the core fields, so
			// they can be filled even when the core link already existed.
			if (isManualPurVerify && entry.getLong("e_conbillid") == 0
					&& StringUtils.isEmpty(entry.getString("e_conbillnumber") )) {
				entry.set("e_conbillentity", disposeInfo.get("conbillentity"));
				entry.set("e_conbillnumber", disposeInfo.get("conbillnumber"));
				entry.set("e_conbillrownum", disposeInfo.get("conbillrownum"));
				entry.set("e_conbillid", disposeInfo.get("conbillid"));
				entry.set("e_conbillentryid", disposeInfo.get("conbillentryid"));
			}
		}
		
		// All loaded bills are saved, including those where no entry changed.
		Collection<DynamicObject> objColl = finApBillMap.values();
		SaveServiceHelper.save(objColl.toArray(new DynamicObject[0]));

	}
	
	/**
	 * Fills blank links on revenue confirmation entries and saves them. It then sends the filled
	 * maps, now pointing at their source receivable bills, to disposeFinArBill.
	 */
	private void disposeRevcfmBill(List<Map<String, Object>> disposeList) {
		Set<Long> revcBillIds = new HashSet<>(disposeList.size());
		for(Map<String, Object> disposeInfo : disposeList) {
			Long revcfmBillId = (Long) disposeInfo.get("id");
			
			if (revcfmBillId != null && revcfmBillId != 0) {
				revcBillIds.add(revcfmBillId);
			}
		}
		
		if (revcBillIds.size() == 0) {
			return;
		}
		
		DynamicObject[] revcfmBills = BusinessDataServiceHelper.load(
				"ar_revcfmbill", 
				"id,"  // 收入确认单id
				+ "sourcebilltype,"  //库存单据类型
				+ "entry.id,"  // 分录id
				+ "entry.e_sourcebillid,"  //应收单id
				+ "entry.e_sourcebillentryid,"  //应收单分录id
				+ "entry.e_corebilltype,"    // 核心业务来源单据类型
				+ "entry.e_corebillno,"      //核心业务来源单据编号  
				+ "entry.e_corebillid,"      //核心业务来源单据id  
				+ "entry.e_corebillentryseq,"   //核心业务来源单据行号  
				+ "entry.e_corebillentryid,"    // 核心业务来源单据分录id   
				+ "entry.e_conbillentity,"         //合同来源单据实体类型
				+ "entry.e_conbillnumber,"             //合作来源单据编号
				+ "entry.e_conbillrownum,"             //合作来源单据分录行号
				+ "entry.e_conbillid,"                 //合作来源单据id
				+ "entry.e_conbillentryid",
				new QFilter[] {new QFilter("id", "in", revcBillIds)});
		// Logs how many revenue confirmation bills the filter actually loaded, which can be fewer
		// than the ids requested.
		logger.info("收入确认单数量为：" + revcfmBills.length);
		//待处理的应收单
		List<Map<String, Object>> finArDisList = new ArrayList<>(revcfmBills.length);
		// 处理细节：如果是手工核销，且确认单分录的核心业务来源单据id和分录id为空，需要填充核心业务来源单据信息
		Map<Long, DynamicObject> revcBillMap = new HashMap<>(revcfmBills.length);
		Map<Long, DynamicObject> revcEntryMap = new HashMap<>(revcfmBills.length);
		for (DynamicObject bill : revcfmBills) {
			revcBillMap.put(bill.getLong("id"), bill);
			DynamicObjectCollection entry = bill.getDynamicObjectCollection("entry");
			for (DynamicObject row: entry) {
				revcEntryMap.put(row.getLong("id"), row);
			}
		}
		for(Map<String, Object> disposeInfo : disposeList) {
			Long id = (Long)disposeInfo.get("id");
			Long entryId = (Long)disposeInfo.get("entryid");
			boolean isManual = (Boolean)disposeInfo.get("ismanual");
			String verifyRelation = (String)disposeInfo.get("verifyrelation");
			DynamicObject revcfmBill = revcBillMap.get(id);
			if (revcfmBill == null) {
				continue;
			}
			DynamicObject entry = revcEntryMap.get(entryId);
			if (entry == null) {
				continue;
			}
			// The source receivable bill and entry ids are read from the confirmation entry, not
			// from the map. They are read before the fields below change.
			Long finArBillId = entry.getLong("e_sourcebillid");
			Long finArEntryId = entry.getLong("e_sourcebillentryid");
			// Only manual write-offs with a sales out or sales return relation qualify, and only
			// when both core ids on the entry are 0.
			if (entry.getLong("e_corebillid") == 0 && entry.getLong("e_corebillentryid")==0
					&& isManual && (VerifyRelationEnum.ARSALOUT.getValue().equals(verifyRelation) ||
							VerifyRelationEnum.ARSALRETURN.getValue().equals(verifyRelation))) {
				entry.set("e_corebilltype", disposeInfo.get("corebilltype"));
				entry.set("e_corebillno", disposeInfo.get("corebillno"));
				entry.set("e_corebillid", disposeInfo.get("corebillid"));
				entry.set("e_corebillentryseq", disposeInfo.get("corebillentryseq"));
				entry.set("e_corebillentryid", disposeInfo.get("corebillentryid"));
				
				// Unlike the payable path, the contract fields here are considered only when the
				// core fields were just filled, and only when both the contract number and the
				// contract id are blank.
				if (StringUtils.isEmpty(entry.getString("e_conbillnumber")) && entry.getLong("e_conbillid")==0) {
					entry.set("e_conbillentity", disposeInfo.get("conbillentity"));
					entry.set("e_conbillnumber", disposeInfo.get("conbillnumber"));
					entry.set("e_conbillrownum", disposeInfo.get("conbillrownum"));
					entry.set("e_conbillid", disposeInfo.get("conbillid"));
					entry.set("e_conbillentryid", disposeInfo.get("conbillentryid"));
				}
				
				// The caller's map is changed in place: "id" and "entryid" now name the receivable
				// bill and entry, so the next pass looks up receivable records with the same map.
				disposeInfo.put("id", finArBillId);
				disposeInfo.put("entryid", finArEntryId);
				finArDisList.add(disposeInfo);
		
			}
		}
		
		Collection<DynamicObject> objColl = revcBillMap.values();
		// The confirmation bills are saved before the receivable pass runs, so that pass works on
		// already-saved confirmation data.
		SaveServiceHelper.save(objColl.toArray(new DynamicObject[0]));
		
		// An empty list here returns early inside disposeFinArBill without loading anything.
		disposeFinArBill(finArDisList);
	}
	
	/**
	 * Loads the receivable bills named by the redirected maps, fills blank core and contract
	 * fields on the matching entries, and saves every loaded bill.
	 */
	private void disposeFinArBill(List<Map<String, Object>> finArDisList) {
		Set<Long> finArBillIds = new HashSet<>(finArDisList.size());
		for(Map<String, Object> disposeInfo : finArDisList) {
			Long finArBillId = (Long) disposeInfo.get("id");
			
			if (finArBillId != null && finArBillId != 0) {
				finArBillIds.add(finArBillId);
			}
		}
		
		if (finArBillIds.size() == 0) {
			return;
		}
		
		// On this bill the core id and core entry id fields have no "e_" prefix, while the type,
		// number and row fields do. The reads and writes below use the same names.
		DynamicObject[] arBills = BusinessDataServiceHelper.load("ar_finarbill", 
				"id,"                                             //应收单id
				+ "entry.e_corebilltype,"                   //核心业务来源单据类型
				+ "entry.e_corebillno,"                     //核心业务来源单据编号  
				+ "entry.corebillid,"                     //核心业务来源单据id  
				+ "entry.e_corebillentryseq,"               //核心业务来源单据行号  
				+ "entry.corebillentryid,"                  //核心业务来源单据分录id   
				+ "entry.e_conbillentity,"             //合并来源单据实体类型
				+ "entry.e_conbillnumber,"             //合作来源单据编号
				+ "entry.e_conbillrownum,"             //合作来源单据分录行号
				+ "entry.e_conbillid,"                 //合作来源单据id
				+ "entry.e_conbillentryid",            //合作来源单据分录id 
				new QFilter[] {new QFilter("id", "in", finArBillIds)});
		Map<Long, DynamicObject> finArBillMap = new HashMap<>(arBills.length);
		Map<Long, DynamicObject> finArEntryMap = new HashMap<>(arBills.length);
		for (DynamicObject bill : arBills) {
			finArBillMap.put(bill.getLong("id"), bill);
			DynamicObjectCollection entry = bill.getDynamicObjectCollection("entry");
			for (DynamicObject row: entry) {
				finArEntryMap.put(row.getLong("id"), row);
			}
		}
		for(Map<String, Object> disposeInfo : finArDisList) {
			Long id = (Long)disposeInfo.get("id");
			Long entryId = (Long)disposeInfo.get("entryid");
			DynamicObject finArBill = finArBillMap.get(id);
			// A receivable bill that no longer loads for a redirected id is skipped quietly.
			if (finArBill == null) {
				continue;
			}
			DynamicObject entry = finArEntryMap.get(entryId);
			// Items reaching here already passed the manual and relation checks in the revenue
			// confirmation pass. Only the empty core ids are rechecked, and the contract fields
			// are then set only when the entry has neither a contract number nor a contract id.
			if (entry != null && (entry.getLong("corebillid")==0 && entry.getLong("corebillentryid")==0)) {
				entry.set("e_corebilltype", disposeInfo.get("corebilltype"));
				entry.set("e_corebillno", disposeInfo.get("corebillno"));
				entry.set("corebillid", disposeInfo.get("corebillid"));
				entry.set("e_corebillentryseq", disposeInfo.get("corebillentryseq"));
				entry.set("corebillentryid", disposeInfo.get("corebillentryid"));
				if (StringUtils.isEmpty(entry.getString("e_conbillnumber")) && entry.getLong("e_conbillid")==0) {
					entry.set("e_conbillentity", disposeInfo.get("conbillentity"));
					entry.set("e_conbillnumber", disposeInfo.get("conbillnumber"));
					entry.set("e_conbillrownum", disposeInfo.get("conbillrownum"));
					entry.set("e_conbillid", disposeInfo.get("conbillid"));
					entry.set("e_conbillentryid", disposeInfo.get("conbillentryid"));
				}
			}
		}
		
		// All loaded receivable bills are saved, including those with no changed entry.
		Collection<DynamicObject> objColl = finArBillMap.values();
		SaveServiceHelper.save(objColl.toArray(new DynamicObject[0]));
	}

}
