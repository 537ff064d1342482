package com.galvito.haystack.alarm.folio;

import com.galvito.haystack.enums.BHaystackFilterEnum;
import com.galvito.haystack.enums.BSkySparkEngineEnum;

import java.util.logging.Logger;

import javax.baja.alarm.AlarmSupport;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BIAlarmSource;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.projecthaystack.HDateTime;
import org.projecthaystack.HDict;
import org.projecthaystack.HGrid;

/**
 * One SkySpark rule, shown as a child of a BHaystackSparkAlarmRouter and usable as an alarm
 * source. It polls its sparks and spark histories through the router's Haystack device.
 */
public class BHaystackSparkRule
  extends BComponent
  implements BIAlarmSource {

  /**
   * Acks go through AlarmSupport using the router's alarm class. Any exception, including a
   * missing or wrong-typed parent, is printed and reported as a failed ack (false) rather than
   * thrown.
   */
  public BBoolean ackAlarm(BAlarmRecord ackRequest) {
    try {
      AlarmSupport support = new AlarmSupport(this, getAlarmRouter().getAlarmClass());
      boolean validAck = support.ackAlarm(ackRequest);
      return BBoolean.make(validAck);
    } catch (Exception e) {
      e.printStackTrace();
      return BBoolean.make(false);
    }
  }

  public BHaystackSparkRule() {
  }

  /**
   * Builds the rule from a Haystack rule row. A tag that is missing or has an unexpected type
   * falls back to its default: "" for strings, false for disabled, "" for id, BAbsTime.NULL for
   * mod.
   */
  public BHaystackSparkRule(HDict rule) {
    String id = getRef(rule, "id");
    String displayName = getString(rule, "dis", "");
    boolean disabled = getBoolean(rule, "disabled", false);
    String help = getString(rule, "help", "");
    String ruleCost = getString(rule, "ruleCost", "");
    String ruleFunc = getString(rule, "ruleFunc", "");
    String ruleOn = getString(rule, "ruleOn", "");
    BAbsTime mod = getTimestamp(rule, "mod");
    setId(id);
    setDisplayName(displayName);
    setDisabled(disabled);
    setHelp(help);
    setRuleCost(ruleCost);
    setRuleFunc(ruleFunc);
    setRuleOn(ruleOn);
    setMod(mod);
  }

  /**
   * getAlarmRouter casts the parent without a type check, so this restriction is what keeps that
   * cast valid.
   */
  public boolean isParentLegal(BComponent parent) {
    return (parent instanceof BHaystackSparkAlarmRouter);
  }

  /**
   * The parent is cached after the first call that finds one. Before the rule is parented,
   * getParent gives null, nothing is cached, and the lookup is retried on the next call.
   */
  public BHaystackSparkAlarmRouter getAlarmRouter() {
    if (router == null) {
      router = (BHaystackSparkAlarmRouter) getParent();
    }
    return router;
  }

  /**
   * get the appropriate axon poll strings. the first position is for sparks. The second position is for spark histories.
   */
  private final String[] makeAxonPollRequest(String timeRange, BSkySparkEngineEnum engine) {
    // Index 1 is always index 0 plus a suffix, so any change to the spark expression also changes
    // the history expression. An engine ordinal other than 0 or 1 leaves both entries null.
    String[] axon = new String[2];
    switch (engine.getOrdinal()) {
      case BSkySparkEngineEnum.RULE_ENGINE:
        axon[0] = makeRuleEnginePollRequest(timeRange);
        axon[1] = axon[0] + ".ruleSparkHis";
        break;
      case BSkySparkEngineEnum.SPARK_ENGINE:
        axon[0] = makeSparkEnginePollRequest(timeRange);
        axon[1] = axon[0] + ".sparkHis()";
        break;
      default:
        break;
    }
    return axon;
  }



  public String makeSparkEnginePollRequest(String timeRange) {
    // Sparks are first limited to this rule's ref, then narrowed by the optional filter. Example:
    // id r1, range today, no filter gives
    // navFilter("sparkTarget",null).sparks(today).findAll(v=>v["ruleRef"]==@r1).
    String axon = "navFilter(\"sparkTarget\",null).sparks(" + timeRange + ").findAll(v=>v[\"ruleRef\"]==@" + getId() + ")";
    String filter = makeFilter();
    if (filter != null) {
      axon += ".findAll(" + filter + ")";
    }
    return axon;
  }

  public String makeRuleEnginePollRequest(String timeRange) {
    String filter = makeFilter();
    String axon = "";
    if (filter != null) {
      axon = "ruleSparks(" + filter + "," + timeRange + ",@" + getId() + ")";
    } else {
      axon = "ruleSparks(null," + timeRange + ",@" + getId() + ")";
    }
    return axon;
  }

  /**
   * Poll the rule for sparks and spark histories.
   *
   * @param timeRange Axon time range expression
   * @return spark histories at index 0 and sparks at index 1
   * @throws Exception
   */
  public HGrid[] performPoll(String timeRange) throws Exception {
    // Returns spark histories at index 0 and sparks at index 1. On any failure the exception is
    // recorded in health and not rethrown, so one or both entries may be null and callers must
    // check.
    getLogger().fine("Polling: " + getNavOrd());
    HGrid[] grid = new HGrid[2];
    try {
      // Polling is set before any query and cleared in the finally block, so a failed poll never
      // leaves it stuck on.
      getHealth().setPolling(true);
      // The rule's own engine is used only when overrideRouterEngine is set; otherwise the
      // router's engine decides the query form.
      BSkySparkEngineEnum engine = getOverrideRouterEngine() ? getEngine() : getAlarmRouter().getEngine();
      String[] axonExpr = makeAxonPollRequest(timeRange, engine);
      getLogger().fine("Polling Sparks: " + axonExpr[0]);
      grid[1] = getAlarmRouter().getHaystackDevice().eval(axonExpr[0]);
      getLogger().fine("Polling Spark Histories: " + axonExpr[1]);
      // Only the history query is timed; the spark query above it is not included in pollTime.
      BAbsTime pollStart = BAbsTime.make();
      grid[0] = getAlarmRouter().getHaystackDevice().eval(axonExpr[1]);
      BAbsTime pollEnd = BAbsTime.make();
      getHealth().setPollTime(pollStart.delta(pollEnd));
      int numRows = grid[0].numRows();
      int numCols = grid[0].numCols();
      // The first column holds the timestamp; each other cell that holds a value is one spark.
      int sparks = 0;
      for (int r = 0; r < numRows; r++)
        for (int c = 1; c < numCols; c++)
          if (grid[0].row(r).get(grid[0].col(c), false) != null) sparks++;
      getHealth().setSparksReceived(sparks);
      getHealth().pollSuccess();
    } catch (Exception e) {
      getHealth().pollFail(e);
      e.printStackTrace();
    } finally {
      getHealth().setPolling(false);
    }
    return grid;
  }

  /**
   * Any failure reading the tag, such as a missing tag or a non-boolean value, returns the
   * default.
   */
  private boolean getBoolean(HDict row, String name, boolean defaultValue) {
    boolean ret = defaultValue;
    try {
      ret = row.getBool(name);
    } catch (Exception e) {
    }
    return ret;
  }

  /**
   * Any failure reading the tag, such as a missing tag or a non-string value, returns the default.
   */
  private String getString(HDict row, String name, String defaultValue) {
    String ret = defaultValue;
    try {
      ret = row.getStr(name);
    } catch (Exception e) {
    }
    return ret;
  }

  /**
   * A tag that is absent or not an HDateTime, or text that BAbsTime cannot parse, yields
   * BAbsTime.NULL.
   */
  private BAbsTime getTimestamp(HDict row, String name) {
    try {
      HDateTime ts = (HDateTime) row.get(name);
      return BAbsTime.make(ts.toString());
    } catch (Exception e) {
      return BAbsTime.NULL;
    }
  }

  /**
   * Returns "" when the tag is absent or is not a ref; the result is spliced into poll expressions
   * after "@".
   */
  private String getRef(HDict row, String name) {
    try {
      return row.getRef(name).toString();
    } catch (Exception e) {
    }
    return "";
  }

  /**
   * Returns null when no usable filter exists; blank or whitespace-only filters count as absent.
   * In the combined options, either side may be blank alone. Example: router "site", rule "equip"
   * gives "site and equip" for ordinal 2 and "site or equip" for ordinal 3. An ordinal outside 0
   * to 3 gives null.
   */
  private String makeFilter() {
    String filter = null;
    switch (getFilterOption().getOrdinal()) {
      case BHaystackFilterEnum.ALARM_ROUTER_ONLY:
        String routerFilter = getAlarmRouter().getFilter().trim();
        if (!routerFilter.equals("")) {
          filter = routerFilter;
        }
        break;
      case BHaystackFilterEnum.SPARK_RULE_ONLY:
        String sparkFilter = getFilter().trim();
        if (!sparkFilter.equals("")) {
          filter = sparkFilter;
        }
        break;
      case BHaystackFilterEnum.ALARM_ROUTER_AND_SPARK_RULE:
        routerFilter = getAlarmRouter().getFilter().trim();
        sparkFilter = getFilter().trim();
        if (!routerFilter.equals("")) {
          filter = routerFilter;
        }
        if (!sparkFilter.equals("")) {
          if (filter != null) {
            filter += " and " + sparkFilter;
          } else {
            filter = sparkFilter;
          }
        }
        break;
      case BHaystackFilterEnum.ALARM_ROUTER_OR_SPARK_RULE:
        routerFilter = getAlarmRouter().getFilter().trim();
        sparkFilter = getFilter().trim();
        if (!routerFilter.equals("")) {
          filter = routerFilter;
        }
        if (!sparkFilter.equals("")) {
          if (filter != null) {
            filter += " or " + sparkFilter;
          } else {
            filter = sparkFilter;
          }
        }
        break;
    }
    return filter;
  }

  public Logger getLogger() {
    if (log == null) {
      // The logger is named after the module and type and created on first use.
      log = Logger.getLogger(getType().getModule().getModuleName() + "." + getType());
    }
    return log;
  }

  private Logger log;
  private BHaystackSparkAlarmRouter router;


////////////////////////////////////////////////////////////////
// Property "engine"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code engine} property.
   *
   * @see #getEngine
   * @see #setEngine
   */
  public static final Property engine = newProperty(0,BSkySparkEngineEnum.ruleEngine,null);

  /**
   * Get the {@code engine} property.
   *
   * @see #engine
   */
  public BSkySparkEngineEnum getEngine() {
    return (BSkySparkEngineEnum)get(engine);
  }

  /**
   * Set the {@code engine} property.
   *
   * @see #engine
   */
  public void setEngine(BSkySparkEngineEnum v) {
    set(engine,v,null);
  }

  ////////////////////////////////////////////////////////////////
  // Property "filter"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code filter} property.
   *
   * @see #getFilter
   * @see #setFilter
   */
  public static final Property filter = newProperty(0,"",null);

  /**
   * Get the {@code filter} property.
   *
   * @see #filter
   */
  public String getFilter() {
    return getString(filter);
  }

  /**
   * Set the {@code filter} property.
   *
   * @see #filter
   */
  public void setFilter(String v) {
    setString(filter,v,null);
  }

  ////////////////////////////////////////////////////////////////
  // Property "filterOption"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code filterOption} property.
   *
   * @see #getFilterOption
   * @see #setFilterOption
   */
  public static final Property filterOption = newProperty(0,BHaystackFilterEnum.alarmRouterOnly,null);

  /**
   * Get the {@code filterOption} property.
   *
   * @see #filterOption
   */
  public BHaystackFilterEnum getFilterOption() {
    return (BHaystackFilterEnum)get(filterOption);
  }

  /**
   * Set the {@code filterOption} property.
   *
   * @see #filterOption
   */
  public void setFilterOption(BHaystackFilterEnum v) {
    set(filterOption,v,null);
  }

  ////////////////////////////////////////////////////////////////
  // Property "overrideRouterEngine"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code overrideRouterEngine} property.
   *
   * @see #getOverrideRouterEngine
   * @see #setOverrideRouterEngine
   */
  public static final Property overrideRouterEngine = newProperty(0,false,null);

  /**
   * Get the {@code overrideRouterEngine} property.
   *
   * @see #overrideRouterEngine
   */
  public boolean getOverrideRouterEngine() {
    return getBoolean(overrideRouterEngine);
  }

  /**
   * Set the {@code overrideRouterEngine} property.
   *
   * @see #overrideRouterEngine
   */
  public void setOverrideRouterEngine(boolean v) {
    setBoolean(overrideRouterEngine,v,null);
  }

  ////////////////////////////////////////////////////////////////
  // Property "health"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code health} property.
   *
   * @see #getHealth
   * @see #setHealth
   */
  public static final Property health = newProperty(0,new BHaystackSparkRuleHealth(),null);

  /**
   * Get the {@code health} property.
   *
   * @see #health
   */
  public BHaystackSparkRuleHealth getHealth() {
    return (BHaystackSparkRuleHealth)get(health);
  }

  /**
   * Set the {@code health} property.
   *
   * @see #health
   */
  public void setHealth(BHaystackSparkRuleHealth v) {
    set(health,v,null);
  }

  ////////////////////////////////////////////////////////////////
  // Property "id"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code id} property.
   *
   * @see #getId
   * @see #setId
   */
  public static final Property id = newProperty(Flags.READONLY,"",null);

  /**
   * Get the {@code id} property.
   *
   * @see #id
   */
  public String getId() {
    return getString(id);
  }

  /**
   * Set the {@code id} property.
   *
   * @see #id
   */
  public void setId(String v) {
    setString(id,v,null);
  }

  ////////////////////////////////////////////////////////////////
  // Property "displayName"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code displayName} property.
   *
   * @see #getDisplayName
   * @see #setDisplayName
   */
  public static final Property displayName = newProperty(Flags.READONLY,"",null);

  /**
   * Get the {@code displayName} property.
   *
   * @see #displayName
   */
  public String getDisplayName() {
    return getString(displayName);
  }

  /**
   * Set the {@code displayName} property.
   *
   * @see #displayName
   */
  public void setDisplayName(String v) {
    setString(displayName,v,null);
  }


  public static final Property disabled = newProperty(Flags.READONLY,false,null);

  /**
   * Get the {@code disabled} property.
   *
   * @see #disabled
   */
  public boolean getDisabled() {
    return getBoolean(disabled);
  }

  /**
   * Set the {@code disabled} property.
   *
   * @see #disabled
   */
  public void setDisabled(boolean v) {
    setBoolean(disabled,v,null);
  }

  ////////////////////////////////////////////////////////////////
  // Property "help"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code help} property.
   *
   * @see #getHelp
   * @see #setHelp
   */
  public static final Property help = newProperty(Flags.READONLY,"",null);

  /**
   * Get the {@code help} property.
   *
   * @see #help
   */
  public String getHelp() {
    return getString(help);
  }

  /**
   * Set the {@code help} property.
   *
   * @see #help
   */
  public void setHelp(String v) {
    setString(help,v,null);
  }

  ////////////////////////////////////////////////////////////////
  // Property "ruleCost"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code ruleCost} property.
   *
   * @see #getRuleCost
   * @see #setRuleCost
   */
  public static final Property ruleCost = newProperty(Flags.READONLY,"",null);

  /**
   * Get the {@code ruleCost} property.
   *
   * @see #ruleCost
   */
  public String getRuleCost() {
    return getString(ruleCost);
  }

  /**
   * Set the {@code ruleCost} property.
   *
   * @see #ruleCost
   */
  public void setRuleCost(String v) {
    setString(ruleCost,v,null);
  }

  ////////////////////////////////////////////////////////////////
  // Property "ruleFunc"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code ruleFunc} property.
   *
   * @see #getRuleFunc
   * @see #setRuleFunc
   */
  public static final Property ruleFunc = newProperty(Flags.READONLY,"",null);

  /**
   * Get the {@code ruleFunc} property.
   *
   * @see #ruleFunc
   */
  public String getRuleFunc() {
    return getString(ruleFunc);
  }

  /**
   * Set the {@code ruleFunc} property.
   *
   * @see #ruleFunc
   */
  public void setRuleFunc(String v) {
    setString(ruleFunc,v,null);
  }

  ////////////////////////////////////////////////////////////////
  // Property "ruleOn"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code ruleOn} property.
   *
   * @see #getRuleOn
   * @see #setRuleOn
   */
  public static final Property ruleOn = newProperty(Flags.READONLY,"",null);

  /**
   * Get the {@code ruleOn} property.
   *
   * @see #ruleOn
   */
  public String getRuleOn() {
    return getString(ruleOn);
  }

  /**
   * Set the {@code ruleOn} property.
   *
   * @see #ruleOn
   */
  public void setRuleOn(String v) {
    setString(ruleOn,v,null);
  }

  ////////////////////////////////////////////////////////////////
  // Property "mod"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code mod} property.
   *
   * @see #getMod
   * @see #setMod
   */
  public static final Property mod = newProperty(Flags.READONLY,BAbsTime.NULL,null);

  /**
   * Get the {@code mod} property.
   *
   * @see #mod
   */
  public BAbsTime getMod() {
    return (BAbsTime)get(mod);
  }

  /**
   * Set the {@code mod} property.
   *
   * @see #mod
   */
  public void setMod(BAbsTime v) {
    set(mod,v,null);
  }

  //endregion Property "mod"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BHaystackSparkRule.class);

  /**
   * The icon is loaded once per class and shared by all rules.
   */
  private static BIcon icon = BIcon.make("module://csi3haystack/rsc/icons/spark.png");

  @Override
  public BIcon getIcon() {
    return icon;
  }
}
