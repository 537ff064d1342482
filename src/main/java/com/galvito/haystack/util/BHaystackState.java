/*
 * Frozen enum of four connection states: connecting, connected, disconnecting and disconnected,
 * with connecting as the default. It offers lookup by ordinal or tag, and predicates that group
 * the states into engaged and disengaged pairs.
 */
package com.galvito.haystack.util;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHaystackState extends BFrozenEnum
{
	/**
	 * Ordinals 0 to 3 fix each constant's position in the enum range, and make(int) looks states
	 * up by these values.
	 */
	public static final int CONNECTING = 0;
	public static final int CONNECTED = 1;
	public static final int DISCONNECTING = 2;
	public static final int DISCONNECTED = 3;

	

	public static final BHaystackState connecting = new BHaystackState(CONNECTING);

	public static final BHaystackState connected = new BHaystackState(CONNECTED);
	public static final BHaystackState disconnecting = new BHaystackState(DISCONNECTING);
	public static final BHaystackState disconnected = new BHaystackState(DISCONNECTED);

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BHaystackState.class);

//////////////////////////////////////////////////////////////////
// Factory
//////////////////////////////////////////////////////////////////

	public static BHaystackState make(int ordinal)
	{
		// All instances share one range, so connecting serves only as a handle to reach it.
		return (BHaystackState) connecting.getRange().get(ordinal, false);
	}

	public static BHaystackState make(String tag)
	{
		// Tag lookup goes through the same range, so the tag must name one of the four states.
		return (BHaystackState) connecting.getRange().get(tag);
	}

//////////////////////////////////////////////////////////////////
// Constructor
//////////////////////////////////////////////////////////////////

	/**
	 * Private constructor.
	 */
	private BHaystackState(int ordinal)
	{
		super(ordinal);
	}

	/**
	 * The default value is "connecting".
	 */
	public static final BHaystackState DEFAULT = BHaystackState.connecting;

	public boolean isConnected()    { return this == connected; }
	public boolean isConnecting() { return this == connecting; }
	public boolean isDisconnected()    { return this == disconnected; }
	public boolean isDisconnecting() { return this == disconnecting; }

	/**
	 * The private constructor leaves only the four singletons, so identity tests are enough, and
	 * every state is either engaged or disengaged.
	 */
	public boolean isDisengaged() { return isDisconnected() || isDisconnecting(); }
	public boolean isEngaged() { return isConnected() || isConnecting(); }


}
