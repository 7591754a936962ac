// Stand-in for the servers the app asks, which can't be reached here: the lookup API, the draws
// site, the savings site, the finance site and Google Drive v3. Winners come from a data file.
// Run: java stubs/server/BondServer.java [port] [dataFile]  (defaults 8099, stubs/server/draws.txt)
package stubs.server;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each instance holds its own draws, prize table, issued agent tokens and stored Drive files, and
 * one instance serves every request; agents and files, the only collections that requests add to,
 * are concurrent ones.
 */
public class BondServer {

    /**
     * Denomination values in the order of the 1-based indexes byIndex maps, so index 1 is 100 and
     * index 8 is 40000.
     */
    static final int[] DENOMS = {100, 200, 750, 1500, 7500, 15000, 25000, 40000};
    /**
     * A category's position here is the prize column that prize() reads, so "second" picks the
     * second prize.
     */
    static final List<String> CATS = List.of("first", "second", "third");
    static final String JSON = "application/json; charset=UTF-8";

    // one draw; each winner is {bond, category}
    record Draw(int value, String no, String date, String city, List<String[]> winners) {}
    // a file kept by the Drive stand-in
    record Stored(String id, String name, String mime, byte[] data) {}

    /**
     * Filled only by load, before the server starts, and only read afterwards.
     */
    final List<Draw> draws = new ArrayList<>();
    /**
     * Each prize array is indexed like CATS.
     */
    final Map<Integer, String[]> prizes = new HashMap<>(); // value -> first, second, third prize
    /**
     * Tokens handed out by issue(); nothing removes them, so the set grows for the life of the
     * server.
     */
    final Set<String> agents = ConcurrentHashMap.newKeySet();
    /**
     * Appended in upload order; the listing walks it backwards so the newest match comes first.
     */
    final List<Stored> files = new CopyOnWriteArrayList<>();
    /**
     * Shared by agent tokens, upload ids and file ids, so each of these gets a distinct number.
     */
    final AtomicInteger counter = new AtomicInteger();
    final Random rng = new Random();

    public static void main(String[] args) throws Exception {
        // A port that is not an integer makes parseInt throw before anything is bound.
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099,
                args.length > 1 ? args[1] : "stubs/server/draws.txt");
        System.out.println("BondServer listening on port " + server.getAddress().getPort());
        Thread.currentThread().join(); // server threads are daemons
    }

    /** Starts on 127.0.0.1 (port 0 = any free port); its threads never keep the JVM alive. */
    public static HttpServer start(int port, String dataFile) throws IOException {
        // The data file is loaded before binding, so a missing or malformed file throws here and
        // no server is created.
        BondServer bs = new BondServer();
        bs.load(Path.of(dataFile));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path goes through this one handler; any RuntimeException thrown while routing
        // becomes a 400 whose body is the exception's text.
        server.createContext("/", ex -> {
            try {
                bs.route(ex);
            } catch (RuntimeException e) {
                send(ex, 400, "text/plain", ("bad request: " + e).getBytes(UTF_8));
            } finally {
                // Closing in finally ends the exchange even when an IOException leaves the handler
                // uncaught.
                ex.close();
            }
        });
        // requests run on the dispatcher thread, a daemon as it takes that flag from its starter
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            // Joining the starter makes start return only after the server is running, so callers
            // can send requests at once.
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    /**
     * "P value first second third" sets a denomination's prizes, "D value number date city" opens
     * a draw, and a line starting with a category name adds each following bond to the latest
     * draw; other lines are ignored.
     */
    void load(Path file) throws IOException {
        Draw cur = null;
        for (String line : Files.readAllLines(file, UTF_8)) {
            // A blank line splits to one empty token, which matches no case and is skipped.
            String[] t = line.trim().split("\\s+");
            if (t[0].equals("P"))
                prizes.put(Integer.parseInt(t[1]), new String[] {t[2], t[3], t[4]});
            else if (t[0].equals("D"))
                draws.add(cur = new Draw(Integer.parseInt(t[1]), t[2], t[3], line.trim().split("\\s+", 5)[4], new ArrayList<>()));
            else if (CATS.contains(t[0]) && cur != null)
                for (int i = 1; i < t.length; i++)
                    cur.winners.add(new String[] {t[i], t[0]});
        }
    }

    /**
     * Query and form-body parameters merge into q, body values replacing query values of the same
     * name, except on upload paths, whose body is file data.
     */
    void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        // A gzip-encoded body is inflated before any parsing.
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        if (!path.startsWith("/upload/"))
            q.putAll(form(new String(body, UTF_8)));
        // ranges collects the inclusive bond-number bounds the result paths filter by; sb and m
        // are scratch shared by the branches.
        List<long[]> ranges = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        Matcher m;

        if (path.equals("/getdynamic")) {
            // The reply carries a fresh agent token in a header and no body; /results and
            // /alldraws then require that exact header.
            ex.getResponseHeaders().set("User-Aggent-2", issue());
            ex.sendResponseHeaders(200, -1);
        } else if (path.equals("/datesLookUp")) {
            // The first option's value is a fresh agent token, ahead of the placeholder and one
            // option per draw of the chosen denomination.
            html(ex, "<select><option value=\"" + issue() + "\"></option><option value=\"\">Select Draw</option>"
                    + options(byIndex(q.get("denom_id"))) + "</select>");
        } else if (path.equals("/results")) {
            if (!agentOk(ex))
                return;
            // Singles are comma-separated and ranges pipe-separated "from,to" pairs, so
            // singles_list=5,9 and ranges_list=10,20 give [5,5], [9,9] and [10,20].
            ranges(ranges, q.get("singles_list"), ",");
            ranges(ranges, q.get("ranges_list"), "\\|");
            // Columns 0 to 4 give bond, prize, category, date, draw number.
            html(ex, table("", find(byIndex(q.get("denom_id")), q.get("draw_id"), ranges), 0, 1, 2, 3, 4));
        } else if (path.equals("/alldraws")) {
            if (!agentOk(ex))
                return;
            html(ex, drawTable(byIndex(q.get("denom_id")), true));
        } else if ((m = Pattern.compile("/alldraws/(\\d+)-draw-(\\w+)").matcher(path)).matches() && draw(m) != null) {
            Draw d = draw(m);
            for (String[] w : d.winners)
                sb.append(row(w[0], prize(d, w[1]), w[1]));
            html(ex, "<h2>Rs." + d.value + " Draw No. " + d.no + ", " + d.date + ", " + d.city
                    + "</h2><table><tr><th>Bond</th><th>Prize</th><th>Category</th></tr>" + sb + "</table>");
        } else if (path.equals("/latest/ajaxData.php")) {
            // The denomination index comes in parameter id here, after two placeholder options.
            html(ex, "<option value=\"\">Select Draw</option><option value=\"\">--</option>" + options(byIndex(q.get("id"))));
        } else if (path.equals("/latest/results.php")) {
            ranges(ranges, q.get("pb_number_list"), ",");
            // From and to join as one "from,to" item, so 10 and 20 add [10,20], a missing to gives
            // [10,10], and both missing gives "," whose bounds are -1, adding nothing.
            ranges(ranges, q.getOrDefault("range_from", "") + "," + q.getOrDefault("range_to", ""), "\\|");
            // row 0 is a header; cells: category, bond, prize, city, draw number, date
            sb.append("<div id=\"focus\"><div class=\"divTableRow\">Category Bond Prize City Draw Date</div>");
            // The denomination index comes in parameter country and the draw in state.
            for (String[] r : find(byIndex(q.get("country")), q.get("state"), ranges))
                sb.append("<div class=\"divTableRow\"><div class=\"divTableCell\">").append(String.join(
                        "</div><div class=\"divTableCell\">", r[2], r[0], r[1], r[5], r[4], r[3])).append("</div></div>");
            html(ex, sb + "</div>");
        } else if ((m = Pattern.compile("/rs-(\\d+)-draws/?").matcher(path)).matches()) {
            // The path carries the value itself, not an index; a number over nine digits becomes
            // -1 and matches no draw.
            html(ex, drawTable(num(m.group(1)), false));
        } else if (path.equals("/finance/getLookupData.aspx")) {
            // Two draws give "12:d1,13:d2," before the closing piece.
            for (Draw d : drawsOf(num(q.get("id"))))
                sb.append(d.no).append(':').append(d.date).append(',');
            // a closing piece without a colon: the client counts it (it wants more than 3 pieces,
            // and a real list is longer than 3 draws) but adds no date for it
            html(ex, sb + "end");
        } else if (path.equals("/finance/GetPriceBondResult.aspx")) {
            // Only pipe-separated items are read, so s=100,200|555 gives [100,200] and [555,555].
            ranges(ranges, q.get("s"), "\\|");
            // Here b carries the denomination value itself, not an index.
            html(ex, table("<tr><th colspan=\"5\">Prize Bond Results</th></tr>"
                    + "<tr><th>Bond</th><th>Prize</th><th>Date</th><th>Draw</th><th>Category</th></tr>",
                    find((int) num(q.get("b")), q.get("d"), ranges), 0, 1, 3, 4, 2));
        } else if (path.equals("/drive/v3/files")) {
            // Only a name='...' clause of the Drive query is honoured; without one every stored
            // file is listed, each entry carrying only its id.
            Matcher n = Pattern.compile("name\\s*=\\s*'([^']*)'").matcher(q.getOrDefault("q", ""));
            String name = n.find() ? n.group(1) : null;
            for (int i = files.size() - 1; i >= 0; i--) // newest first
                if (name == null || files.get(i).name.equals(name))
                    sb.append(sb.length() > 0 ? "," : "").append("{\"id\":\"").append(files.get(i).id).append("\"}");
            send(ex, 200, JSON, ("{\"files\":[" + sb + "]}").getBytes(UTF_8));
        } else if (path.startsWith("/drive/v3/files/") && stored(path.substring(16)) != null) {
            Stored f = stored(path.substring(16)); // whole media, even when a Range is asked
            send(ex, 200, f.mime, f.data);
        } else if (path.equals("/upload/drive/v3/files")) {
            upload(ex, q, body);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        }
    }

    // Drive upload: multipart/related (metadata + media), or the resumable start (POST) and data (PUT)
    void upload(HttpExchange ex, Map<String, String> q, byte[] body) throws IOException {
        // The PUT is known by the upload_id that the POST's Location carries, with name and MIME
        // type beside it.
        if (q.containsKey("upload_id")) {
            // the data comes in one PUT, as the client's default chunk far exceeds a backup's size
            send(ex, 200, JSON, store(q.get("name"), q.get("mime"), body));
            return;
        }
        // ISO-8859-1 maps each byte to one char and back, so media bytes survive the string
        // splitting; without a multipart boundary the whole body is the metadata.
        String meta = new String(body, ISO_8859_1);
        byte[] media = new byte[0];
        // Concatenating with "" turns a missing header into "null", which finds no boundary
        // instead of throwing.
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher("" + ex.getRequestHeaders().getFirst("Content-Type"));
        if (b.find() && "multipart".equals(q.get("uploadType")))
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0)
                    continue;
                // Content starts after the blank line ending the part's headers; one trailing CRLF
                // before the next boundary is removed.
                String content = part.substring(h + 4).replaceFirst("\r\n$", "");
                // A part whose headers mention json is the metadata; any other part is the media,
                // the last such part winning.
                if (part.substring(0, h).toLowerCase().contains("json"))
                    meta = content;
                else
                    media = content.getBytes(ISO_8859_1);
            }
        // Re-decoding the ISO-8859-1 text as UTF-8 restores non-ASCII names.
        meta = new String(meta.getBytes(ISO_8859_1), UTF_8);
        String name = field(meta, "name"), mime = field(meta, "mimeType");
        // The resumable start stores nothing; the file is kept only when the PUT arrives.
        if ("resumable".equals(q.get("uploadType"))) {
            // the upload URL carries the metadata on to the PUT
            ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host")
                    + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + counter.incrementAndGet()
                    + "&name=" + URLEncoder.encode(name, UTF_8) + "&mime=" + URLEncoder.encode(mime, UTF_8));
            ex.sendResponseHeaders(200, -1);
        } else {
            send(ex, 200, JSON, store(name, mime, media));
        }
    }

    // keeps the file and gives its File JSON
    byte[] store(String name, String mime, byte[] data) {
        // The counter plus up to five random hex digits, e.g. 7 and a3f give "f7a3f".
        Stored f = new Stored("f" + counter.incrementAndGet() + Integer.toHexString(rng.nextInt(1 << 20)), name, mime, data);
        files.add(f);
        return ("{\"id\":\"" + f.id + "\",\"name\":\"" + name + "\",\"mimeType\":\"" + mime + "\"}").getBytes(UTF_8);
    }

    Stored stored(String id) {
        return files.stream().filter(f -> f.id.equals(id)).findFirst().orElse(null);
    }

    static String field(String json, String key) {
        // Takes the key's first string value anywhere in the text, stopping at the next quote; a
        // missing key gives "".
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    String issue() {
        // Each token joins the counter with a random 64-bit hex value and is remembered for
        // agentOk.
        String ua = "MChrome-" + counter.incrementAndGet() + "-" + Long.toHexString(rng.nextLong());
        agents.add(ua);
        return ua;
    }

    // answers the rejection text when the User-Aggent-2 header was not issued here
    boolean agentOk(HttpExchange ex) throws IOException {
        String ua = ex.getRequestHeaders().getFirst("User-Aggent-2");
        // Once issued, a token stays valid for any number of requests.
        if (ua != null && agents.contains(ua))
            return true;
        html(ex, "NOT VALID USERAGGENT-2");
        return false;
    }

    // winners within the ranges, in one draw (number or date) or in all for "all"/empty;
    // each row: bond, prize, category, date, draw number, city
    List<String[]> find(int value, String draw, List<long[]> ranges) {
        // A null, empty or "all" draw takes every draw of the value; otherwise it must equal a
        // draw's number or date.
        boolean all = draw == null || draw.isEmpty() || draw.equalsIgnoreCase("all");
        List<String[]> out = new ArrayList<>();
        for (Draw d : drawsOf(value))
            if (all || draw.equals(d.no) || draw.equals(d.date))
                for (String[] w : d.winners)
                    if (ranges.stream().anyMatch(r -> num(w[0]) >= r[0] && num(w[0]) <= r[1]))
                        out.add(new String[] {w[0], prize(d, w[1]), w[1], d.date, d.no, d.city});
        return out;
    }

    // adds each sep-separated item, "a" or "a,b", as an inclusive range
    static void ranges(List<long[]> out, String list, String sep) {
        // A null list counts as empty; an item that is not up to nine digits is skipped, and
        // reversed bounds are swapped, so "20,10" gives [10,20].
        for (String item : (list == null ? "" : list).split(sep)) {
            String[] b = item.split(",", -1);
            // A missing or empty second bound makes a single, so "5" and "5," both give [5,5].
            long x = num(b[0]), y = b.length > 1 && !b[1].isEmpty() ? num(b[1]) : x;
            if (x >= 0 && y >= 0)
                out.add(new long[] {Math.min(x, y), Math.max(x, y)});
        }
    }

    List<Draw> drawsOf(long value) {
        // Draws keep their file order.
        return draws.stream().filter(d -> d.value == value).toList();
    }

    Draw draw(Matcher m) {
        // The first draw of the group-1 value whose number equals group 2 wins.
        return drawsOf(num(m.group(1))).stream().filter(d -> d.no.equals(m.group(2))).findFirst().orElse(null);
    }

    String prize(Draw d, String cat) {
        // Value 750 with "third" reads prizes.get(750)[2].
        return prizes.get(d.value)[CATS.indexOf(cat)];
    }

    String options(int value) {
        return drawsOf(value).stream().map(d -> "<option value=\"" + d.no + "\">" + d.date + "</option>").collect(Collectors.joining());
    }

    // the draws of a denomination, with relative links to their pages when asked
    String drawTable(long value, boolean links) {
        StringBuilder sb = new StringBuilder("<table><tr><th>Draw No</th><th>Date</th><th>City</th></tr>");
        for (Draw d : drawsOf(value))
            sb.append(links ? row(d.no, d.date, d.city, "<a href=\"" + d.value + "-draw-" + d.no + "\">View</a>") : row(d.no, d.date, d.city));
        return sb + "</table>";
    }

    // a table of head, then one row per result with the chosen columns
    static String table(String head, List<String[]> rows, int... cols) {
        StringBuilder sb = new StringBuilder("<table>" + head);
        for (String[] r : rows)
            sb.append(row(Arrays.stream(cols).mapToObj(c -> r[c]).toArray(String[]::new)));
        return sb + "</table>";
    }

    static String row(String... cells) {
        return "<tr><td>" + String.join("</td><td>", cells) + "</td></tr>";
    }

    // 1-based denomination index -> value, 0 when unknown
    static int byIndex(String index) {
        long i = num(index);
        // Index "3" gives 750; 0, 9, null or a non-number give 0.
        return i >= 1 && i <= DENOMS.length ? DENOMS[(int) i - 1] : 0;
    }

    static long num(String s) {
        // Only 1 to 9 digits after trimming pass, so parsing never overflows; anything else,
        // including null, signs or blanks, is -1.
        return s != null && s.trim().matches("\\d{1,9}") ? Long.parseLong(s.trim()) : -1;
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        // Keys and values are URL-decoded, so + becomes a space; a key without = maps to "" and a
        // later duplicate replaces an earlier one.
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
        }
        return m;
    }

    static void html(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html; charset=UTF-8", ("<html><body>" + body + "</body></html>").getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body; writing the empty array then writes
        // nothing.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
