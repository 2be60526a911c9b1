/*
 * Maps one application record from a server JSON object onto public fields. The JSON constructor
 * fills only the id, name, main page id, alt text and creation date. The no-argument constructor
 * leaves every field at its default.
 */
package hu.bridatia.M2MApp.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to create Application objects from json objects
 * received from the server.
 * 
 */
public class APWApplication {

    public long   appId;
    public String name;
    public long   mainPageId;
    public String state;
    public String description;
    
    public String altText;
    public String title;
    public String[] keywords;
    public String author;
    
    public Date  createDate;
    public String creator;
    public Date  modifyDate;
    public String modifier;
    
    
    
    /**
     * Fields are read in order, and any missing key or unparseable date silently stops the rest.
     * For example, with no "main_page_id", mainPageId stays 0 and altText and createDate stay
     * null.
     */
    public APWApplication(JSONObject o) {
        try {
            appId = o.getLong("id");
            name = o.getString("name");
            mainPageId = o.getLong("main_page_id");
            altText = o.optString("alttext");
            
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String dateString = o.getString("createdate");           
            createDate = formatter.parse(dateString);
            
            
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    
    public APWApplication() {
        
    }
    
    @Override
    public String toString() {
        return appId + " " + name;
    }
}
