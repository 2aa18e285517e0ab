/*
 * Saves the current order as an XML pack and restores such a pack into the shared OrderManager.
 * saveOrder stores the text from OrderManager's buildGuaDanPack through GuaDan.saveToDb.
 * restoreOrder clears the food list and parses the pack with SAX. Only after the whole document
 * parses does it hand the collected FoodInfo items to OrderManager.addFromGuaDan and set success.
 * The inner handler shares the builder and list fields with this class and writes whole-order
 * tastes and CusNum to OrderManager as soon as those elements close.
 */
package com.telvebex.menu.bll;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.dal.FoodItemSize;
import com.telvebex.menu.dal.GuaDan;
import com.telvebex.menu.dal.TasteInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 挂单管理，以sharedManager()来访问
 */
public class GuaDanManager {

	/**
	 * Holds the food items collected during one parse. It is cleared at the start of each restore
	 * and then handed to OrderManager.
	 */
	private List<FoodInfo> list;
	private static GuaDanManager manager = new GuaDanManager();
	/**
	 * Set to false at the start of each restore and to true only after the items are added. An
	 * empty pack or any parse error leaves it false.
	 */
	private boolean success;

	/**
	 * 如果最近一次restoreOrder()成功，从DB恢复的内容已添加到订单中，则返回true
	 * 
	 * @return
	 */
	public boolean isSuccess() {
		return success;
	}

	public static GuaDanManager sharedManager() {
		return manager;
	}

	public GuaDanManager() {
		list = new ArrayList<FoodInfo>();
	}

	public void saveOrder() {

		GuaDan gd = new GuaDan();
		gd.Content = OrderManager.sharedManager().buildGuaDanPack();
		gd.saveToDb();
	}

	/**
	 * 恢复，利用SAX技术
	 * 
	 * @param guaDan
	 */
	public void restoreOrder(GuaDan guaDan) {

		success = false;
		// removeAll(list) empties the list in place, so the same list object is reused across
		// restores.
		list.removeAll(list);
		startParse(guaDan);
	}

	public boolean hasGuaDan() {
		GuaDan guaDan = new GuaDan();
		List<GuaDan> all = guaDan.getList();
		// Returns true when at least one saved pack exists. It loads the full list only to count
		// it.
		return all.size() > 0;
	}

	private void startParse(GuaDan guaDan) {

		// An empty Content skips parsing entirely, so nothing is added and success stays false.
		if (!StringUtils.isEmptyString(guaDan.Content)) {
			try {
				InputStream inputStream = new ByteArrayInputStream(
						guaDan.Content.getBytes());
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				// 禁止解析外部实体；解析器不支持该特性时照常解析
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				SAXParser parser = factory.newSAXParser();
				parser.parse(inputStream, new MyHandler());
				// Reached only when parse returns without throwing, so a malformed pack adds no
				// food items.
				OrderManager.sharedManager().addFromGuaDan(list);
				success = true;
			} catch (Exception e) {
				// The error is printed and swallowed, and callers see the failure only through
				// isSuccess. Whole-order tastes or a CusNum applied before the error stay in
				// OrderManager.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Text buffer for the element being read. It is created at startDocument and emptied at each
	 * start tag.
	 */
	private StringBuilder builder;

	/**
	 * 用SAX解析挂单XML
	 */
	private class MyHandler extends DefaultHandler {
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			builder = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			// Emptying the buffer at each start tag means it holds only the text after the latest
			// one. For leaf elements such as CusNum, that is exactly their content.
			builder.setLength(0);
			// The factory is namespace-aware, so localName is filled in and can be matched against
			// the element name.
			if (localName.equals("FoodInfo")) {
				FoodInfo foodInfo = new FoodInfo();
				// Each numeric attribute is parsed with the fallback given as the second argument:
				// 0 for most fields and 1 for quantity. An item without a quantity attribute is
				// therefore restored as one unit.
				foodInfo.ItemSeq = StringUtils.parseToInt(
						attributes.getValue("ItemSeq"), 0);
				foodInfo.setPrintState(StringUtils.parseToInt(
						attributes.getValue("PrintState"), 0));

				// Text attributes are copied directly. getValue returns null for an absent
				// attribute, so these fields can be null.
				foodInfo.FoodNo = attributes.getValue("FoodNo");
				foodInfo.SmallCatNo = attributes.getValue("SmallCatNo");
				foodInfo.FoodName = attributes.getValue("FoodName");
				foodInfo.FoodSubName = attributes.getValue("FoodSubName");
				foodInfo.FoodType = attributes.getValue("FoodType");
				foodInfo.CurrPriceFlag = attributes.getValue("CurrPriceFlag");
				foodInfo.TjFlag = attributes.getValue("TjFlag");
				foodInfo.TempFoodFlag = attributes.getValue("TempFoodFlag");
				foodInfo.SpellName = attributes.getValue("SpellName");
				foodInfo.SalePrice1 = StringUtils.parseToFloat(
						attributes.getValue("SalePrice1"), 0);
				foodInfo.SalePrice2 = StringUtils.parseToFloat(
						attributes.getValue("SalePrice2"), 0);
				foodInfo.SalePrice3 = StringUtils.parseToFloat(
						attributes.getValue("SalePrice3"), 0);
				foodInfo.MemberPrice = StringUtils.parseToFloat(
						attributes.getValue("MemberPrice"), 0);
				foodInfo.UnitName = attributes.getValue("UnitName");
				foodInfo.ItemSize = attributes.getValue("ItemSize");
				foodInfo.OrgFoodNo = attributes.getValue("OrgFoodNo");
				foodInfo.BigCatName = attributes.getValue("BigCatName");
				foodInfo.SmallCatName = attributes.getValue("SmallCatName");
				foodInfo.setQuantity(StringUtils.parseToFloat(
						attributes.getValue("quantity"), 1));

				foodInfo.setInuseFoodItemSize(new FoodItemSize()
						.parseFoodItemSize(attributes
								.getValue("inuseFoodItemSize")));
				foodInfo.SuitFoodQty = StringUtils.parseToFloat(
						attributes.getValue("SuitFoodQty"), 0);
				foodInfo.SuitForceChange = attributes
						.getValue("SuitForceChange");
				foodInfo.SuitIndex = StringUtils.parseToInt(
						attributes.getValue("SuitIndex"), 0);
				foodInfo.SuitChangeAmt = StringUtils.parseToFloat(
						attributes.getValue("SuitChangeAmt"), 0);
				foodInfo.SuitNo = attributes.getValue("SuitNo");
				// Default and manual tastes go into the same taste list, with the default ones
				// added first.
				foodInfo.getArrTasteInfo().addAll(
						new TasteInfo().parseTasteInfo(attributes
								.getValue("TasteDef")));
				foodInfo.getArrTasteInfo().addAll(
						new TasteInfo().parseTasteInfo(attributes
								.getValue("TasteManual")));
				foodInfo.setAuthID(attributes.getValue("AuthID"));
				foodInfo.SellWay = attributes.getValue("SellWay");
				// A SellWay of C sets the ZengSong flag. A missing SellWay or any other value
				// leaves that flag untouched.
				if ((foodInfo.SellWay !=null) && foodInfo.SellWay.equals("C"))
					foodInfo.setIsZengSong(true);
				
				// The item is added when its start tag is read; any child content of a FoodInfo
				// element does not affect it.
				list.add(foodInfo);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// Text for one element can arrive in several chunks, so each chunk is appended to the
			// buffer instead of replacing it.
			builder.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			String result;
			// OrdRemarkDef and OrdRemarkManual both add to OrderManager's whole-order taste list.
			// That list is not cleared anywhere in the restore path, so a restore adds to any
			// tastes already there.
			if (localName.equals("OrdRemarkDef")) {
				// 整单口味
				result = builder.toString();
				OrderManager.sharedManager().getArrTasteInfo()
						.addAll(new TasteInfo().parseTasteInfo(result));
			} else if (localName.equals("OrdRemarkManual")) {
				// 整单口味
				result = builder.toString();
				OrderManager.sharedManager().getArrTasteInfo()
						.addAll(new TasteInfo().parseTasteInfo(result));
			} else if (localName.equals("CusNum")) {
				result = builder.toString();
				// Overwrites the order's CusNum at once, before the food items are added at the
				// end of the parse.
				OrderManager.sharedManager().CusNum = result;
			}
		}
	}
}
