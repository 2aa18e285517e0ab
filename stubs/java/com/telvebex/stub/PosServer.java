package com.telvebex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the restaurant's POS server: answers the pad's commands (one form field xmlFile
 * holding a ClientCommand) from its own state, serves the menu-data package and writes printed
 * bills to a folder. Users, desks, dishes and sold-out counts come from stubs/seed.sql.
 * Start: PosServer PORT [WORKDIR].
 */
public class PosServer {

    static final Charset GB = Charset.forName("GB2312");

    static class User {
        String name, password;
    }

    static class Desk {
        String no, name;
        boolean open;
        String cust = "0", waiter = "";
        List<Line> lines = new ArrayList<>();
    }

    static class Line {
        int seq;
        String foodNo, name, unit, size, sellWay, prtFlag, flagGroup, bcatNo, bcatName, scatNo, scatName, foodType;
        float qty, price;
        int hurried;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Desk> desks = new LinkedHashMap<>();
    private final Map<String, Float> gqInit = new LinkedHashMap<>();
    private final Map<String, Float> gqSold = new LinkedHashMap<>();
    private final Set<String> flows = new HashSet<>();
    private final Connection db;
    private final File printDir;
    /** The menu-data package that GetUpFileName names; only that name is served, while there is data. */
    public String packageName;
    public byte[] packageData;
    private int nextSeq = 1;
    private HttpServer server;

    public PosServer(File workDir) throws Exception {
        workDir.mkdirs();
        printDir = new File(workDir, "prints");
        printDir.mkdirs();
        File dbFile = new File(workDir, "PadBaseData.db");
        dbFile.delete();
        db = DriverManager.getConnection("jdbc:sqlite:" + dbFile);
        String seed = new String(Files.readAllBytes(new File("stubs", "seed.sql").toPath()), StandardCharsets.UTF_8);
        for (String sql : seed.replaceAll("(?m)^--.*$", "").split(";")) {
            if (!sql.trim().isEmpty())
                db.createStatement().execute(sql);
        }
        try (ResultSet rs = db.createStatement().executeQuery("select cashierID, cashierName, userPass from CashierInfo")) {
            while (rs.next()) {
                User u = new User();
                u.name = rs.getString(2);
                u.password = rs.getString(3);
                users.put(rs.getString(1), u);
            }
        }
        try (ResultSet rs = db.createStatement().executeQuery("select deskno, deskName from DeskInfo")) {
            while (rs.next()) {
                Desk d = new Desk();
                d.no = rs.getString(1);
                d.name = rs.getString(2);
                desks.put(d.no, d);
            }
        }
        try (ResultSet rs = db.createStatement().executeQuery("select foodno, initQty from GqFoodInfo")) {
            while (rs.next()) {
                gqInit.put(rs.getString(1), rs.getFloat(2));
                gqSold.put(rs.getString(1), 0f);
            }
        }
        packageName = "menu_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".zip";
        packageData = MenuPackage.build(dbFile, db);
    }

    public File getPrintDir() {
        return printDir;
    }

    public PosServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        if ("GET".equals(ex.getRequestMethod())) {
            if (!ex.getRequestURI().getPath().equals("/" + packageName) || packageData == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            body = packageData;
        } else {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String xml = "";
            for (String pair : form.split("&")) {
                if (pair.startsWith("xmlFile="))
                    xml = URLDecoder.decode(pair.substring(8), "UTF-8");
            }
            String reply;
            synchronized (this) {
                reply = answer(xml);
            }
            body = reply.getBytes(GB);
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- commands

    private Element cmd;

    private String field(String name) {
        NodeList list = cmd.getElementsByTagName(name);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    public String answer(String xml) {
        try {
            cmd = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            return reply("1", "", "命令格式错误", "");
        }
        String command = field("Command");
        switch (command) {
            case "LogIn": return logIn();
            case "ChangePassword": return changePassword();
            case "GetUpFileName": return reply("0", packageName, "", "");
            case "CheckServerStatus":
                return reply("0", "", "服务正常", "<ParaList ServerDogNo=\"DOG-0001\" ServerVer=\"2.0\"/>");
            case "GetRoomDeskState": return roomDeskState();
            case "KaiTai": return kaiTai();
            case "EditDesk": return editDesk();
            case "ChangeDesk": return changeDesk(false);
            case "MergeDesk": return changeDesk(true);
            case "CancelDesk": return cancelDesk();
            case "DeskHurry": case "CatHurry": case "FoodHurry": return hurryOrWake(command, true);
            case "DeskWakeUp": case "CatWakeUp": case "FoodWakeUp": return hurryOrWake(command, false);
            case "GetDeskSaleList": return saleList();
            case "ReturnFood": return returnFood();
            case "ConfirmQty": return confirmQty();
            case "GetGqFoodList": return gqList();
            case "PrintDeskBill": return printBill();
            case "OrderPack": return orderPack();
            default: return reply("1", "", "未知命令" + command, "");
        }
    }

    private String logIn() {
        User u = users.get(field("UserID"));
        if (u == null)
            return reply("1", "", "用户不存在", "");
        if (!u.password.equals(field("UserPassword")))
            return reply("1", "", "密码错误", "");
        return reply("0", "", "登录成功(" + u.name + ")", "");
    }

    private String changePassword() {
        User u = users.get(field("UserID"));
        if (u == null)
            return reply("1", "", "用户不存在", "");
        if (field("UserPassword").isEmpty())
            return reply("1", "", "新密码不能为空", "");
        u.password = field("UserPassword");
        return reply("0", "", "密码修改成功", "");
    }

    private String roomDeskState() {
        StringBuilder rows = new StringBuilder();
        for (Desk d : desks.values()) {
            rows.append(row("deskNo", d.no, "deskName", d.name, "custNumber", d.open ? d.cust : "0",
                    "TotalAmt", money(total(d)), "useIndex", d.open ? "1" : "0"));
        }
        return reply("0", "", "", rows.toString());
    }

    private String kaiTai() {
        Desk d = desks.get(field("DeskNo"));
        if (d == null)
            return reply("1", "", "桌台不存在", "");
        if (d.open)
            return reply("1", "", "桌台" + d.no + "已开台", "");
        d.open = true;
        d.cust = field("CustCount");
        d.waiter = field("WaiterMan");
        return reply("0", "", "开台成功", "");
    }

    private String editDesk() {
        Desk d = openDesk(field("DeskNo"));
        if (d == null)
            return reply("1", "", "桌台未开台", "");
        d.cust = field("CustCount");
        d.waiter = field("WaiterMan");
        return reply("0", "", "续台成功", "");
    }

    private String changeDesk(boolean merge) {
        Desk src = openDesk(field("SourceDeskNo"));
        Desk dest = desks.get(field("DestDeskNo"));
        if (src == null)
            return reply("1", "", "原桌台未开台", "");
        if (dest == null || dest == src)
            return reply("1", "", "新桌台不存在", "");
        if (dest.open != merge)
            return reply("1", "", merge ? "新桌台未开台" : "新桌台已被占用", "");
        dest.lines.addAll(src.lines);
        dest.cust = merge ? money(num(dest.cust) + num(src.cust)) : src.cust;
        dest.waiter = merge ? dest.waiter : src.waiter;
        dest.open = true;
        src.lines = new ArrayList<>();
        src.open = false;
        return reply("0", "", merge ? "合台成功" : "转台成功", "");
    }

    private String cancelDesk() {
        Desk d = openDesk(field("DeskNo"));
        if (d == null)
            return reply("1", "", "桌台未开台", "");
        if (!d.lines.isEmpty())
            return reply("1", "", "桌台已点菜，不能撤台", "");
        d.open = false;
        return reply("0", "", "撤台成功", "");
    }

    /** Hurry marks the desk's lines as hurried; wake-up releases the lines ordered as "wait". */
    private String hurryOrWake(String command, boolean hurry) {
        Desk d = openDesk(field("DeskNo"));
        if (d == null)
            return reply("1", "", "桌台未开台", "");
        int count = 0;
        for (Line l : d.lines) {
            boolean match = command.startsWith("Desk")
                    || command.startsWith("Cat") && (field("CatNo").equals(l.bcatNo) || field("CatNo").equals(l.scatNo))
                    || command.startsWith("Food") && field("FoodNo").equals(l.foodNo);
            if (match && hurry) {
                l.hurried++;
                count++;
            } else if (match && "1".equals(l.prtFlag)) {
                l.prtFlag = "0";
                count++;
            }
        }
        if (count == 0)
            return reply("1", "", hurry ? "没有可催的菜" : "没有等叫的菜", "");
        return reply("0", String.valueOf(count), (hurry ? "催菜成功" : "起菜成功") + count + "项", "");
    }

    private String saleList() {
        Desk d = desks.get(field("DeskNo"));
        if (d == null)
            return reply("1", "", "桌台不存在", "");
        StringBuilder rows = new StringBuilder();
        for (Line l : d.lines) {
            rows.append(row("itemseq", String.valueOf(l.seq), "pluno", l.foodNo, "pluName", l.name, "unitName", l.unit,
                    "itemsize", l.size, "saleQty", money(l.qty), "SalePrice", money(l.price), "sellWay", l.sellWay,
                    "havePrtFlag", l.prtFlag, "FlagGroup", l.flagGroup, "bcatno", l.bcatNo, "bcatname", l.bcatName,
                    "scatno", l.scatNo, "scatName", l.scatName, "FoodType", l.foodType));
        }
        return reply("0", "", "", rows.toString());
    }

    private Line line(Desk d) {
        for (Line l : d.lines) {
            if (String.valueOf(l.seq).equals(field("itemseq")) && l.foodNo.equals(field("FoodNo")))
                return l;
        }
        return null;
    }

    private String returnFood() {
        Desk d = openDesk(field("DeskNo"));
        Line l = d == null ? null : line(d);
        if (l == null)
            return reply("1", "", "没有该菜品", "");
        float qty = num(field("FoodQty"));
        if (qty <= 0 || qty > l.qty)
            return reply("1", "", "退菜数量有误", "");
        if (!exists("select 1 from RtnReasonInfo where reasonNo = ?", field("ReturnReason")))
            return reply("1", "", "退菜原因有误", "");
        if (!users.containsKey(field("CashierID")))
            return reply("1", "", "操作员不存在", "");
        l.qty -= qty;
        if (l.qty <= 0)
            d.lines.remove(l);
        if (gqSold.containsKey(l.foodNo))
            gqSold.put(l.foodNo, gqSold.get(l.foodNo) - qty);
        return reply("0", "", "退菜成功", "");
    }

    private String confirmQty() {
        Desk d = openDesk(field("DeskNo"));
        Line l = d == null ? null : line(d);
        if (l == null)
            return reply("1", "", "没有该菜品", "");
        if (l.flagGroup.length() < 2 || l.flagGroup.charAt(1) != 'Y')
            return reply("1", "", "该菜品不是称重菜", "");
        float qty = num(field("FoodQty"));
        if (qty <= 0)
            return reply("1", "", "重量有误", "");
        l.qty = qty;
        return reply("0", "", "称重成功", "");
    }

    private String gqList() {
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, Float> e : gqInit.entrySet()) {
            String[] f = food(e.getKey());
            float sold = gqSold.get(e.getKey());
            rows.append(row("foodno", e.getKey(), "foodName", f[0], "unitName", f[1], "itemsize", f[2],
                    "InitQty", money(e.getValue()), "SaleQty", money(sold), "AlterQty", "0",
                    "leftQty", money(e.getValue() - sold)));
        }
        return reply("0", "", "", rows.toString());
    }

    private String printBill() {
        Desk d = openDesk(field("DeskNo"));
        if (d == null)
            return reply("1", "", "桌台未开台", "");
        StringBuilder bill = new StringBuilder("桌号:" + d.no + " " + d.name + " 人数:" + d.cust + "\n");
        for (Line l : d.lines)
            bill.append(l.name).append(" ").append(money(l.qty)).append(l.unit).append(" x ").append(money(l.price)).append("\n");
        bill.append("合计:").append(money(total(d))).append("\n");
        try {
            Files.write(new File(printDir, d.no + "-" + System.currentTimeMillis() + ".txt").toPath(),
                    bill.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return reply("1", "", "打印机故障", "");
        }
        return reply("0", "", "打印成功", "");
    }

    private String orderPack() {
        Desk d = desks.get(field("DeskNo"));
        if (d == null)
            return reply("1", "", "下单未成功：桌台不存在", "");
        if (flows.contains(field("UniqueFlowNo")))
            return reply("0", "", "下单成功", "");
        NodeList data = cmd.getElementsByTagName("Data");
        Map<String, Float> wanted = new LinkedHashMap<>();
        for (int i = 0; i < data.getLength(); i++) {
            Element e = (Element) data.item(i);
            wanted.merge(e.getAttribute("foodNo"), num(e.getAttribute("SaleQty")), Float::sum);
        }
        for (Map.Entry<String, Float> w : wanted.entrySet()) {
            Float init = gqInit.get(w.getKey());
            if (init != null && gqSold.get(w.getKey()) + w.getValue() > init)
                return reply("1", "", "下单未成功：" + food(w.getKey())[0] + "已沽清", "");
        }
        if (!d.open) {
            d.open = true;
            d.cust = field("CustCount");
            d.waiter = field("WaiterMan");
        }
        for (int i = 0; i < data.getLength(); i++) {
            Element e = (Element) data.item(i);
            String[] f = food(e.getAttribute("foodNo"));
            Line l = new Line();
            l.seq = nextSeq++;
            l.foodNo = e.getAttribute("foodNo");
            l.name = e.getAttribute("foodName");
            l.unit = f[1];
            l.size = e.getAttribute("ItemSize");
            l.qty = num(e.getAttribute("SaleQty"));
            l.sellWay = e.getAttribute("SellWay");
            // A gift (SellWay C) is charged, listed and printed at 0.
            l.price = "C".equals(l.sellWay) ? 0 : num(e.getAttribute("SalePrice"));
            l.prtFlag = e.getAttribute("PrintState");
            l.foodType = e.getAttribute("FoodType");
            l.flagGroup = f[3];
            l.scatNo = f[4];
            l.scatName = f[5];
            l.bcatNo = f[6];
            l.bcatName = f[7];
            d.lines.add(l);
            if (gqSold.containsKey(l.foodNo))
                gqSold.put(l.foodNo, gqSold.get(l.foodNo) + l.qty);
        }
        flows.add(field("UniqueFlowNo"));
        return reply("0", "", "下单成功", "");
    }

    // ---------------------------------------------------------------- helpers

    private Desk openDesk(String no) {
        Desk d = desks.get(no);
        return d != null && d.open ? d : null;
    }

    /** Gifts (SellWay C) are taken in at price 0, so they add nothing to the desk's amount. */
    private static float total(Desk d) {
        float sum = 0;
        for (Line l : d.lines)
            sum += l.qty * l.price;
        return sum;
    }

    /** name, unit, size, FlagGroup, scatno, scatName, bcatno, bcatName of a dish ("" when unknown). */
    private String[] food(String foodNo) {
        String[] f = {"", "", "", "NNN", "", "", "", ""};
        try (java.sql.PreparedStatement ps = db.prepareStatement("select A.foodName, A.unitname, A.itemsize, A.FlagGroup,"
                + " B.scatno, B.scatName, C.bcatno, C.bcatName from FoodInfo A left join FoodSmallCatInfo B on A.catno = B.scatno"
                + " left join FoodBigCatInfo C on B.bcatNo = C.bcatno where A.foodno = ?")) {
            ps.setString(1, foodNo);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                for (int i = 0; i < f.length; i++)
                    f[i] = rs.getString(i + 1) == null ? "" : rs.getString(i + 1);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return f;
    }

    private boolean exists(String sql, String value) {
        try (java.sql.PreparedStatement ps = db.prepareStatement(sql)) {
            ps.setString(1, value);
            return ps.executeQuery().next();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static float num(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String money(float f) {
        return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String row(String... kv) {
        StringBuilder sb = new StringBuilder("<Row");
        for (int i = 0; i < kv.length; i += 2)
            sb.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
        return sb.append("/>").toString();
    }

    /** The reply's text is sent as GB2312 with no charset header, as the pad decodes it. */
    private static String reply(String code, String value, String msg, String extra) {
        return "<?xml version=\"1.0\"?><ServerResponse><ReturnCode>" + code + "</ReturnCode><ReturnValue>" + esc(value)
                + "</ReturnValue><ReturnMsg>" + esc(msg) + "</ReturnMsg>" + extra + "</ServerResponse>";
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8030;
        File work = new File(args.length > 1 ? args[1] : "target/pos-stand-in");
        new PosServer(work).start(port);
        System.out.println("POS stand-in listening on 127.0.0.1:" + port + ", bills in " + new File(work, "prints"));
    }
}
