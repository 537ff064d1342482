package com.galvito.haystack.alarm.folio;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.projecthaystack.HDateTime;
import org.projecthaystack.HDict;

/**
 * A discovery row for a spark rule. It reads the same tags, with the same fallbacks, as
 * BHaystackSparkRule's row constructor, so changes to tag parsing should be made in both. Unlike
 * in the rule, these properties are created with flags 0.
 */
public class BHaystackSparkRuleDiscoveryResult extends BComponent {
  public BHaystackSparkRuleDiscoveryResult() {
  }

  /**
   * Missing or wrongly typed tags become defaults: "" for strings and id, false for disabled,
   * BAbsTime.NULL for mod. Construction never fails on a bad row.
   */
  public BHaystackSparkRuleDiscoveryResult(HDict rule) {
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
   * Returns the default when the tag is absent or not a boolean; the exception is discarded.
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
   * Returns the default when the tag is absent or not a string; the exception is discarded.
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
   * Absence, a non-HDateTime value, or unparseable text all fall through to BAbsTime.NULL.
   */
  private BAbsTime getTimestamp(HDict row, String name) {
    try {
      HDateTime ts = (HDateTime) row.get(name);
      return BAbsTime.make(ts.toString());
    } catch (Exception e) {
    }
    return BAbsTime.NULL;
  }

  /**
   * Returns "" when the tag is missing or not a ref, so an empty id marks a row without one.
   */
  private String getRef(HDict row, String name) {
    try {
      return row.getRef(name).toString();
    } catch (Exception e) {
    }
    return "";
  }


  //region Property "id"

  /**
   * Slot for the {@code id} property.
   *
   * @see #getId
   * @see #setId
   */
  public static final Property id = newProperty(0,"",null);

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

  //endregion Property "id"

  //region Property "displayName"

  /**
   * Slot for the {@code displayName} property.
   *
   * @see #getDisplayName
   * @see #setDisplayName
   */
  public static final Property displayName = newProperty(0,"",null);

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

  //endregion Property "displayName"

  //region Property "disabled"

  /**
   * Slot for the {@code disabled} property.
   *
   * @see #getDisabled
   * @see #setDisabled
   */
  public static final Property disabled = newProperty(0,false,null);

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

  //endregion Property "disabled"

  //region Property "help"

  /**
   * Slot for the {@code help} property.
   *
   * @see #getHelp
   * @see #setHelp
   */
  public static final Property help = newProperty(0,"",null);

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

  //endregion Property "help"

  //region Property "ruleCost"

  /**
   * Slot for the {@code ruleCost} property.
   *
   * @see #getRuleCost
   * @see #setRuleCost
   */
  public static final Property ruleCost = newProperty(0,"",null);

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

  //endregion Property "ruleCost"

  //region Property "ruleFunc"

  /**
   * Slot for the {@code ruleFunc} property.
   *
   * @see #getRuleFunc
   * @see #setRuleFunc
   */
  public static final Property ruleFunc = newProperty(0,"",null);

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

  //endregion Property "ruleFunc"

  //region Property "ruleOn"

  /**
   * Slot for the {@code ruleOn} property.
   *
   * @see #getRuleOn
   * @see #setRuleOn
   */
  public static final Property ruleOn = newProperty(0,"",null);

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

  //endregion Property "ruleOn"

  //region Property "mod"

  /**
   * Slot for the {@code mod} property.
   *
   * @see #getMod
   * @see #setMod
   */
  public static final Property mod = newProperty(0,BAbsTime.NULL,null);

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

  public static final Type TYPE = Sys.loadType(BHaystackSparkRuleDiscoveryResult.class);

}
