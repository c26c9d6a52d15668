/*
 * Plain holder for one voicepod row: an ID, a menu group ID, a name, two JSON objects for menu and
 * command details and a JSON array of favorites. Each setter stores the given reference and each
 * getter returns it, so changes made to a returned JSON object or array show up in this row too.
 */
package com.ta.voicepod.bean;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoicepodRowData {
    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors.
     */
    String _vpID;
    String _vpMenuGroupID;
    String _vpName;
    JSONObject _vpMenuDetails;
    JSONObject _vpCmdDetails;
    JSONArray _vpFavorites;
    
    public String get_vpID() {
        return _vpID;
    }
    public void set_vpID(String vpID) {
        this._vpID = vpID;
    }
    public String get_vpName() {
        return _vpName;
    }
    public void set_vpName(String vpName) {
        this._vpName = vpName;
    }
    public JSONObject get_vpMenuDetails() {
        return _vpMenuDetails;
    }
    public void set_vpMenuDetails(JSONObject vpMenuDetails) {
        this._vpMenuDetails = vpMenuDetails;
    }
    public JSONObject get_vpCmdDetails() {
        return _vpCmdDetails;
    }
    public void set_vpCmdDetails(JSONObject vpCmdDetails) {
        this._vpCmdDetails = vpCmdDetails;
    }
    public JSONArray get_vpFavorites() {
        return _vpFavorites;
    }
    public void set_vpFavorites(JSONArray vpFavorites) {
        this._vpFavorites = vpFavorites;
    }
    public String get_vpMenuGroupID() {
        return _vpMenuGroupID;
    }
    public void set_vpMenuGroupID(String vpMenuGroupID) {
        this._vpMenuGroupID = vpMenuGroupID;
    }
}
