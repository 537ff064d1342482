// Stand-in remote Haystack server (part of stubs/haystack-server): the in-memory records and the ops.
package haystackserver;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.time.DayOfWeek;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.projecthaystack.*;

/**
 * Records (persistent layer plus a transient layer merged into every read), histories,
 * point-write levels and watches, all in memory, and the answer to each op computed from them.
 * See HaystackServerMain for the tag conventions.
 */
final class HaystackDb {
  private static final Map<String, String> OPS = new LinkedHashMap<>();
  static {
    OPS.put("about", "Summary information for server");
    OPS.put("ops", "Operations supported by this server");
    OPS.put("formats", "Grid data formats supported by this server");
    OPS.put("read", "Read records by id or filter");
    OPS.put("nav", "Navigate sites, equips and points");
    OPS.put("commit", "Add, update or remove records");
    OPS.put("hisRead", "Read time series from a his point");
    OPS.put("hisWrite", "Write time series to a his point");
    OPS.put("pointWrite", "Write or read the priority array of a writable point");
    OPS.put("watchSub", "Subscribe to records in a watch");
    OPS.put("watchUnsub", "Unsubscribe from a watch");
    OPS.put("watchPoll", "Poll a watch for changes");
    OPS.put("eval", "Evaluate an Axon expression (readAll and the rule/spark forms)");
  }
  private static final Set<String> SPARK_META_SKIP =
      Set.of("spark", "id", "mod", "ruleRef", "targetRef", "ts", "endTs", "dur", "dis");

  private final String projName;
  final HTimeZone tz;
  private final long bootTime = System.currentTimeMillis();
  /**
   * Records, histories, point levels and watches live only in these maps, so everything written
   * through commit, hisWrite or pointWrite is lost when the process ends, unlike SkySpark, which
   * keeps its records in a persistent database.
   */
  private final Map<String, HDict> recs = new LinkedHashMap<>();
  private final Map<String, HDict> trans = new HashMap<>();
  private final Map<String, TreeMap<Long, HHisItem>> his = new HashMap<>();
  private final Map<String, HVal[]> levels = new HashMap<>();
  private final Map<String, String[]> whos = new HashMap<>();
  private final Map<String, Long> versions = new HashMap<>();
  private final Map<String, Watch> watches = new HashMap<>();
  private long version, idCounter, watchCounter;

  private static final class Watch {
    String id, dis;
    long leaseMs, touched;
    final Map<String, Long> seen = new LinkedHashMap<>();
  }

  HaystackDb(String projName, HTimeZone tz, HGrid records) {
    this.projName = projName;
    this.tz = tz;
    for (Iterator<HRow> it = records.iterator(); it.hasNext(); ) {
      HRow row = it.next();
      String id = row.has("id") ? row.id().val : newId();
      HDictBuilder b = new HDictBuilder().add(row);
      if (!row.has("mod")) b.add("mod", HDateTime.now(tz));
      recs.put(id, withId(id, b.toDict()));
      touch(id);
    }
  }

  int size() { return recs.size(); }

  synchronized HGrid op(String op, HGrid req, String user) {
    expireWatches();
    switch (op) {
      case "about": return HGridBuilder.dictToGrid(about(user));
      case "ops": return ops();
      case "formats": return formats();
      case "read": return read(req);
      case "nav": return nav(req);
      case "commit": return commit(req);
      case "hisRead": return hisRead(req);
      case "hisWrite": return hisWrite(req);
      case "pointWrite": return pointWrite(req, user);
      case "watchSub": return watchSub(req);
      case "watchPoll": return watchPoll(req);
      case "watchUnsub": return watchUnsub(req);
      case "eval": return eval(req.row(0).getStr("expr"));
      default: throw new IllegalArgumentException("Unknown op: " + op);
    }
  }

  // ---------------------------------------------------------------- records

  /** The record with its transient tags merged in, or null. */
  HDict rec(String id) {
    HDict p = recs.get(id);
    if (p == null) return null;
    HDict t = trans.get(id);
    return t == null ? p : new HDictBuilder().add(p).add(t).toDict();
  }

  private HDict checkedRec(HRef id) {
    HDict r = rec(id.val);
    if (r == null) throw new IllegalArgumentException("Unknown rec: @" + id.val);
    return r;
  }

  private List<HDict> query(String filter, int limit) {
    Predicate<HDict> p = HaystackFilter.parse(filter, this::rec);
    List<HDict> out = new ArrayList<>();
    for (String id : recs.keySet()) {
      HDict r = rec(id);
      if (out.size() < limit && p.test(r)) out.add(r);
    }
    return out;
  }

  private String newId() {
    String id;
    do id = "r" + Long.toHexString(System.currentTimeMillis()) + "-" + (++idCounter); while (recs.containsKey(id));
    return id;
  }

  /** The dict with id (carrying the dis tag) as its first tag. */
  private static HDict withId(String id, HDict d) {
    HDictBuilder b = new HDictBuilder().add("id", HRef.make(id, d.get("dis", false) instanceof HStr s ? s.val : null));
    d.toMap().forEach((k, v) -> { if (!k.equals("id")) b.add(k, v); });
    return b.toDict();
  }

  private void touch(String id) { versions.put(id, ++version); }

  private HDateTime newMod(HDict old) {
    long now = System.currentTimeMillis();
    if (old != null && old.get("mod", false) instanceof HDateTime m && m.millis() >= now) now = m.millis() + 1;
    return HDateTime.make(now, tz);
  }

  private static HGrid grid(List<HDict> dicts) { return HGridBuilder.dictsToGrid(dicts.toArray(new HDict[0])); }

  // ---------------------------------------------------------------- about, ops, formats

  private HDict about(String user) {
    // The product, vendor and module tags, productVersion and serverName "localhost" are fixed
    // here whatever host this runs on, whereas a real server reports its own name and build.
    return new HDictBuilder()
        .add("haystackVersion", "3.0")
        .add("tz", tz.name)
        .add("serverName", "localhost")
        .add("serverTime", HDateTime.now(tz))
        .add("serverBootTime", HDateTime.make(bootTime, tz))
        .add("productName", "Haystack stand-in server")
        .add("productVersion", "2.0")
        .add("vendorName", "stand-in")
        .add("moduleName", "haystackserver")
        .add("moduleVersion", "1.0")
        .add("projName", projName)
        .add("whoami", user)
        .toDict();
  }

  private static HGrid ops() {
    List<HDict> rows = new ArrayList<>();
    OPS.forEach((n, s) -> rows.add(new HDictBuilder().add("name", n).add("summary", s).toDict()));
    return grid(rows);
  }

  private static HGrid formats() {
    HGridBuilder b = new HGridBuilder();
    b.addCol("mime");
    b.addCol("receive");
    b.addCol("send");
    b.addRow(new HVal[] {HStr.make("text/zinc"), HMarker.VAL, HMarker.VAL});
    b.addRow(new HVal[] {HStr.make("text/plain"), HMarker.VAL, HMarker.VAL});
    b.addRow(new HVal[] {HStr.make("application/json"), null, HMarker.VAL});
    return b.toGrid();
  }

  // ---------------------------------------------------------------- read, nav

  private HGrid read(HGrid req) {
    if (req.numRows() > 0 && req.row(0).has("filter")) {
      HRow r = req.row(0);
      return grid(query(r.getStr("filter"), r.has("limit") ? r.getInt("limit") : Integer.MAX_VALUE));
    }
    List<HDict> out = new ArrayList<>();
    for (Iterator<HRow> it = req.iterator(); it.hasNext(); ) {
      HDict r = rec(it.next().id().val);
      out.add(r == null ? HDict.EMPTY : r);
    }
    return grid(out);
  }

  /** No navId: the sites; a site: its equips; an equip: its sub-equips and points. */
  private HGrid nav(HGrid req) {
    HVal nav = req.numRows() > 0 ? req.row(0).get("navId", false) : null;
    String filter;
    if (nav == null) filter = "site";
    else {
      HDict r = checkedRec(nav instanceof HRef ref ? ref : HRef.make(nav.toString()));
      String id = r.id().val;
      if (r.has("site")) filter = "equip and siteRef==@" + id + " and not equipRef";
      else if (r.has("equip")) filter = "(equip or point) and equipRef==@" + id;
      else filter = "id==@" + id + " and not id";
    }
    List<HDict> out = new ArrayList<>();
    for (HDict r : query(filter, Integer.MAX_VALUE))
      out.add(r.has("point") ? r : new HDictBuilder().add(r).add("navId", r.id()).toDict());
    return grid(out);
  }

  // ---------------------------------------------------------------- commit

  /** commit add / update / remove; with the transient marker an update goes to the transient layer. */
  private HGrid commit(HGrid req) {
    String mode = req.meta().getStr("commit");
    boolean isTransient = req.meta().has("transient");
    List<HRow> rows = new ArrayList<>();
    req.iterator().forEachRemaining(rows::add);
    // check every row first, so a bad row changes nothing
    for (HRow row : rows) {
      HDict old = row.has("id") ? rec(row.id().val) : null;
      switch (mode) {
        case "add":
          if (old != null) throw new IllegalArgumentException("Rec already exists: @" + row.id().val);
          break;
        case "update": case "remove":
          if (old == null) throw new IllegalArgumentException("Unknown rec: " + (row.has("id") ? "@" + row.id().val : "row without id"));
          if (row.has("mod") && ((HDateTime) row.get("mod")).millis() != ((HDateTime) old.get("mod")).millis())
            throw new IllegalStateException("Rec modified (stale mod): @" + row.id().val);
          break;
        default: throw new IllegalArgumentException("Unknown commit mode: " + mode);
      }
    }
    List<HDict> out = new ArrayList<>();
    for (HRow row : rows) {
      String id = row.has("id") ? row.id().val : newId();
      if (mode.equals("remove")) {
        recs.remove(id); trans.remove(id); his.remove(id); levels.remove(id); versions.remove(id);
        continue;
      }
      HDict base = mode.equals("add") ? HDict.EMPTY : isTransient ? trans.getOrDefault(id, HDict.EMPTY) : recs.get(id);
      HDictBuilder b = new HDictBuilder().add(base);
      for (Map.Entry<String, HVal> e : row.toMap().entrySet()) {
        if (e.getKey().equals("id") || e.getKey().equals("mod")) continue;
        b.add(e.getKey(), e.getValue() == HRemove.VAL ? null : e.getValue());
      }
      if (isTransient) trans.put(id, b.toDict());
      else {
        recs.put(id, withId(id, b.add("mod", newMod(recs.get(id))).toDict()));
        // a persistent write of a tag replaces its transient value
        if (trans.containsKey(id)) {
          HDictBuilder t = new HDictBuilder().add(trans.get(id));
          row.toMap().keySet().forEach(k -> t.add(k, (HVal) null));
          trans.put(id, t.toDict());
        }
      }
      touch(id);
      out.add(rec(id));
    }
    return grid(out);
  }

  // ---------------------------------------------------------------- histories

  private HTimeZone recTz(HDict r) { return r.has("tz") ? HTimeZone.make(r.getStr("tz")) : tz; }

  private HDict hisRec(HRef id) {
    HDict r = checkedRec(id);
    if (!r.has("his")) throw new IllegalArgumentException("Not a his point: @" + id.val);
    return r;
  }

  private HGrid hisRead(HGrid req) {
    HRow row = req.row(0);
    HDict r = hisRec(row.id());
    HTimeZone rtz = recTz(r);
    HDateTimeRange range = HDateTimeRange.make(row.getStr("range"), rtz);
    HGridBuilder b = new HGridBuilder();
    b.meta().add("id", r.id()).add("hisStart", range.start).add("hisEnd", range.end);
    b.addCol("ts");
    b.addCol("val");
    for (HHisItem i : his.getOrDefault(r.id().val, new TreeMap<>()).subMap(range.start.millis(), range.end.millis()).values())
      b.addRow(new HVal[] {HDateTime.make(i.ts.millis(), rtz), i.val});
    return b.toGrid();
  }

  /** Stores the items; the record's transient hisStart / hisEnd / hisSize follow. */
  private HGrid hisWrite(HGrid req) {
    HDict r = hisRec(req.meta().id());
    String id = r.id().val;
    TreeMap<Long, HHisItem> items = his.computeIfAbsent(id, k -> new TreeMap<>());
    for (Iterator<HRow> it = req.iterator(); it.hasNext(); ) {
      HRow row = it.next();
      HDateTime ts = (HDateTime) row.get("ts");
      items.put(ts.millis(), HHisItem.make(ts, row.get("val", false)));
    }
    if (!items.isEmpty()) {
      trans.put(id, new HDictBuilder().add(trans.getOrDefault(id, HDict.EMPTY))
          .add("hisStart", items.firstEntry().getValue().ts).add("hisEnd", items.lastEntry().getValue().ts)
          .add("hisSize", items.size()).toDict());
      touch(id);
    }
    return HGrid.EMPTY;
  }

  // ---------------------------------------------------------------- pointWrite

  /**
   * With a level: writes val there (no val releases it); the lowest numbered level holding a value
   * sets writeVal, writeLevel and curVal. Either way the reply lists the 17 levels.
   */
  private HGrid pointWrite(HGrid req, String user) {
    HRow row = req.row(0);
    HDict r = checkedRec(row.id());
    String id = r.id().val;
    if (!r.has("writable")) throw new IllegalArgumentException("Not writable: @" + id);
    HVal[] arr = levels.computeIfAbsent(id, k -> new HVal[17]);
    String[] who = whos.computeIfAbsent(id, k -> new String[17]);
    if (row.has("level")) {
      int level = row.getInt("level");
      if (level < 1 || level > 17) throw new IllegalArgumentException("Invalid level: " + level);
      HVal val = row.get("val", false);
      arr[level - 1] = val == HRemove.VAL ? null : val;
      who[level - 1] = arr[level - 1] == null ? null : row.has("who") ? row.getStr("who") : user;
      HDictBuilder t = new HDictBuilder().add(trans.getOrDefault(id, HDict.EMPTY)).add("writeVal", (HVal) null).add("writeLevel", (HVal) null);
      for (int i = 0; i < 17; i++) {
        if (arr[i] != null) {
          t.add("writeVal", arr[i]).add("writeLevel", i + 1).add("curVal", arr[i]).add("curStatus", "ok");
          break;
        }
      }
      trans.put(id, t.toDict());
      touch(id);
    }
    List<HDict> out = new ArrayList<>();
    for (int i = 0; i < 17; i++)
      out.add(new HDictBuilder().add("level", i + 1).add("levelDis", "Level " + (i + 1)).add("val", arr[i]).add("who", who[i]).toDict());
    return grid(out);
  }

  // ---------------------------------------------------------------- watches

  private void expireWatches() {
    long now = System.currentTimeMillis();
    watches.values().removeIf(w -> now > w.touched + w.leaseMs);
  }

  private Watch watch(HDict meta) {
    Watch w = watches.get(meta.get("watchId").toString());
    if (w == null) throw new IllegalArgumentException("Unknown watch: " + meta.get("watchId"));
    w.touched = System.currentTimeMillis();
    return w;
  }

  private HGrid watchSub(HGrid req) {
    HDict meta = req.meta();
    Watch w;
    if (meta.has("watchId")) w = watch(meta);
    else {
      w = new Watch();
      w.id = "w" + (++watchCounter);
      w.dis = meta.has("watchDis") ? meta.getStr("watchDis") : w.id;
      w.leaseMs = 60000;
      w.touched = System.currentTimeMillis();
      watches.put(w.id, w);
    }
    if (meta.has("lease")) w.leaseMs = ((HNum) meta.get("lease")).millis();
    List<HDict> out = new ArrayList<>();
    for (Iterator<HRow> it = req.iterator(); it.hasNext(); ) {
      HRef id = it.next().id();
      HDict r = rec(id.val);
      if (r != null) w.seen.put(id.val, versions.get(id.val));
      out.add(r == null ? HDict.EMPTY : r);
    }
    return HGridBuilder.dictsToGrid(watchMeta(w), out.toArray(new HDict[0]));
  }

  /** Records changed since the last poll, or all with the refresh marker. */
  private HGrid watchPoll(HGrid req) {
    Watch w = watch(req.meta());
    boolean refresh = req.meta().has("refresh");
    List<HDict> out = new ArrayList<>();
    for (Map.Entry<String, Long> e : w.seen.entrySet()) {
      Long v = versions.get(e.getKey());
      if (v == null) continue;
      if (refresh || !v.equals(e.getValue())) out.add(rec(e.getKey()));
      e.setValue(v);
    }
    return HGridBuilder.dictsToGrid(watchMeta(w), out.toArray(new HDict[0]));
  }

  private HGrid watchUnsub(HGrid req) {
    Watch w = watch(req.meta());
    if (req.meta().has("close")) watches.remove(w.id);
    else for (Iterator<HRow> it = req.iterator(); it.hasNext(); ) w.seen.remove(it.next().id().val);
    return HGrid.EMPTY;
  }

  private static HDict watchMeta(Watch w) {
    return new HDictBuilder().add("watchId", w.id).add("watchDis", w.dis).add("lease", HNum.make(w.leaseMs, "ms")).toDict();
  }

  // ---------------------------------------------------------------- eval

  private static final Pattern READ_ALL = Pattern.compile("readAll\\((.*)\\)", Pattern.DOTALL);
  private static final Pattern RULE_SPARKS = Pattern.compile("ruleSparks\\((.*),([^,]+),\\s*@([^,)\\s]+)\\s*\\)", Pattern.DOTALL);
  private static final Pattern SPARKS = Pattern.compile(
      "navFilter\\(\"sparkTarget\",\\s*null\\)\\.sparks\\(([^)]*)\\)\\.findAll\\(v\\s*=>\\s*v\\[\"ruleRef\"\\]\\s*==\\s*@([^)\\s]+)\\)(?:\\.findAll\\((.*)\\))?",
      Pattern.DOTALL);

  /**
   * readAll(filter); ruleSparks(filter|null, range, @rule)[.ruleSparkHis];
   * navFilter("sparkTarget",null).sparks(range).findAll(v=>v["ruleRef"]==@rule)[.findAll(filter)][.sparkHis()].
   * Any other expression is an error.
   */
  private HGrid eval(String expr) {
    // Only readAll and the two spark forms are recognized, each by a whole-string regex match, so
    // any other Axon expression, however simple, ends in the IllegalArgumentException below, while
    // SkySpark evaluates full Axon.
    expr = expr.trim();
    Matcher m = READ_ALL.matcher(expr);
    if (m.matches()) return grid(query(m.group(1), Integer.MAX_VALUE));
    boolean hisForm = false;
    String body = expr;
    if (body.endsWith(".ruleSparkHis")) { hisForm = true; body = body.substring(0, body.length() - ".ruleSparkHis".length()); }
    else if (body.endsWith(".sparkHis()")) { hisForm = true; body = body.substring(0, body.length() - ".sparkHis()".length()); }
    String filter, range, rule;
    if ((m = RULE_SPARKS.matcher(body)).matches()) { filter = m.group(1).trim(); range = m.group(2).trim(); rule = m.group(3); }
    else if ((m = SPARKS.matcher(body)).matches()) { range = m.group(1).trim(); rule = m.group(2); filter = m.group(3); }
    else throw new IllegalArgumentException("Unsupported Axon expression: " + expr);
    if (filter != null && (filter.isEmpty() || filter.equals("null"))) filter = null;
    return sparks(rule, filter, range, hisForm);
  }

  /** One spark period of a target, clipped to the range. */
  private record Period(HDict spark, long start, long end) {}

  private HGrid sparks(String ruleId, String filter, String range, boolean hisForm) {
    HDict rule = rec(ruleId);
    if (rule == null || !rule.has("rule")) throw new IllegalArgumentException("Unknown rule: @" + ruleId);
    Predicate<HDict> targetTest = filter == null ? t -> true : HaystackFilter.parse(filter, this::rec);
    long[] span = axonRange(range);
    Map<String, List<Period>> byTarget = new LinkedHashMap<>();
    for (HDict s : query("spark and ruleRef==@" + ruleId, Integer.MAX_VALUE)) {
      HDict target = s.get("targetRef", false) instanceof HRef t ? rec(t.val) : null;
      if (target == null || !targetTest.test(target)) continue;
      long start = ((HDateTime) s.get("ts")).millis();
      long end = s.get("endTs", false) instanceof HDateTime e ? e.millis()
          : s.get("dur", false) instanceof HNum d ? start + d.millis() : System.currentTimeMillis();
      start = Math.max(start, span[0]);
      end = Math.min(end, span[1]);
      if (start < end) byTarget.computeIfAbsent(target.id().val, k -> new ArrayList<>()).add(new Period(s, start, end));
    }
    String ruleDis = rule.dis();
    if (!hisForm) {
      List<HDict> out = new ArrayList<>();
      byTarget.forEach((tid, periods) -> {
        HDict target = rec(tid);
        periods.sort(Comparator.comparingLong(Period::start));
        HDictBuilder b = new HDictBuilder();
        periods.forEach(p -> p.spark().toMap().forEach((k, v) -> { if (!SPARK_META_SKIP.contains(k)) b.add(k, v); }));
        double min = periods.stream().mapToLong(p -> p.end() - p.start()).sum() / 60000.0;
        b.add("targetRef", HRef.make(tid, target.dis())).add("ruleRef", HRef.make(ruleId, ruleDis))
            .add("dis", ruleDis + ": " + target.dis())
            .add("date", HDateTime.make(periods.get(0).start(), tz).date)
            .add("dur", HNum.make(min, "min")).add("periods", periods.size())
            .add("siteRef", target.get("siteRef", false)).add("equipRef", target.get("equipRef", false));
        out.add(b.toDict());
      });
      return grid(out);
    }
    // his form: ts column, then one column per target; a cell is the duration of the target's
    // spark starting at that ts
    HGridBuilder b = new HGridBuilder();
    b.addCol("ts");
    List<String> targets = new ArrayList<>(byTarget.keySet());
    for (int i = 0; i < targets.size(); i++) {
      HDict target = rec(targets.get(i));
      b.addCol("v" + i).add("dis", ruleDis + ": " + target.dis())
          .add("targetRef", HRef.make(targets.get(i), target.dis())).add("ruleRef", HRef.make(ruleId, ruleDis));
    }
    TreeMap<Long, HVal[]> rows = new TreeMap<>();
    for (int i = 0; i < targets.size(); i++) {
      for (Period p : byTarget.get(targets.get(i))) {
        HVal[] cells = rows.computeIfAbsent(p.start(), k -> new HVal[targets.size() + 1]);
        double prev = cells[i + 1] == null ? 0 : ((HNum) cells[i + 1]).val;
        cells[0] = HDateTime.make(p.start(), tz);
        cells[i + 1] = HNum.make(prev + (p.end() - p.start()) / 60000.0, "min");
      }
    }
    rows.values().forEach(b::addRow);
    return b.toGrid();
  }

  /**
   * The Axon ranges the router sends (today, yesterday, thisWeek, lastWeek, pastWeek, thisMonth,
   * lastMonth, pastMonth, thisYear, lastYear, pastYear), else a hisRead range or "date..date";
   * weeks start on Sunday. Returns {start, end} millis.
   */
  private long[] axonRange(String range) {
    ZonedDateTime now = ZonedDateTime.now(tz.zone);
    LocalDate today = now.toLocalDate();
    LocalDate weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
    LocalDate monthStart = today.withDayOfMonth(1), yearStart = today.withDayOfYear(1);
    switch (range) {
      case "thisWeek": return days(weekStart, weekStart.plusWeeks(1));
      case "lastWeek": return days(weekStart.minusWeeks(1), weekStart);
      case "pastWeek": return since(now.minusWeeks(1), now);
      case "thisMonth": return days(monthStart, monthStart.plusMonths(1));
      case "lastMonth": return days(monthStart.minusMonths(1), monthStart);
      case "pastMonth": return since(now.minusMonths(1), now);
      case "thisYear": return days(yearStart, yearStart.plusYears(1));
      case "lastYear": return days(yearStart.minusYears(1), yearStart);
      case "pastYear": return since(now.minusYears(1), now);
      default:
        HDateTimeRange r = HDateTimeRange.make(range.replace("..", ","), tz);
        return new long[] {r.start.millis(), r.end.millis()};
    }
  }

  private long[] days(LocalDate from, LocalDate to) {
    return new long[] {from.atStartOfDay(tz.zone).toInstant().toEpochMilli(), to.atStartOfDay(tz.zone).toInstant().toEpochMilli()};
  }

  private static long[] since(ZonedDateTime from, ZonedDateTime to) {
    return new long[] {from.truncatedTo(ChronoUnit.SECONDS).toInstant().toEpochMilli(), to.toInstant().toEpochMilli()};
  }
}
