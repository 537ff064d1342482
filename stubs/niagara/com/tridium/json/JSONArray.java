// Stand-in for the Niagara framework class com.tridium.json.JSONArray, written from this module's callers; it hands on to org.json.
package com.tridium.json;

public class JSONArray extends org.json.JSONArray
{
  public JSONArray() {}
}
