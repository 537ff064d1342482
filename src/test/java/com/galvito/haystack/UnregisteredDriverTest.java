package com.galvito.haystack;

import static org.junit.Assert.*;

import example.ExampleStation;

import java.io.File;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.Test;

/** J1: a HaystackDriver that is not registered as a service is faulted with its cause, and so are its networks. */
public class UnregisteredDriverTest
{
  @Test
  public void driverOutsideServicesIsFaulted()
  {
    System.setProperty("station.home", new File("target/station").getAbsolutePath());
    BStation station = ExampleStation.build("test", 0);
    BComponent services = (BComponent)station.get("Services");
    BHaystackDriver driver = (BHaystackDriver)services.get("HaystackDriver");
    services.remove("HaystackDriver");
    station.add("HaystackDriver", driver);
    Sys.startStation(station);
    assertEquals(BStatus.fault, driver.getStatus());
    assertEquals("HaystackDriver not registered as a service", driver.getFaultCause());
    // and so is the network below it
    assertEquals("HaystackDriver not registered as a service", ((BHaystackNetwork)driver.get("HaystackNetwork")).getFaultCause());
  }
}
