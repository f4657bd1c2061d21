/*
 * Answers the app's HTTP API, its pay and share pages, the update package and cover pictures from
 * one process bound to the loopback address. Books, chapters and promotions are read once from a
 * text file at start, while users, tokens, balances, purchases, shelves, read marks and hit and
 * sale events live only in this object's fields and are lost when it stops. Every request passes
 * through one synchronized handler, so requests run one at a time.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.*;

/** Stand-in for the book service: JDK only, state in memory, books from books.txt beside this file. */
public class BookServer {
    static final String APP_SECRET = "zdksxx-app-secret", CHAPTER_KEY = "zdksxx-chapter";
    static final String WEB = "https://books.example";
    static final int SHARE_VOUCHERS = 10, BATCH_PERCENT = 80, PREVIEW = 24;
    static final String NOTICE_ID = "7", NOTICE_RID = "n1"; // latest system message; current bookshelf notice
    static final long DAY = 86400000L;

    static class Book {
        String id, title, author, cat, channel, priceYj, priceYhj, created, updated, blurb;
        int single, finished, monthly;
        String[] promo; // the A line: {A, title, subscript picture, price_zk}
        int[][] stat = new int[3][]; // hits, sales, awards; each {week, month, year}
        List<Chap> chaps = new ArrayList<>();
    }

    static class Chap {
        String id, title, text = "";
        int vip, price;
    }

    static class User {
        String id, token, nickname, pic, shareDay = "";
        int bi, vouchers;
        boolean newcomer;
        Set<String> chapters = new HashSet<>(), books = new HashSet<>(), shelf = new LinkedHashSet<>(), read = new HashSet<>();
    }

    private final HttpServer http;
    private final String testSecret;
    final List<Book> books = new ArrayList<>();
    final Map<String, User> users = new HashMap<>(), byIdentity = new HashMap<>();
    final List<long[]> events = new ArrayList<>(); // {book index, kind 0 hit / 1 sale, amount, time}
    final Map<String, Integer> statistics = new HashMap<>();
    int nextUid = 10001, rotation;

    private BookServer(int port, String testSecret) throws IOException {
        this.testSecret = testSecret;
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BookServer start(int port, String testSecret) {
        try {
            return new BookServer(port, testSecret);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        BookServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, null);
        System.out.println("BookServer on http://127.0.0.1:" + s.port());
    }

    private void load() throws IOException {
        File f = new File(System.getProperty("bookserver.data", "stubs/server/books.txt"));
        Book b = null;
        Chap c = null;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            String[] p = line.split("\\|");
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            if (line.startsWith("B|")) {
                b = new Book();
                b.id = p[1]; b.title = p[2]; b.author = p[3]; b.cat = p[4]; b.channel = p[5];
                b.single = Integer.parseInt(p[6]); b.priceYj = p[7]; b.priceYhj = p[8];
                b.finished = Integer.parseInt(p[9]); b.monthly = Integer.parseInt(p[10]);
                b.created = p[11]; b.updated = p[12];
                for (int i = 0; i < 3; i++)
                    b.stat[i] = Arrays.stream(p[13 + i].split(",")).mapToInt(Integer::parseInt).toArray();
                b.blurb = p[16];
                books.add(b);
            } else if (line.startsWith("A|")) {
                b.promo = p;
            } else if (line.startsWith("C|")) {
                c = new Chap();
                c.id = p[1]; c.title = p[2]; c.vip = Integer.parseInt(p[3]); c.price = Integer.parseInt(p[4]);
                b.chaps.add(c);
            } else {
                c.text += (c.text.isEmpty() ? "" : "\n") + "\u3000\u3000" + line.trim();
            }
        }
    }

    // ---- HTTP plumbing ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        form(new String(readAll(ex), StandardCharsets.UTF_8), p);
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/img/")) {
                out = png(path);
                type = "image/png";
            } else if (path.startsWith("/app/")) { // the update: the app's package as the build made it
                // The update served here is the build's own package file, whatever version
                // /version.php offers.
                out = Files.readAllBytes(new File(System.getProperty("bookserver.apk", "target/resources.ap_")).toPath());
                type = "application/vnd.android.package-archive";
            } else if (path.startsWith("/pay/") || path.startsWith("/share/")) {
                out = page(path).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                out = api(path, p, base).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            out = reply("500", "服务器错误: " + e, null).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException ignored) {
            }
        }
    }

    // ---- tiny JSON writer: String -> quoted, Number -> as is, StringBuilder -> raw JSON ----

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch == '\n') b.append("\\n");
            else if (ch == '\r') b.append("\\r");
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    static String val(Object v) {
        return v == null ? "null" : v instanceof String ? q((String) v) : v.toString();
    }

    static StringBuilder o(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2)
            b.append(i == 0 ? "" : ",").append(q((String) kv[i])).append(':').append(val(kv[i + 1]));
        return b.append('}');
    }

    static StringBuilder arr(List<?> items) {
        StringBuilder b = new StringBuilder("[");
        for (Object it : items) b.append(b.length() > 1 ? "," : "").append(val(it));
        return b.append(']');
    }

    static String reply(String status, String msg, Object result) {
        StringBuilder b = o("status", status, "code", Integer.parseInt(status), "msg", msg);
        if (result != null) b.insert(b.length() - 1, ",\"result\":" + val(result));
        return b.toString();
    }

    static String ok(Object result) {
        return reply("200", "成功", result);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Inverse of the app's MD5.DecipheringArtical: UTF-8 bytes xor the chapter key, then Base64. */
    static String encipher(String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8), k = CHAPTER_KEY.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] ^= k[i % k.length];
        return Base64.getEncoder().encodeToString(b);
    }

    // ---- API ----

    private static final Set<String> NEED_LOGIN = new HashSet<>(Arrays.asList("/user/info.php", "/p/notify_status.php",
            "/p/bookcase_add.php", "/p/bookcase_delete.php", "/p/share_coupon.php", "/p/member_purchase_book.php",
            "/p/member_chapter_batch.php", "/api/vouchers/newcomerCoupons"));
    private static final Set<String> BOOK_PATHS = new HashSet<>(Arrays.asList("/book.php", "/chapter_list.php", "/chapter.php",
            "/p/member_purchase_book.php", "/p/member_chapter_batch.php", "/p/bookcase_add.php"));

    private String api(String path, Map<String, String> p, String base) {
        String verify = p.get("verify");
        if (verify == null || !md5(verify + APP_SECRET).equals(p.get("key"))) return reply("403", "签名错误", null);
        if (path.equals("/test/fund.php")) return fund(p);
        User u = users.get(p.getOrDefault("uid", ""));
        if (u != null && !u.token.equals(p.get("token"))) u = null;
        boolean sentLogin = p.containsKey("uid") || p.containsKey("token");
        if (u == null && (sentLogin && !path.equals("/user/login.php") || NEED_LOGIN.contains(path))) return reply("401", "登录已失效，请重新登录", null);
        Book b = book(p.get("bid"));
        if (b == null && BOOK_PATHS.contains(path)) return reply("404", "书籍不存在", null);
        switch (path) {
            case "/channel/featured.php": return featured(p, base);
            case "/leaderboard.php": return leaderboard(p.getOrDefault("type", ""), base);
            case "/book.php": return ok(o("book_info", bookInfo(b, base)));
            case "/chapter_list.php": return chapterList(b);
            case "/chapter.php": return chapter(b, p, u, base);
            case "/p/member_purchase_book.php": return buyBook(b, u);
            case "/p/member_chapter_batch.php": return batch(b, p, u);
            case "/p/member_notify.php": return notify(u, base);
            case "/p/notify_status.php":
                if (!NOTICE_RID.equals(p.get("rid"))) return reply("404", "消息不存在", null);
                if ("2".equals(p.get("status"))) u.read.add(NOTICE_RID);
                return reply("200", "已读", null);
            case "/api/vouchers/newcomerCoupons": return newcomer(u, "receive".equals(p.get("act")));
            case "/user/login.php": return login(p);
            case "/user/info.php": return ok(user(u));
            case "/version.php": // -Dbookserver.vcode=N offers version code N (the app is 1)
                // With no bookserver.vcode property the version code is 1, the same as the app, so
                // no update is offered; a code N gives the version name 1.(N-1), so 3 gives 1.2.
                int vc = Integer.parseInt(System.getProperty("bookserver.vcode", "1"));
                return ok(o("vcode_last", String.valueOf(vc), "version", "1." + (vc - 1), "content", vc > 1 ? "修复已知问题" : "当前已是最新版本", "url", WEB + "/app/zdksxx.apk"));
            case "/statistics.php":
                String k = p.get("type") + "/" + p.get("position");
                if (!k.matches("\\d+/\\d+")) return reply("400", "参数错误", null);
                statistics.merge(k, 1, Integer::sum);
                return reply("200", "ok", null);
            case "/p/bookcase_add.php":
                u.shelf.add(b.id);
                return reply("200", "加入书架成功", null);
            case "/p/bookcase_delete.php":
                String bids = p.getOrDefault("bids", "");
                if (!bids.matches("\\d+(,\\d+)*")) return reply("400", "请选择要删除的书", null);
                u.shelf.removeAll(Arrays.asList(bids.split(",")));
                return reply("200", "从书架删除成功", null);
            case "/p/share_coupon.php":
                // The reward is limited to one per day by the server's local date, and nothing
                // checks that a share took place.
                String today = LocalDate.now().toString();
                if (today.equals(u.shareDay)) return reply("300", "今天已领过分享奖励", null);
                u.shareDay = today;
                u.vouchers += SHARE_VOUCHERS;
                return reply("200", "分享成功，获得" + SHARE_VOUCHERS + "书券", null);
            case "/pay_info.php":
                return ok(o("wxpay_url", WEB + "/pay/wxpay.php", "alipay_url", WEB + "/pay/alipay.php", "recharge_url", WEB + "/pay/recharge.php"));
            case "/share_link.php": return ok(o("share_link", WEB + "/share/"));
            default: return reply("404", "接口不存在", null);
        }
    }

    private Book book(String id) {
        for (Book b : books) if (b.id.equals(id)) return b;
        return null;
    }

    private StringBuilder user(User u) {
        return o("id", u.id, "token", u.token, "bi", u.bi, "vouchers", u.vouchers, "nickname", u.nickname, "pic", u.pic);
    }

    /** A list row (BookListItemBean / SelectBookBean), plus any extra pairs. */
    private StringBuilder item(Book b, String base, Object... more) {
        List<Object> kv = new ArrayList<>(Arrays.asList("bid", b.id, "title", b.title, "pic", base + "/img/" + b.id + ".png",
                "contact", b.author, "daodu", b.blurb, "category", b.cat));
        kv.addAll(Arrays.asList(more));
        return o(kv.toArray());
    }

    private StringBuilder bookInfo(Book b, String base) {
        return o("id", b.id, "title", b.title, "pic", base + "/img/" + b.id + ".png", "daodu", b.blurb, "contact", b.author,
                "category", b.cat, "price_yj", b.priceYj, "price_yhj", b.priceYhj, "single_purchase", b.single,
                "chapter_count", String.valueOf(b.chaps.size()));
    }

    private String featured(Map<String, String> p, String base) {
        List<Book> list = new ArrayList<>(books);
        String sex = p.getOrDefault("sex_channel", "1");
        list.sort(Comparator.comparing((Book b) -> !b.channel.equals(sex))); // the reader's channel first
        if ("1".equals(p.get("pr"))) Collections.rotate(list, ++rotation % list.size());
        List<Object> out = new ArrayList<>();
        for (Book b : list) out.add(item(b, base));
        return ok(arr(out));
    }

    /** A stat of a book over the last 7/30/365 days: the data file's figure plus what happened here since start. */
    private int stat(Book b, int kind, int period) {
        long since = System.currentTimeMillis() - new long[]{7, 30, 365}[period] * DAY;
        int v = b.stat[kind][period];
        for (long[] e : events) if (e[0] == books.indexOf(b) && e[1] == kind && e[3] >= since) v += e[2];
        return v;
    }

    private String leaderboard(String type, String base) {
        if (type.equals("wbfy") || type.equals("gx")) {
            List<Book> list = new ArrayList<>(books);
            if (type.equals("wbfy")) {
                list.removeIf(b -> b.finished == 0);
                list.sort(Comparator.comparingInt((Book b) -> -stat(b, 0, 2)));
            } else list.sort(Comparator.comparing((Book b) -> b.updated).reversed());
            List<Object> out = new ArrayList<>();
            for (Book b : list) out.add(item(b, base));
            return ok(arr(out));
        }
        List<String> types = Arrays.asList("sytj", "rqbs", "syds", "sylc", "ksrd", "by");
        int t = types.indexOf(type);
        if (t < 0) return reply("400", "未知榜单", null);
        StringBuilder groups = new StringBuilder("{");
        String[] names = {"week", "month", "year"};
        for (int period = 0; period < 3; period++) {
            final int pd = period;
            List<Book> list = new ArrayList<>(books);
            if (t == 5) list.removeIf(b -> b.monthly == 0);
            Comparator<Book> c = t == 4 ? Comparator.comparing((Book b) -> b.created).reversed() // new books: newest first
                    : Comparator.comparingInt((Book b) -> -(t == 1 ? stat(b, 1, pd) : t == 2 ? stat(b, 2, pd)
                    : t == 0 ? stat(b, 1, pd) + 10 * stat(b, 2, pd) : stat(b, 0, pd)));
            list.sort(c);
            List<Object> out = new ArrayList<>();
            for (Book b : list) out.add(item(b, base, "hits", stat(b, 0, pd), "sales", stat(b, 1, pd), "awards", stat(b, 2, pd)));
            groups.append(period == 0 ? "" : ",").append(q(names[period])).append(':').append(arr(out));
        }
        return ok(groups.append('}'));
    }

    private String chapterList(Book b) {
        List<Object> out = new ArrayList<>();
        for (Chap c : b.chaps) out.add(o("id", c.id, "title", c.title, "vip", String.valueOf(c.vip)));
        return ok(arr(Collections.singletonList(o("title", "正文", "chapter_list", arr(out)))));
    }

    private boolean owns(User u, Book b, Chap c) {
        return c.vip == 0 || u != null && (u.books.contains(b.id) || u.chapters.contains(c.id));
    }

    /** Charges vouchers first, then coins. */
    private boolean charge(User u, Book b, int price) {
        if (u.bi + u.vouchers < price) return false;
        int v = Math.min(u.vouchers, price);
        u.vouchers -= v;
        u.bi -= price - v;
        events.add(new long[]{books.indexOf(b), 1, price, System.currentTimeMillis()});
        return true;
    }

    private String chapter(Book b, Map<String, String> p, User u, String base) {
        Chap c = null;
        for (Chap x : b.chaps) if (x.id.equals(p.get("cpid"))) c = x;
        if (c == null) return reply("404", "章节不存在", null);
        events.add(new long[]{books.indexOf(b), 0, 1, System.currentTimeMillis()});
        String msg = "成功";
        if (!owns(u, b, c) && u != null && "1".equals(p.get("pay"))) {
            if (b.single == 1) msg = "本书需购买全本";
            else if (charge(u, b, c.price)) u.chapters.add(c.id);
            else msg = "余额不足";
        }
        boolean own = owns(u, b, c);
        String[] a = b.promo;
        String txt = own ? c.text : c.text.substring(0, Math.min(PREVIEW, c.text.length())) + "……";
        return reply("200", msg, o("id", c.id, "title", c.title, "txt", encipher(txt), "bi", c.price,
                "price_yj", String.valueOf(c.price), "dy", own ? 1 : 0, "vip", String.valueOf(c.vip),
                "activity_title", a == null ? "" : a[1], "activity_ident", a == null ? 0 : 1,
                "activity_subscript", a == null ? "" : base + "/img/" + a[2] + ".png", "activity_background", "",
                "price_zk", a == null ? "0.00" : a[3]));
    }

    private String buyBook(Book b, User u) {
        if (b.single != 1) return reply("400", "本书不支持全本购买", null);
        if (u.books.contains(b.id)) return reply("200", "已购买全本", null);
        int price = Math.round(Float.parseFloat("0.00".equals(b.priceYhj) ? b.priceYj : b.priceYhj) * 100);
        if (!sellWhole(u, b, price)) return reply("402", "书币不足，请充值", null);
        return reply("200", "购买成功", null);
    }

    private boolean sellWhole(User u, Book b, int price) {
        if (u.bi < price) return false;
        u.bi -= price; // whole books are paid with coins only, as the app checks
        u.books.add(b.id);
        events.add(new long[]{books.indexOf(b), 1, price, System.currentTimeMillis()});
        return true;
    }

    private String batch(Book b, Map<String, String> p, User u) {
        String act = p.getOrDefault("act", "");
        boolean promo = b.single == 1 && b.promo != null && act.equals("pay"); // the whole book at the promotion price
        if (b.single == 1 && !promo) return reply("400", "本书需购买全本", null);
        boolean from = promo || !p.containsKey("cpid");
        List<Chap> todo = new ArrayList<>();
        for (Chap c : b.chaps) {
            from |= c.id.equals(p.get("cpid"));
            if (from && !owns(u, b, c)) todo.add(c);
        }
        if (todo.isEmpty()) return reply("300", "没有未购章节", null);
        int original = todo.stream().mapToInt(c -> c.price).sum(), discount = original * BATCH_PERCENT / 100;
        String buy = "";
        if (promo) {
            original = Math.round(Float.parseFloat(b.priceYj) * 100);
            discount = Math.round(Float.parseFloat(b.promo[3]) * 100);
            if (!sellWhole(u, b, discount)) return reply("402", "书币不足，请充值", null);
            buy = "ok";
        } else if (act.equals("pay")) {
            if (!charge(u, b, discount)) return reply("402", "余额不足，请充值", null);
            for (Chap c : todo) u.chapters.add(c.id);
            buy = "ok";
        } else if (!act.isEmpty()) return reply("400", "参数错误", null);
        return ok(o("buy_info", buy, "bi", u.bi, "vouchers", u.vouchers, "info",
                o("chapter_num", todo.size(), "discount_price", discount, "original_price", original)));
    }

    private String notify(User u, String base) {
        boolean unread = u != null && !u.read.contains(NOTICE_RID);
        return ok(o("systemmessage", o("id", NOTICE_ID, "title", "欢迎使用", "content", "新用户可领取新人书券"),
                "bookshelf", o("rd", unread ? 1 : 0, "rid", u == null ? "" : NOTICE_RID, "pic", u == null ? "" : base + "/img/notice.png")));
    }

    private String newcomer(User u, boolean receive) {
        if (receive) {
            if (u.newcomer) return reply("300", "新人书券已领取", o("isre", 1));
            u.newcomer = true; // records the coupon only: its use is the offer paid through the pay page
            return reply("200", "领取成功", o("isre", 1));
        }
        return ok(o("isre", u.newcomer ? 1 : 0));
    }

    /**
     * Any non-empty unionid, else openid, with a numeric cid is accepted as is, with no check
     * against the sign-in platform. The same cid/identity pair returns the same user, and a new
     * user starts with zero coins and vouchers. Each login issues a new token, so older tokens for
     * that user stop working.
     */
    private String login(Map<String, String> p) {
        String who = p.getOrDefault("unionid", "");
        if (who.isEmpty()) who = p.getOrDefault("openid", "");
        if (who.isEmpty() || !p.getOrDefault("cid", "").matches("\\d+")) return reply("400", "登录参数错误", null);
        User u = byIdentity.get(p.get("cid") + "/" + who);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(nextUid++);
            users.put(u.id, u);
            byIdentity.put(p.get("cid") + "/" + who, u);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.nickname = p.getOrDefault("nickname", "读者" + u.id);
        u.pic = p.getOrDefault("pic", "");
        return reply("200", "登录成功", user(u));
    }

    private String fund(Map<String, String> p) {
        // Setting balances is open only when a test secret was given at start; main passes null,
        // so a server started from main always answers 403 here.
        if (testSecret == null || !testSecret.equals(p.get("secret"))) return reply("403", "禁止访问", null);
        User u = users.get(p.getOrDefault("uid", ""));
        if (u == null) return reply("404", "用户不存在", null);
        if (p.containsKey("bi")) u.bi = Integer.parseInt(p.get("bi"));
        if (p.containsKey("vouchers")) u.vouchers = Integer.parseInt(p.get("vouchers"));
        return ok(user(u));
    }

    // ---- pages and pictures ----

    private String page(String path) {
        // Pay pages are static HTML that take no payment: nothing here adds coins, which only
        // /test/fund.php can raise.
        String body;
        if (path.startsWith("/share/")) {
            Book b = book(path.substring(7));
            body = b == null ? "<p>书籍不存在</p>" : "<h2>《" + b.title + "》</h2><p>" + b.author + "</p><p>" + b.blurb + "</p>";
        } else body = "<h2>支付</h2><p>订单状态：未支付</p><p>测试环境不接入真实支付，余额不会变化。</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>书城</title></head><body>" + body + "</body></html>";
    }

    private static byte[] png(String path) {
        // Every picture is a generated 90×120 block with a white band, its hue taken from the low
        // 8 bits of the path's hash, so a given path always yields the same picture and no book
        // has a real cover.
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 90, 120);
        g.setColor(Color.WHITE);
        g.fillRect(10, 40, 70, 24);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", bo);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bo.toByteArray();
    }
}
