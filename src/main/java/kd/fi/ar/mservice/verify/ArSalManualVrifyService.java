/*
 * Runs a manual verification between selected sales outbound bill entries (main side,
 * im_saloutbill) and revenue confirmation bill entries (assistant side, ar_revcfmbill). Each side
 * is re-read from the database with status "C" and turned into BillVerifyVO objects, with the
 * on-screen quantity to verify capped at the entry's remaining unverified quantity. manualVerify
 * picks a verify template by the param's verify relation, builds both VO lists, runs verifyByVO
 * with a manual settle scheme, then copies the scheme's record keys back into the param.
 */
package kd.fi.ar.mservice.verify;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.enums.VerifyModeEnum;
import kd.fi.arapcommon.helper.UnitConvertHelper;
import kd.fi.arapcommon.service.AbstractVerifyTemplate;
import kd.fi.arapcommon.service.IManualVerifyService;
import kd.fi.arapcommon.vo.BillVerifyVO;
import kd.fi.arapcommon.vo.ManualVerifyParam;
import kd.fi.arapcommon.vo.SettleSchemeVO;

public class ArSalManualVrifyService implements IManualVerifyService {

	/**
	 * 手工核销
	 */
	public void manualVerify(DynamicObject[] mainRows, DynamicObject[] asstRows, ManualVerifyParam manualParam)
			throws KDBizException {
		// The template is chosen from the verify relation in the param; getService is protected so
		// a subclass can change the choice.
		AbstractVerifyTemplate service = getService(manualParam);

		List<BillVerifyVO> mainList = getMainVOList(mainRows, manualParam);
		List<BillVerifyVO> asstList = getAsstVOList(asstRows, manualParam);
		// The scheme is always marked as settle and manual; only the all-verify flag comes from
		// the caller.
		SettleSchemeVO scheme = new SettleSchemeVO();
		scheme.setSettle(true);
		scheme.setManual(true);
		scheme.setAllVerify(manualParam.isAllVerify());
		service.verifyByVO(mainList, asstList, scheme, VerifyModeEnum.MANUAL.getValue());
		// Read after verifyByVO so that whatever record keys the verification left in the scheme
		// reach the caller through manualParam.
		manualParam.setRecordPks(scheme.getRecordPks());
	}

	/**
	 * Builds main-side VOs by joining each queried sales outbound entry row to every selected row
	 * with the same main_entryid. If two selected rows share an entry id, each gets its own VO.
	 * Rows whose bill fails the filters produce no VO, so the list can be shorter than mainRows.
	 */
	protected List<BillVerifyVO> getMainVOList(DynamicObject[] mainRows, ManualVerifyParam manualParam) {
		List<BillVerifyVO> mainList = new ArrayList<>();
		// Sets drop duplicate ids before they go into the "in" filters.
		Set<Long> mainBillIdSet = new HashSet<>(mainRows.length);
		Set<Long> mainEntryIdSet = new HashSet<>(mainRows.length);
		for (DynamicObject main : mainRows) {
			mainBillIdSet.add(main.getLong("main_id"));
			mainEntryIdSet.add(main.getLong("main_entryid"));
		}
		String selector = "id," + "billentry.id,"
				+ "billentry.qty,billentry.ispresent,billentry.amountandtax,billentry.baseqty,billentry.unverifyqty,"
				+ "billentry.actualtaxprice,"
				+ "billentry.mainbillentity,billentry.mainbillnumber,billentry.mainbillid,billentry.mainbillentryid,"
				+ "billentry.mainbillentryseq,billentry.conbillentity,billentry.conbillnumber,billentry.conbillrownum,"
				+ "billentry.conbillid,billentry.conbillentryid";
		String orderBy = "biztime,billentry.material";
		// Filtering by entry id as well as bill id keeps unselected entries of the same bill out.
		// The biztime and material ordering fixes the order of the returned VOs, since VOs are
		// added in dataset order rather than in mainRows order.
		try (DataSet mainDS = QueryServiceHelper.queryDataSet("manual_reloadmain", "im_saloutbill", selector,
				new QFilter[] { new QFilter("id", "in", mainBillIdSet),
						new QFilter("billstatus", "=", "C"),
						new QFilter("billentry.id", "in", mainEntryIdSet) },
				orderBy)) {
			if (mainDS.hasNext()) {
				Iterator<Row> iterator = mainDS.iterator();
				while (iterator.hasNext()) {
					Row dataSetRow = iterator.next();
					// Linear scan of all selected rows for each dataset row; the cost is the
					// number of queried rows times the number of selected rows.
					for (DynamicObject mainRow : mainRows) {
						long entryId = mainRow.getLong("main_entryid");
						if (entryId == dataSetRow.getLong("billentry.id")) {
							BillVerifyVO vo = new BillVerifyVO();
							// The counterparty id comes from getSupplierId but is typed as
							// bd_customer.
							vo.setOrgId(manualParam.getOrgId());
							vo.setAsstActId(manualParam.getSupplierId());
							vo.setAsstActType("bd_customer");
							vo.setId(mainRow.getLong("main_id"));
							vo.setBillNo(mainRow.getString("main_billno"));
							vo.setCurrencyId(mainRow.getLong("main_currency.id"));
							vo.setBizdate(mainRow.getDate("main_bizdate"));
							vo.setPrice(mainRow.getBigDecimal("main_unitprice"));
							// This value is replaced further down by the capped quantity.
							vo.setEntryUnSettleQty(
									mainRow.getBigDecimal("main_curverifyqty"));
							vo.setEntryUnSettleAmt(
									mainRow.getBigDecimal("main_curverifyamt"));
							vo.setEntryId(entryId);
							vo.setEntryMaterialId(
									mainRow.getLong("main_material.id"));
							vo.setUnitCoefficient(
									mainRow.getBigDecimal("main_convertrate"));
							vo.setEntryMeasureUnitId(
									mainRow.getLong("main_measureunit.id"));
							vo.setEntryMeasureUnit(
									mainRow.getDynamicObject("main_measureunit"));
							vo.setEntryBaseUnitId(
									mainRow.getLong("main_baseunit.id"));
							vo.setEntryBaseUnit(
									mainRow.getDynamicObject("main_baseunit"));
							// Quantity, base quantity and tax-inclusive amount are taken from the
							// stored entry, not from the selected row.
							vo.setEntryQty(dataSetRow.getBigDecimal("billentry.qty"));
							vo.setBaseUnitQty(dataSetRow.getBigDecimal("billentry.baseqty"));
							vo.setEntryPayableAmt(dataSetRow.getBigDecimal("billentry.amountandtax"));
							BigDecimal curVerifyQty = mainRow
									.getBigDecimal("main_curverifyqty");
							BigDecimal remainQty = dataSetRow.getBigDecimal("billentry.unverifyqty");
							// Compares magnitudes so negative quantities are capped the same way:
							// current 10 with remaining 6 gives 6; current -10 with remaining -6
							// gives -6; current 5 with remaining 8 keeps 5. On a tie the selected
							// value is kept.
							if (remainQty.abs().compareTo(curVerifyQty.abs()) < 0) {
								curVerifyQty = remainQty;
							}
							vo.setEntryUnSettleQty(curVerifyQty);
							vo.setBillType("im_saloutbill");
							vo.setPresent(dataSetRow.getBoolean("billentry.ispresent"));
							vo.setQuotation(mainRow.getString("main_quotation"));
							vo.setExchangeRate(
									mainRow.getBigDecimal("main_exchangerate"));
							vo.setBaseCurrencyId(
									mainRow.getLong("main_basecurrency.id"));
							vo.setPriceTax(dataSetRow.getBigDecimal("billentry.actualtaxprice"));
							vo.setPrecision(mainRow.getInt("main_currency.amtprecision"));
							vo.setBasePrecision(
									mainRow.getInt("main_basecurrency.amtprecision"));
							// The entity name is taken from the selected row's type, not from the
							// queried bill.
							vo.setEntryEntityName(mainRow.getDataEntityType().getName());
							vo.setEntryMaterialVersion(
									mainRow.getLong("main_materialversion.id"));
							vo.setEntryMaterialSpecType(mainRow.getString("main_modelnum"));
							vo.setEntryMaterialAuxProp(mainRow.getString("main_assistantattr"));
							vo.setEntryMaterialConfigNumber(
									mainRow.getLong("main_configuredcode.id"));
							vo.setEntryMaterialTrackNumber(
									mainRow.getLong("main_tracknumber.id"));
							// Upstream main-bill and contract links are copied straight from the
							// stored entry.
							vo.setMainBillEntity(dataSetRow.getString("billentry.mainbillentity"));
							vo.setMainBillNumber(dataSetRow.getString("billentry.mainbillnumber"));
							vo.setMainBillId(dataSetRow.getLong("billentry.mainbillid"));
							vo.setMainBillEntryId(dataSetRow.getLong("billentry.mainbillentryid"));
							vo.setMainBillEntrySeq(dataSetRow.getLong("billentry.mainbillentryseq"));
							vo.setConBillEntity(dataSetRow.getString("billentry.conbillentity"));
							vo.setConBillNumber(dataSetRow.getString("billentry.conbillnumber"));
							vo.setConBillRowNum(dataSetRow.getString("billentry.conbillrownum"));
							vo.setConBillId(dataSetRow.getLong("billentry.conbillid"));
							vo.setConBillEntryId(dataSetRow.getLong("billentry.conbillentryid"));
							mainList.add(vo);
						}
					}
				}
			}
		}
		return mainList;
	}

	/**
	 * Builds assistant-side VOs from revenue confirmation entries in the same join pattern as the
	 * main side. It also fills a zero base quantity from the unit conversion and, when the entry's
	 * tax price is zero, reads it from the source bill entry.
	 */
	protected List<BillVerifyVO> getAsstVOList(DynamicObject[] asstRows, ManualVerifyParam manualParam) {
		List<BillVerifyVO> asstList = new ArrayList<>();
		Set<Long> asstBillIdSet = new HashSet<>(asstRows.length);
		Set<Long> asstEntryIdSet = new HashSet<>(asstRows.length);
		for (DynamicObject asst : asstRows) {
			asstBillIdSet.add(asst.getLong("asst_id"));
			asstEntryIdSet.add(asst.getLong("asst_entryid"));
		}
		// Source bill type, id and entry id are selected only for the tax price fallback below.
		String selector = "id,asstacttype,entry.id,entry.e_confirmamt,entry.e_confirmqty,entry.e_acttaxunitprice,entry.e_confirmbaseqty"
				+ ",entry.e_unverifyqty,entry.e_unverifyamt,entry.e_ispresent,sourcebilltype,entry.e_sourcebillid,entry.e_sourcebillentryid";
		try (DataSet asstDS = QueryServiceHelper.queryDataSet("manual_reloadasst", "ar_revcfmbill", selector, new QFilter[] {
				new QFilter("id", "in", asstBillIdSet),
				new QFilter("entry.id", "in", asstEntryIdSet),
				new QFilter("billstatus", "=", "C") }, "bizdate,entry.e_material")) {
			if (asstDS.hasNext()) {
				Iterator<Row> iterator = asstDS.iterator();
				while (iterator.hasNext()) {
					Row dataSetRow = iterator.next();
					for (DynamicObject asstRow : asstRows) {
						long entryId = asstRow.getLong("asst_entryid");
						if (entryId == dataSetRow.getLong("entry.id")) {
							BillVerifyVO vo = new BillVerifyVO();
							vo.setOrgId(manualParam.getOrgId());
							vo.setAsstActType("bd_customer");
							vo.setAsstActId(manualParam.getSupplierId());
							vo.setEntryId(entryId);
							vo.setBillType("ar_revcfmbill");
							vo.setId(asstRow.getLong("asst_id"));
							vo.setCurrencyId(asstRow.getLong("asst_currency.id"));
							vo.setBillNo(asstRow.getString("asst_billno"));
							vo.setBizdate(asstRow.getDate("asst_bizdate"));
							vo.setEntryUnSettleAmt(
									asstRow.getBigDecimal("asst_curverifyamt"));
							vo.setEntryMaterialId(
									asstRow.getLong("asst_material.id"));
							vo.setEntryMeasureUnitId(
									asstRow.getLong("asst_measureunit.id"));
							vo.setEntryMeasureUnit(
									asstRow.getDynamicObject("asst_measureunit"));
							vo.setEntryBaseUnitId(
									asstRow.getLong("asst_baseunit.id"));
							DynamicObject baseUnit = asstRow
									.getDynamicObject("asst_baseunit");
							BigDecimal convertRate = asstRow
									.getBigDecimal("asst_convertrate");
							vo.setEntryBaseUnit(baseUnit);
							vo.setUnitCoefficient(convertRate);
							vo.setPrice(asstRow.getBigDecimal("asst_unitprice"));
							vo.setEntryUnSettleQty(
									asstRow.getBigDecimal("asst_curverifyqty"));
							vo.setEntryPayableAmt(dataSetRow.getBigDecimal("entry.e_confirmamt"));
							BigDecimal confirmQty = dataSetRow.getBigDecimal("entry.e_confirmqty");
							vo.setEntryQty(confirmQty);
							BigDecimal confirmBaseQty = dataSetRow.getBigDecimal("entry.e_confirmbaseqty");
							// A zero stored base quantity is derived from the confirmed quantity.
							// With rate 1, a quantity of 5 gives 5; any other rate goes through
							// UnitConvertHelper with the row's base unit.
							if (confirmBaseQty.compareTo(BigDecimal.ZERO) == 0) {
								if (convertRate.compareTo(BigDecimal.ONE) == 0) {
									confirmBaseQty = confirmQty;
								} else {
									confirmBaseQty = UnitConvertHelper.getBaseunitqty(confirmQty, convertRate, baseUnit);
								}
							}
							vo.setBaseUnitQty(confirmBaseQty);
							BigDecimal curVerifyQty = asstRow
									.getBigDecimal("asst_curverifyqty");
							// Same magnitude cap as on the main side: the selected quantity cannot
							// exceed the entry's remaining unverified quantity.
							BigDecimal remainQty = dataSetRow.getBigDecimal("entry.e_unverifyqty");
							if (remainQty.abs().compareTo(curVerifyQty.abs()) < 0) {
								curVerifyQty = remainQty;
							}
							vo.setEntryUnSettleQty(curVerifyQty);
							vo.setPresent(dataSetRow.getBoolean("entry.e_ispresent"));
							vo.setQuotation(asstRow.getString("asst_quotation"));
							vo.setExchangeRate(asstRow.getBigDecimal("asst_exchangerate"));
							vo.setBaseCurrencyId(
									asstRow.getLong("asst_basecurrency.id"));
							vo.setPrecision(asstRow.getInt("asst_currency.amtprecision"));
							vo.setBasePrecision(
									asstRow.getInt("asst_basecurrency.amtprecision"));
							vo.setEntryEntityName(asstRow.getDataEntityType().getName());
							BigDecimal atup = dataSetRow.getBigDecimal("entry.e_acttaxunitprice");
							vo.setEntryMaterialVersion(asstRow.getLong("asst_materialversion.id"));
							vo.setEntryMaterialSpecType(asstRow.getString("asst_modelnum"));
							vo.setEntryMaterialAuxProp(asstRow.getString("asst_assistantattr"));
							vo.setEntryMaterialConfigNumber(asstRow.getLong("asst_configuredcode.id"));
							vo.setEntryMaterialTrackNumber(asstRow.getLong("asst_tracknumber.id"));
							// A nonzero tax unit price on the entry is used as is.
							if (atup.compareTo(BigDecimal.ZERO) != 0) {
								vo.setPriceTax(atup);
							} else {
								// no tax price on the entry: take it from the source bill entry
								if ("ar_finarbill".equals(dataSetRow.getString("sourcebilltype"))) {
									// Looks up the exact source entry by bill id and entry id.
									// This is one query per VO that needs the fallback.
									QFilter filter = new QFilter("id", "=", dataSetRow.getLong("entry.e_sourcebillid"));
									filter.and(new QFilter("entry.id", "=", dataSetRow.getLong("entry.e_sourcebillentryid")));
									DynamicObject bill = QueryServiceHelper.queryOne("ar_finarbill",
											"entry.e_acttaxunitprice", filter.toArray());
									vo.setPriceTax(bill.getBigDecimal("entry.e_acttaxunitprice"));
								}
								// Source types other than ar_finarbill and ar_busbill leave the
								// tax price unset on the VO.
								if ("ar_busbill".equals(dataSetRow.getString("sourcebilltype"))) {
									QFilter filter = new QFilter("id", "=", dataSetRow.getLong("entry.e_sourcebillid"));
									filter.and(new QFilter("entry.id", "=", dataSetRow.getLong("entry.e_sourcebillentryid")));
									DynamicObject bill = QueryServiceHelper.queryOne("ar_busbill", "entry.e_acttaxunitprice",
											filter.toArray());
									vo.setPriceTax(bill.getBigDecimal("entry.e_acttaxunitprice"));
								}
							}
							asstList.add(vo);
						}
					}
				}
			}
		}
		return asstList;
	}

	/**
	 * Delegates to VerifyServiceFactory, keyed by the verify relation carried in the param.
	 */
	protected AbstractVerifyTemplate getService(ManualVerifyParam manualParam) {
		return VerifyServiceFactory.getService(manualParam.getVerifyRelation());
	}

}
