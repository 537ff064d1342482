/*
 * Defines a frozen enum of 52 time zones named by city, from Abidjan at ordinal 0 to Buenos_Aires
 * at ordinal 51, each held as one shared instance. Ordinals follow the alphabetical order of the
 * names with no gaps. The two factories turn an ordinal or a tag back into that instance through
 * the type's range, and DEFAULT points at the first entry.
 */
package com.galvito.haystack.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The class is final and its constructor private, so no code outside this class can create further
 * instances beyond the static fields declared here.
 */
public final class BHaystackTimeZoneEnum extends BFrozenEnum
{
	/**
	 * A-named zones fill ordinals 0 to 25, from Abidjan to Azores, one apart in alphabetical
	 * order.
	 */
	public static final int ABIDJAN = 0;
	public static final int ACCRA = 1;
	public static final int ADAK = 2;
	public static final int ADDIS_ABABA = 3;
	public static final int ADELAIDE = 4;
	public static final int ADEN = 5;
	public static final int ALGIERS = 6;
	public static final int ALMATY = 7;
	public static final int AMMAN = 8;
	public static final int AMSTERDAM = 9;
	public static final int ANADYR = 10;
	public static final int ANCHORAGE = 11;
	public static final int ANDORRA = 12;
	public static final int ANTANANARIVO = 13;
	public static final int ANTIGUA = 14;
	public static final int APIA = 15;
	public static final int AQTAU = 16;
	public static final int AQTOBE = 17;
	public static final int ARAGUAINA = 18;
	public static final int ASHGABAT = 19;
	public static final int ASMARA = 20;
	public static final int ASUNCION = 21;
	public static final int ATHENS = 22;
	public static final int ATIKOKAN = 23;
	public static final int AUCKLAND = 24;
	public static final int AZORES = 25;
	/**
	 * B-named zones continue at 26 with Baghdad and end at 51 with Buenos_Aires; Bahia_Banderas
	 * sits at 28, before Bahrain at 29, because i sorts before r.
	 */
	public static final int BAGHDAD = 26;
	public static final int BAHIA = 27;
	public static final int BAHIA_BANDERAS = 28;
	public static final int BAHRAIN = 29;
	public static final int BAKU = 30;
	public static final int BANGKOK = 31;
	public static final int BARBADOS = 32;
	public static final int BEIRUT = 33;
	public static final int BELEM = 34;
	public static final int BELGRADE = 35;
	public static final int BELIZE = 36;
	public static final int BERLIN = 37;
	public static final int BERMUDA = 38;
	public static final int BEULAH = 39;
	public static final int BISHKEK = 40;
	public static final int BISSAU = 41;
	public static final int BOA_VISTA = 42;
	public static final int BOGOTA = 43;
	public static final int BOISE = 44;
	public static final int BRISBANE = 45;
	public static final int BROKEN_HILL = 46;
	public static final int BRUNEI = 47;
	public static final int BRUSSELS = 48;
	public static final int BUCHAREST = 49;
	public static final int BUDAPEST = 50;
	/**
	 * BUENOS_AIRES is the highest ordinal, 51. A zone added after it would take 52, while one
	 * slotted in alphabetically would shift every later ordinal, so a value held as an ordinal
	 * would then name a different zone.
	 */
	public static final int BUENOS_AIRES = 51;
	
	/**
	 * Each instance takes the constant with the same spelling in uppercase, so Abidjan has ordinal
	 * 0 and Accra has ordinal 1.
	 */
	public static final BHaystackTimeZoneEnum Abidjan = new BHaystackTimeZoneEnum(ABIDJAN);
	public static final BHaystackTimeZoneEnum Accra = new BHaystackTimeZoneEnum(ACCRA);
	public static final BHaystackTimeZoneEnum Adak = new BHaystackTimeZoneEnum(ADAK);
	/**
	 * Multi-word city names join their words with an underscore in both the constant and the
	 * field, as in ADDIS_ABABA and Addis_Ababa.
	 */
	public static final BHaystackTimeZoneEnum Addis_Ababa = new BHaystackTimeZoneEnum(ADDIS_ABABA);
	public static final BHaystackTimeZoneEnum Adelaide = new BHaystackTimeZoneEnum(ADELAIDE);
	public static final BHaystackTimeZoneEnum Aden = new BHaystackTimeZoneEnum(ADEN);
	public static final BHaystackTimeZoneEnum Algiers = new BHaystackTimeZoneEnum(ALGIERS);
	public static final BHaystackTimeZoneEnum Almaty = new BHaystackTimeZoneEnum(ALMATY);
	public static final BHaystackTimeZoneEnum Amman = new BHaystackTimeZoneEnum(AMMAN);
	public static final BHaystackTimeZoneEnum Amsterdam = new BHaystackTimeZoneEnum(AMSTERDAM);
	public static final BHaystackTimeZoneEnum Anadyr = new BHaystackTimeZoneEnum(ANADYR);
	public static final BHaystackTimeZoneEnum Anchorage = new BHaystackTimeZoneEnum(ANCHORAGE);
	public static final BHaystackTimeZoneEnum Andorra = new BHaystackTimeZoneEnum(ANDORRA);
	public static final BHaystackTimeZoneEnum Antananarivo = new BHaystackTimeZoneEnum(ANTANANARIVO);
	public static final BHaystackTimeZoneEnum Antigua = new BHaystackTimeZoneEnum(ANTIGUA);
	public static final BHaystackTimeZoneEnum Apia = new BHaystackTimeZoneEnum(APIA);
	public static final BHaystackTimeZoneEnum Aqtau = new BHaystackTimeZoneEnum(AQTAU);
	public static final BHaystackTimeZoneEnum Aqtobe = new BHaystackTimeZoneEnum(AQTOBE);
	public static final BHaystackTimeZoneEnum Araguaina = new BHaystackTimeZoneEnum(ARAGUAINA);
	public static final BHaystackTimeZoneEnum Ashgabat = new BHaystackTimeZoneEnum(ASHGABAT);
	public static final BHaystackTimeZoneEnum Asmara = new BHaystackTimeZoneEnum(ASMARA);
	public static final BHaystackTimeZoneEnum Asuncion = new BHaystackTimeZoneEnum(ASUNCION);
	public static final BHaystackTimeZoneEnum Athens = new BHaystackTimeZoneEnum(ATHENS);
	public static final BHaystackTimeZoneEnum Atikokan = new BHaystackTimeZoneEnum(ATIKOKAN);
	public static final BHaystackTimeZoneEnum Auckland = new BHaystackTimeZoneEnum(AUCKLAND);
	public static final BHaystackTimeZoneEnum Azores = new BHaystackTimeZoneEnum(AZORES);
	/**
	 * Baghdad opens the B block at ordinal 26, matching BAGHDAD above.
	 */
	public static final BHaystackTimeZoneEnum Baghdad = new BHaystackTimeZoneEnum(BAGHDAD);
	public static final BHaystackTimeZoneEnum Bahia = new BHaystackTimeZoneEnum(BAHIA);
	public static final BHaystackTimeZoneEnum Bahia_Banderas = new BHaystackTimeZoneEnum(BAHIA_BANDERAS);
	public static final BHaystackTimeZoneEnum Bahrain = new BHaystackTimeZoneEnum(BAHRAIN);
	public static final BHaystackTimeZoneEnum Baku = new BHaystackTimeZoneEnum(BAKU);
	public static final BHaystackTimeZoneEnum Bangkok = new BHaystackTimeZoneEnum(BANGKOK);
	public static final BHaystackTimeZoneEnum Barbados = new BHaystackTimeZoneEnum(BARBADOS);
	public static final BHaystackTimeZoneEnum Beirut = new BHaystackTimeZoneEnum(BEIRUT);
	public static final BHaystackTimeZoneEnum Belem = new BHaystackTimeZoneEnum(BELEM);
	public static final BHaystackTimeZoneEnum Belgrade = new BHaystackTimeZoneEnum(BELGRADE);
	public static final BHaystackTimeZoneEnum Belize = new BHaystackTimeZoneEnum(BELIZE);
	public static final BHaystackTimeZoneEnum Berlin = new BHaystackTimeZoneEnum(BERLIN);
	public static final BHaystackTimeZoneEnum Bermuda = new BHaystackTimeZoneEnum(BERMUDA);
	public static final BHaystackTimeZoneEnum Beulah = new BHaystackTimeZoneEnum(BEULAH);
	public static final BHaystackTimeZoneEnum Bishkek = new BHaystackTimeZoneEnum(BISHKEK);
	public static final BHaystackTimeZoneEnum Bissau = new BHaystackTimeZoneEnum(BISSAU);
	public static final BHaystackTimeZoneEnum Boa_Vista = new BHaystackTimeZoneEnum(BOA_VISTA);
	public static final BHaystackTimeZoneEnum Bogota = new BHaystackTimeZoneEnum(BOGOTA);
	public static final BHaystackTimeZoneEnum Boise = new BHaystackTimeZoneEnum(BOISE);
	public static final BHaystackTimeZoneEnum Brisbane = new BHaystackTimeZoneEnum(BRISBANE);
	public static final BHaystackTimeZoneEnum Broken_Hill = new BHaystackTimeZoneEnum(BROKEN_HILL);
	public static final BHaystackTimeZoneEnum Brunei = new BHaystackTimeZoneEnum(BRUNEI);
	public static final BHaystackTimeZoneEnum Brussels = new BHaystackTimeZoneEnum(BRUSSELS);
	public static final BHaystackTimeZoneEnum Bucharest = new BHaystackTimeZoneEnum(BUCHAREST);
	public static final BHaystackTimeZoneEnum Budapest = new BHaystackTimeZoneEnum(BUDAPEST);
	/**
	 * Buenos_Aires is the last instance, at ordinal 51, so valid ordinals for make(int) run from 0
	 * to 51.
	 */
	public static final BHaystackTimeZoneEnum Buenos_Aires = new BHaystackTimeZoneEnum(BUENOS_AIRES);
	
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	public Type getType() { return TYPE; }
	/**
	 * By Java's textual order of static initialization, this runs after all 52 instances exist.
	 */
	public static final Type TYPE = Sys.loadType(BHaystackTimeZoneEnum.class);

	/** Factory method with ordinal. */
	public static BHaystackTimeZoneEnum make(int ordinal)
	{
	   // Looks the ordinal up in the range shared by every instance, reached through Abidjan;
	   // make(22) returns Athens and make(48) returns Brussels.
	   return (BHaystackTimeZoneEnum)BHaystackTimeZoneEnum.Abidjan.getRange().get(ordinal, false);
	}

	/** Factory method with tag. */
	public static BHaystackTimeZoneEnum make(String tag)
	{
	  // Tag lookup uses the same range, so it returns the same single instance that the ordinal
	  // factory would return for that zone.
	  return (BHaystackTimeZoneEnum)BHaystackTimeZoneEnum.Abidjan.getRange().get(tag);
	}

	/**
	 * Private constructor.
	 */
	private BHaystackTimeZoneEnum(int ordinal)
	{
	  // Only the static fields above call this, each passing its own constant, so two instances
	  // share an ordinal only if two constants share a value.
	  super(ordinal);
	}

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	
	
	public static final BHaystackTimeZoneEnum DEFAULT = Abidjan;

	
	
}
