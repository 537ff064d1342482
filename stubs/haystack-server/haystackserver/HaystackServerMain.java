// Stand-in remote Haystack server (SkySpark/Folio-like) for trying this module's client side; not part of the module.
package haystackserver;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.projecthaystack.*;
import org.projecthaystack.io.HJsonWriter;
import org.projecthaystack.io.HZincReader;
import org.projecthaystack.io.HZincWriter;

/**
 * A small remote Haystack server. It loads its records from a Zinc grid file (one row per
 * record; rows without id get one, rows without mod get the start time), keeps everything in
 * memory, listens on 127.0.0.1 only and answers at http://127.0.0.1:PORT/api/OP (any path;
 * the last segment is the op). Requests are Zinc grids posted as text/zinc (or GET query
 * parameters); replies are Zinc (JSON with Accept: application/json). Errors are Haystack err
 * grids (meta err, dis, errTrace). Every request needs HTTP Basic auth with the user and
 * password given at start, else 401.
 *
 * Start: mvn -q exec:java -Dexec.mainClass=haystackserver.HaystackServerMain
 *            -Dexec.args="records.zinc [port] [user] [pass]"
 * or the system properties haystack.server.port / .user / .pass / .tz (defaults 9080, admin,
 * admin, the records grid meta tz or UTC). The grid meta may also carry projName.
 *
 * Ops: about (productVersion 2.0: ids are plain, with no p:<proj>:r: prefix), ops, formats,
 * read (filter [limit] or ids), nav (navId), commit (add / update /
 * remove; mod checked when given; the transient marker in the grid meta updates a separate
 * transient layer, merged into every read, without changing mod), hisRead, hisWrite (only on
 * records with his; a write sets the transient hisStart / hisEnd / hisSize), pointWrite (on
 * writable records, levels 1-17; the lowest level with a value sets the transient writeVal,
 * writeLevel and curVal; the reply lists the 17 levels), watchSub / watchPoll (changed since the
 * last poll, all with refresh) / watchUnsub (ids, or close), and eval.
 *
 * eval answers only these Axon forms:
 *   readAll(FILTER)
 *   ruleSparks(FILTER|null, RANGE, @RULE) and the same + ".ruleSparkHis"
 *   navFilter("sparkTarget",null).sparks(RANGE).findAll(v=>v["ruleRef"]==@RULE)[.findAll(FILTER)]
 *     and the same + ".sparkHis()"
 * FILTER is a Haystack filter tested on the spark's target record. RANGE is today, yesterday,
 * thisWeek, lastWeek, pastWeek, thisMonth, lastMonth, pastMonth, thisYear, lastYear, pastYear,
 * a hisRead range or "date..date".
 *
 * Rule and spark records:
 *   rule:  rule marker, dis, and optional help, ruleFunc, ruleOn, ruleCost (Str), disabled (Bool)
 *   spark: spark marker, ruleRef (the rule), targetRef (the record the spark is on), ts (start
 *          DateTime) and endTs (end DateTime; or dur, a duration Number; neither means still
 *          open), and any other tags (passed on as spark meta)
 * A spark counts when it overlaps RANGE, clipped to it. The sparks grid has one row per target:
 * targetRef, ruleRef, dis ("RuleDis: TargetDis"), date, dur (total min), periods, siteRef and
 * equipRef of the target, and the other tags of its sparks. The his grid has a ts column and one
 * column per target (meta dis, targetRef, ruleRef); each row is a spark start, its cell the
 * spark's duration in min.
 */
public final class HaystackServerMain {
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: HaystackServerMain <records.zinc> [port] [user] [pass]");
      System.exit(1);
    }
    Path file = Path.of(args[0]);
    int port = Integer.parseInt(arg(args, 1, "haystack.server.port", "9080"));
    String user = arg(args, 2, "haystack.server.user", "admin");
    String pass = arg(args, 3, "haystack.server.pass", "admin");
    HGrid records = new HZincReader(Files.readString(file)).readGrid();
    String tzName = System.getProperty("haystack.server.tz", records.meta().has("tz") ? records.meta().getStr("tz") : "UTC");
    String proj = records.meta().has("projName") ? records.meta().getStr("projName")
        : file.getFileName().toString().replaceFirst("\\.[^.]*$", "");
    HaystackDb db = new HaystackDb(proj, HTimeZone.make(tzName), records);
    String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8));

    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", ex -> {
      try (ex) {
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
          ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"haystack\"");
          ex.sendResponseHeaders(401, -1);
          return;
        }
        String path = ex.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        HGrid res;
        try {
          res = db.op(op, request(ex), user);
        } catch (Exception e) {
          res = HGridBuilder.errToGrid(e);
        }
        String accept = ex.getRequestHeaders().getFirst("Accept");
        boolean json = accept != null && accept.contains("application/json");
        byte[] body = (json ? HJsonWriter.gridToString(res) : HZincWriter.gridToString(res)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/zinc") + "; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
      }
    });
    server.start();
    System.out.println("Haystack stand-in server: " + db.size() + " records from " + file + ", project " + proj
        + ", tz " + tzName + ", at http://127.0.0.1:" + port + "/api/ (user " + user + ")");
  }

  private static String arg(String[] args, int i, String prop, String def) {
    return args.length > i ? args[i] : System.getProperty(prop, def);
  }

  /** The posted Zinc grid, or the GET query parameters as one row (values in Zinc, else strings). */
  private static HGrid request(HttpExchange ex) throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    ex.getRequestBody().transferTo(b);
    String body = b.toString(StandardCharsets.UTF_8);
    if (!body.isBlank()) return new HZincReader(body).readGrid();
    String q = ex.getRequestURI().getRawQuery();
    if (q == null) return HGrid.EMPTY;
    HDictBuilder row = new HDictBuilder();
    for (String p : q.split("&")) {
      int eq = p.indexOf('=');
      String name = URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), StandardCharsets.UTF_8);
      String val = eq < 0 ? "M" : URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8);
      HVal v;
      try { v = new HZincReader(val).readVal(); } catch (Exception e) { v = HStr.make(val); }
      row.add(name, v);
    }
    return HGridBuilder.dictToGrid(row.toDict());
  }
}
