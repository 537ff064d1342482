package com.galvito.haystack.util;

import com.tridium.platform.BSystemPlatformService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHaystackLicense extends BComponent implements BIStatus
{
	@Override
	public BStatus getStatus()    { return (BStatus)get( status ); }
	public void setStatus( BStatus v ){ set(status, v, null); }
	
	public String getState(){ return getString( state ); }
	public void setState( String v ){ setString( state, v, null ); }

	public int getConnections(){ return getInt( connections ); }
	public void setConnections( int v ){ setInt( connections, v, null ); }
	
	public int getConnectionsUsed(){ return getInt( connectionsUsed ); }
	public void setConnectionsUsed( int v ){ setInt( connectionsUsed, v, null ); }
	
	public String getProductCode(){ return getString( productCode ); }
	public void setProductCode( String v ){ setString( productCode, v, null ); }
	
	public String getLicenseKey(){ return getString( licenseKey ); }
	public void setLicenseKey( String v ){ setString( licenseKey, v, null ); }
	
	public int getVersion()       { return getInt( version ); }
	public void setVersion( int v ){ setInt( version, v, null ); }
	
	public BInteger updateUsage()    { return (BInteger)invoke( updateUsage, null, null ); }

	@Override
	public void changed(final Property p, final Context cx)
	{
		// The isRunning checks mean property values set before the component starts do not rewrite
		// the key file or the state.
		if(p == status && isRunning()){
			saveKey();
		}
		else if(p == connections && isRunning()){
			// The product code includes the connection count, so changing connections produces a
			// new code that needs its own key.
			setProductCode( makeCode() );

			// Any stored count above zero needs a restart before it takes effect; zero or less
			// asks for configuration.
			if(getConnections()<=0)
				setState("Please configure Connections");
			else
				setState("Restart required");

			saveKey();
		}		
		else if(p == licenseKey && isRunning()){
			if(getConnections()<=0)
				setState("Please configure Connections");
			else
				setState("Restart required");

			saveKey();
		}

		super.changed(p,cx);
	}

	public BInteger doUpdateUsage()
	{
		int count = 0;
		
		try{
			// first try a BQL count query
			BITable t = (BITable)BOrd.make( "bql:select COUNT(*) from kodarohaystack:HaystackDevice" ).get( getParent() );
			TableCursor cur = t.cursor();
			cur.next();
			BIObject cell = cur.cell( t.getColumns().get( 0 ) );
			count = ((BInteger)cell.toDataValue()).getInt();
		}
		catch(Exception x){
			BITable t = (BITable)BOrd.make( "bql:select from kodarohaystack:HaystackDevice" ).get( getParent() );
			TableCursor cursor = t.cursor();
	
			while(cursor.next())
				++count;
		}
		
		setConnectionsUsed(count);
		return BInteger.make(count);
	}
	
	private static BIcon icon = BIcon.std("lock.png");
	/**
	 * This is the default Icon the nav tree will use if it encounters
	 * a node of this object's Type.
	 */
	@Override
	public BIcon getIcon(){ return icon; }

	@Override
	public boolean isNavChild() { return true; }

	public void loadKey(){
		Map keys = loadFile();

		// The key file maps product codes to license keys. Only the entry for the current code is
		// used.
		String key = (String)keys.get( makeCode() );

		if (key != null)
			setLicenseKey( key );
		else
			saveKey();
	}

	public void saveKey() {

		// The state message is set, but saving continues regardless.
		if(getConnections()==0)
			setState("Please configure Connections");
		Map keys = loadFile();
		String existing = (String)keys.get( makeCode() );
		// A code with no entry is stored with the current key, even an empty one. An existing
		// entry is replaced only when status is ok and the key differs.
		if (existing == null)
		{
			keys.put( makeCode(), getLicenseKey() );
			saveFile( keys );
		}
		else if (getStatus().isOk() && !existing.equals( getLicenseKey() ))
		{
			keys.put( makeCode(), getLicenseKey() );
			saveFile( keys );
		}
	}
	
	@Override
	public void started() throws Exception{
		super.started();
		setProductCode(makeCode());
		
		// The key is loaded from the file only when no key is set on the component.
		if(getLicenseKey().equals(""))
			loadKey();
	}
	
	@Override
	public String toString(Context cx){
		if(isRunning())
			return makeCode();
		else
			return getState();
	}

	private BIFile getFile() throws Exception
	{
		BIFile sys = (BIFile)BOrd.make( "file:!" ).get();
		// Each module has its own file under the licenses folder, named license.<module name>.
		FilePath path = new FilePath( "!licenses/license." + moduleName() );
		return sys.getFileSpace().makeFile( path );
	}

	private Map loadFile()
	{
		TreeMap ret = new TreeMap();

		try
		{
			BufferedReader in = new BufferedReader( new InputStreamReader( getFile().getInputStream() ) );
			String line = in.readLine();

			while (line != null)
			{
				int idx = line.indexOf( '=' );

				// idx > 0 skips lines with no '=' or with an empty key. Only the first '=' splits
				// the line, so "H:M:5=a=b" gives the key "H:M:5" and the value "a=b".
				if (idx > 0)
				{
					String key = line.substring( 0, idx );
					idx++;
					String val = line.substring( idx );
					ret.put( key, val );
				}
				line = in.readLine();
			}
			in.close();
			in = null;
		}
		catch (Exception e)
		{
			// ignore all errors...return empty map if all fails
		}

		// Any read error, including a missing file, yields an empty map, which callers treat as no
		// stored keys.
		return ret;
	}

	private String hostId()
	{
		return ((BSystemPlatformService)Sys.getService( BSystemPlatformService.TYPE )).getHostId();
	}

	private String moduleName()
	{
		String module = getType().getModule().getModuleName();
		return module;
	}

	private String makeCode()
	{
		// replace capital O with zero
		String host = hostId().replace( 'O', '0' );
		// Code format is host:module:connections, uppercased. A host "ab0", module "m" and 5
		// connections give "AB0:M:5".
		String code = host + ":" + moduleName() + ":" + getConnections();

		code = code.toUpperCase();
		return code;
	}

	private void saveFile( Map props )
	{
		try
		{
			Iterator entries = props.entrySet().iterator();
			BufferedWriter out = new BufferedWriter( new OutputStreamWriter( getFile().getOutputStream() ) );

			Map.Entry entry = null;
			String line = null;
			boolean first = true;

			while (entries.hasNext())
			{
				entry = (Map.Entry)entries.next();
				// Entries are separated by newlines with no trailing newline. The TreeMap from
				// loadFile writes the keys in sorted order.
				if (!first)
					out.newLine();
				else
					first = false;

				line = entry.getKey() + "=" + entry.getValue();
				out.write( line );
			}
			out.close();
		}
		catch (Exception e)
		{
			// ignore all errors
		}
	}

  //region Property "status"

  /**
   * Slot for the {@code status} property.
   * @see #getStatus
   * @see #setStatus
   */
  public static final Property status = newProperty(3, BStatus.stale, null);

  //endregion Property "status"

  //region Property "state"

  /**
   * Slot for the {@code state} property.
   * @see #getState
   * @see #setState
   */
  public static final Property state = newProperty(3, "", null);

  //endregion Property "state"

  //region Property "connections"

  /**
   * Slot for the {@code connections} property.
   * @see #getConnections
   * @see #setConnections
   */
  public static final Property connections = newProperty(0, 0, null);

  //endregion Property "connections"

  //region Property "connectionsUsed"

  /**
   * Slot for the {@code connectionsUsed} property.
   * @see #getConnectionsUsed
   * @see #setConnectionsUsed
   */
  public static final Property connectionsUsed = newProperty(3, 0, null);

  //endregion Property "connectionsUsed"

  //region Property "productCode"

  /**
   * Slot for the {@code productCode} property.
   * @see #getProductCode
   * @see #setProductCode
   */
  public static final Property productCode = newProperty(3, "", BFacets.make("fieldWidth", BInteger.make(80)));

  //endregion Property "productCode"

  //region Property "licenseKey"

  /**
   * Slot for the {@code licenseKey} property.
   * @see #getLicenseKey
   * @see #setLicenseKey
   */
  public static final Property licenseKey = newProperty(0, "", BFacets.make("fieldWidth", BInteger.make(80)));

  //endregion Property "licenseKey"

  //region Property "version"

  /**
   * Slot for the {@code version} property.
   * @see #getVersion
   * @see #setVersion
   */
  public static final Property version = newProperty(4, 0, null);

  //endregion Property "version"

  //region Action "updateUsage"

  /**
   * Slot for the {@code updateUsage} action.
   * @see #updateUsage()
   */
  public static final Action updateUsage = newAction(0, null);

  //endregion Action "updateUsage"

  //region Type

  /** @return the static {@code Type} instance. */
  @Override
  public Type getType() { return TYPE; }

  /** The static {@code Type} instance representing this class. */
  public static final Type TYPE = Sys.loadType(BHaystackLicense.class);

  //endregion Type

}
