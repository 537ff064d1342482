// The example station start: it does the host's part and no more. It builds a station with the services
// the module looks up, a HaystackDriver registered as the driver service with a HaystackNetwork (and its
// frozen localDevice) under it, starts it, reaches steady state and serves the local device over HTTP.
// Settings (system properties or arguments): port (arg 0, -Dport, default 8080), station.name, station.home.
package example;

import com.galvito.haystack.BHaystackDriver;
import com.galvito.haystack.BHaystackNetwork;
import com.tridium.platform.BSystemPlatformService;

import javax.baja.alarm.BAlarmService;
import javax.baja.history.BHistoryService;
import javax.baja.sys.BServiceContainer;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.tagdictionary.BTagDictionaryService;
import javax.baja.web.BWebService;

public class ExampleStation
{
  /** Builds the station tree; the web service listens on port (0 takes a free one). */
  public static BStation build(String name, int port)
  {
    BStation station = new BStation();
    station.setStationName(name);
    BServiceContainer services = new BServiceContainer();
    station.add("Services", services);
    BWebService web = new BWebService();
    web.setPort(port);
    services.add("WebService", web);
    services.add("PlatformService", new BSystemPlatformService());
    services.add("HistoryService", new BHistoryService());
    services.add("AlarmService", new BAlarmService());
    services.add("TagDictionaryService", new BTagDictionaryService());
    BHaystackDriver driver = new BHaystackDriver();
    services.add("HaystackDriver", driver);
    driver.add("HaystackNetwork", new BHaystackNetwork());
    return station;
  }

  /** Builds and starts the station; it is at steady state on return. */
  public static BStation start(String name, int port)
  {
    BStation station = build(name, port);
    Sys.startStation(station);
    return station;
  }

  public static void main(String[] args) throws Exception
  {
    int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080"));
    BStation station = start(System.getProperty("station.name", "demo"), port);
    BWebService web = (BWebService)Sys.getService(BWebService.TYPE);
    System.out.println("Station " + station.getStationName() + " serving http://127.0.0.1:" + web.getPort() + "/haystack/");
    Thread.currentThread().join();
  }
}
