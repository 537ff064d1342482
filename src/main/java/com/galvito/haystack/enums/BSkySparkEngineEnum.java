/*
 * Defines a fixed Niagara enum with two values, ruleEngine at 0 and sparkEngine at 1; make maps an
 * ordinal or tag to one of these shared instances, and DEFAULT is ruleEngine.
 */
package com.galvito.haystack.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSkySparkEngineEnum extends BFrozenEnum
{
    public static final int RULE_ENGINE        = 0;
    public static final int SPARK_ENGINE       = 1;


    public static final BSkySparkEngineEnum ruleEngine  = new BSkySparkEngineEnum(RULE_ENGINE);
    public static final BSkySparkEngineEnum sparkEngine = new BSkySparkEngineEnum(SPARK_ENGINE);

    public static BSkySparkEngineEnum make(int ordinal)
    {
        return (BSkySparkEngineEnum)ruleEngine.getRange().get(ordinal, false);
    }

    public static BSkySparkEngineEnum make(String tag)
    {
        return (BSkySparkEngineEnum)ruleEngine.getRange().get(tag);
    }

    /**
     * Private, so these two instances are the only values that can exist.
     */
    private BSkySparkEngineEnum(int ordinal)  {  super(ordinal);  }

    public static final BSkySparkEngineEnum DEFAULT = ruleEngine;

    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BSkySparkEngineEnum.class);
}
