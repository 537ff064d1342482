// Stand-in for the Niagara framework class com.tridium.json.JSONObject, written from this module's callers; it hands on to org.json.
package com.tridium.json;

public class JSONObject extends org.json.JSONObject
{
  public JSONObject() {}
}
