-- Stand-in for the POS server's data: the menu database the pad downloads (PadBaseData.db).
-- Tables and columns are those the pad's SQL reads; FoodInfo.FlagGroup and GqFoodInfo are the
-- server's own (weighable dishes, sold-out counts) and are ignored by the pad.
CREATE TABLE StoreInfo (pname TEXT, pvalue TEXT, remark TEXT);
INSERT INTO StoreInfo VALUES ('StoreName', '望江楼', '店名'), ('BaseDataVer', 'V20150501', '数据版本'), ('BaseServerVer', '2.0', '服务器版本');
CREATE TABLE CashierInfo (cashierID TEXT, cashierName TEXT, userPass TEXT, userAuth TEXT);
INSERT INTO CashierInfo VALUES ('001', '张三', '123', 'YYYYYYYYYYYYYYYYYYYY'), ('002', '李四', '456', 'NNNNNNNNNNNNNNNNNNNN');
CREATE TABLE RoomInfo (roomno TEXT, roomName TEXT);
INSERT INTO RoomInfo VALUES ('R1', '大厅'), ('R2', '包间');
CREATE TABLE DeskInfo (deskno TEXT, deskName TEXT, roomno TEXT);
INSERT INTO DeskInfo VALUES ('A01', '大厅一号', 'R1'), ('A02', '大厅二号', 'R1'), ('A03', '大厅三号', 'R1'), ('B01', '牡丹厅', 'R2'), ('B02', '芙蓉厅', 'R2');
CREATE TABLE FoodBigCatInfo (bcatno TEXT, bcatName TEXT);
INSERT INTO FoodBigCatInfo VALUES ('01', '热菜'), ('02', '凉菜'), ('03', '酒水'), ('04', '套餐');
CREATE TABLE FoodSmallCatInfo (scatno TEXT, scatName TEXT, bcatNo TEXT);
INSERT INTO FoodSmallCatInfo VALUES ('0101', '川菜', '01'), ('0102', '海鲜', '01'), ('0201', '凉拌', '02'), ('0301', '饮料', '03'), ('0401', '双人餐', '04');
CREATE TABLE FoodInfo (foodno TEXT, catno TEXT, foodName TEXT, foodSubName TEXT, FoodType TEXT, currpriceFlag TEXT, TjFlag TEXT,
  TempFoodFlag TEXT, spellName TEXT, salePrice1 REAL, salePrice2 REAL, salePrice3 REAL, MemberPrice REAL, unitname TEXT,
  itemsize TEXT, Remark TEXT, FlagGroup TEXT);
INSERT INTO FoodInfo VALUES
  ('1001', '0101', '宫保鸡丁', '', 'D', 'N', 'N', 'N', 'GBJD', 38, 38, 38, 35, '份', '', '', 'NNN'),
  ('1002', '0101', '水煮鱼', '', 'D', 'N', 'N', 'N', 'SZY', 68, 68, 68, 60, '份', '中份', '', 'NNN'),
  ('1003', '0102', '清蒸鲈鱼', '', 'D', 'Y', 'N', 'N', 'QZLY', 0, 0, 0, 0, '斤', '', '', 'NYN'),
  ('2001', '0201', '拍黄瓜', '', 'D', 'N', 'N', 'N', 'PHG', 12, 12, 12, 10, '份', '', '', 'NNN'),
  ('2002', '0201', '凉拌木耳', '', 'D', 'N', 'N', 'N', 'LBME', 14, 14, 14, 12, '份', '', '', 'NNN'),
  ('3001', '0301', '可乐', '', 'D', 'N', 'N', 'N', 'KL', 6, 6, 6, 5, '瓶', '', '', 'NNN'),
  ('3002', '0301', '雪碧', '', 'D', 'N', 'N', 'N', 'XB', 6, 6, 6, 5, '瓶', '', '', 'NNN'),
  ('4001', '0401', '双人套餐', '', 'T', 'N', 'N', 'N', 'SRTC', 99, 99, 99, 90, '套', '', '', 'NNN'),
  ('9001', '0101', '临时菜', '', 'D', 'N', 'N', 'Y', 'LSC', 0, 0, 0, 0, '份', '', '', 'NNN');
CREATE TABLE FoodItemsize (foodno TEXT, itemsize TEXT, salePrice1 REAL, salePrice2 REAL, salePrice3 REAL, memberPrice REAL);
INSERT INTO FoodItemsize VALUES ('1002', '大份', 88, 88, 88, 80), ('1002', '小份', 48, 48, 48, 45);
CREATE TABLE SuitFoodInfo (suitno TEXT, foodno TEXT, foodQty REAL, forceChange TEXT, fIndex INTEGER);
INSERT INTO SuitFoodInfo VALUES ('4001', '1001', 1, 'N', 1), ('4001', '2001', 1, 'N', 2), ('4001', '3001', 2, 'N', 3);
CREATE TABLE SuitFoodChange (suitno TEXT, foodno TEXT, changeFoodno TEXT, changeAmt REAL);
INSERT INTO SuitFoodChange VALUES ('4001', '2001', '2002', 2), ('4001', '3001', '3002', 0);
CREATE TABLE TasteCatInfo (TasteCatNo TEXT, TasteCatName TEXT, TasteCatStyle TEXT);
INSERT INTO TasteCatInfo VALUES ('T1', '辣度', 'P'), ('T2', '做法', 'P'), ('B1', '打包', 'B');
CREATE TABLE TasteInfo (TasteNo TEXT, TasteName TEXT, TasteCatNo TEXT, QtyStyle TEXT, AmtStyle TEXT, TasteAmt REAL);
INSERT INTO TasteInfo VALUES ('01', '微辣', 'T1', 'N', 'A', 0), ('02', '中辣', 'T1', 'N', 'A', 0), ('03', '加料', 'T2', 'N', 'A', 5),
  ('04', '精做', 'T2', 'N', 'P', 10), ('05', '打包盒', 'B1', 'N', 'A', 1);
CREATE TABLE FoodTasteInfo (foodno TEXT, tasteno TEXT);
INSERT INTO FoodTasteInfo VALUES ('1001', '01'), ('1001', '02'), ('1001', '03');
CREATE TABLE RtnReasonInfo (reasonNo TEXT, reasonName TEXT);
INSERT INTO RtnReasonInfo VALUES ('01', '上菜太慢'), ('02', '菜品质量'), ('03', '点错菜');
CREATE TABLE GqFoodInfo (foodno TEXT, initQty REAL);
INSERT INTO GqFoodInfo VALUES ('3001', 5);
