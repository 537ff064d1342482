/*
 * Defines a frozen enum with two fixed values, folio at ordinal 0 and unknown at ordinal 1, plus
 * factories that turn an ordinal or a tag back into one of those shared instances.
 */
package com.galvito.haystack.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHaystackDatabaseEnum extends BFrozenEnum
{
	/**
	 * Each ordinal constant pairs with the instance built from it below, so the two lists must
	 * stay in step.
	 */
	public static final int FOLIO = 0;
	public static final int UNKNOWN = 1;
	
	public static final BHaystackDatabaseEnum folio = new BHaystackDatabaseEnum(FOLIO);
	public static final BHaystackDatabaseEnum unknown = new BHaystackDatabaseEnum(UNKNOWN);
	
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BHaystackDatabaseEnum.class);

	/** Factory method with ordinal. */
	public static BHaystackDatabaseEnum make(int ordinal)
	{
	   // Looks the ordinal up in the range reached through folio, so make(1) returns the same
	   // unknown instance every time.
	   return (BHaystackDatabaseEnum)BHaystackDatabaseEnum.folio.getRange().get(ordinal, false);
	}

	/** Factory method with tag. */
	public static BHaystackDatabaseEnum make(String tag)
	{
	  return (BHaystackDatabaseEnum)BHaystackDatabaseEnum.folio.getRange().get(tag);
	}

	/**
	 * Private constructor.
	 */
	private BHaystackDatabaseEnum(int ordinal)
	{
	  super(ordinal);
	}

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


	public static final BHaystackDatabaseEnum DEFAULT = folio;
	
	

}
