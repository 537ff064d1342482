/*
 * Defines a frozen enum of record kinds, unknown, site, equip and point, at ordinals 0 to 3, with
 * factories that return the shared instance for an ordinal or a tag.
 */
package com.galvito.haystack.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHaystackRecTypeEnum extends BFrozenEnum
{
	/**
	 * UNKNOWN takes ordinal 0, the same value that DEFAULT points at below.
	 */
	public static final int UNKNOWN = 0;
	public static final int SITE = 1;
	public static final int EQUIP = 2;
	public static final int POINT = 3;
	
	public static final BHaystackRecTypeEnum unknown = new BHaystackRecTypeEnum(UNKNOWN);
	public static final BHaystackRecTypeEnum site = new BHaystackRecTypeEnum(SITE);
	public static final BHaystackRecTypeEnum equip = new BHaystackRecTypeEnum(EQUIP);
	public static final BHaystackRecTypeEnum point = new BHaystackRecTypeEnum(POINT);
	
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	/** Factory method with ordinal. */
	public static BHaystackRecTypeEnum make(int ordinal)
	{
	   // Resolves through the range of unknown; make(2) returns equip.
	   return (BHaystackRecTypeEnum)BHaystackRecTypeEnum.unknown.getRange().get(ordinal, false);
	}

	/** Factory method with tag. */
	public static BHaystackRecTypeEnum make(String tag)
	{
	  return (BHaystackRecTypeEnum)BHaystackRecTypeEnum.unknown.getRange().get(tag);
	}

	/**
	 * Private constructor.
	 */
	private BHaystackRecTypeEnum(int ordinal)
	{
	  super(ordinal);
	}

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


	public static final BHaystackRecTypeEnum DEFAULT = unknown;

	/**
	 * TYPE is declared after the instances and DEFAULT, so by Java's textual order of static
	 * initialization those fields are set before Sys.loadType runs.
	 */
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BHaystackRecTypeEnum.class);
}
