/*
 * Builds a fixed sensor demo application in two matching halves. The constructor fills the
 * inherited id, name, main page id and create and modify timestamps. The static getPageJSON
 * returns the page tree for the same app as a new JSONObject. Both halves use app id -1 and page
 * id 1, so they stay consistent only while they are edited together. The single page holds one
 * linear layout wrapping one SENSOR component: static server settings and threshold ranges, plus a
 * datamapping that maps each key to the field of the same name.
 */
package hu.bridatia.M2MApp.util.mockup;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MTWMockupSensor extends MTWMockup{
	
	public MTWMockupSensor()
	{
		super();
		
		// Must match the "appid" value of -1 in getPageJSON.
		this.appId = -1L;
		this.name = "SensorDemo";
		// Points at the page whose "id" is 1 in getPageJSON.
		this.mainPageId = 1L;
		
		// set create and modify dates
		try {
			// The pattern includes milliseconds, so both literals must carry them, or parse throws
			// ParseException.
			SimpleDateFormat sdf = new SimpleDateFormat(("yyyy-MM-dd HH:mm:ss.SSS"));
			this.createDate = sdf.parse("2013-11-08 10:03:05.359");
			this.modifyDate = sdf.parse("2014-03-28 11:08:36.491");
		} catch (ParseException e) {
			// If the first parse succeeds and the second fails, createDate is set but modifyDate
			// is not assigned here.
			e.printStackTrace();
		}
	}
	
	/**
	 * Static and independent of any instance; each call parses the literal again and returns a
	 * fresh object.
	 */
	public static JSONObject getPageJSON(){
		JSONObject obj = null;
		try {
			// Threshold bands as from–to: warning 0–10, normal 20–30, error 30–40. The value 30 is
			// both the top of normal and the bottom of error, and the range between 10 and 20
			// falls in no band.
			String jsonstring = 
			 "{ "
			+ "	\"appid\":\"-1\", "
			+ "	\"ispublished\":\"f\","
			+ "	\"approotid\":\"1\","
			+ "	\"istemplate\":\"\","
			+ "	\"version\":\"\","
			+ "	\"name\":\"SensorDemo\","
			+ "  	\"pages\": ["
			+ "    {"
			+ "      \"id\": \"1\","
			+ "      \"appid\": \"-1\","
			+ "      \"title\": \"Splash\","
			+ "      \"layout\": {"
			+ "        \"params\": {"
			+ "          \"background\": \"#ffffff\","
			+ "          \"orientation\": \"portrait\""
			+ "        }"
			+ "      },"
			+ "      \"components\": ["
			+ "        {"
			+ "          \"editortitle\": \"LinearLayout\","
			+ "          \"type\": \"LINEARLAYOUT\","
			+ "          \"components\": ["
			+ "            {"
			+ "              \"content\": {"
			+ "                \"type\": \"STATIC\","
			+ "                \"staticcontent\": {"
			+ "                  \"serverurl\": \"http://sensors.example\","
			+ "                  \"serverid\": \"YOUR_SERVER_ID\","
			+ "                  \"startdate\": \"2014-03-11 08:00:00\","
			+ "                  \"terminal\": 5550,"
			+ "                  \"period\": 0,"
			+ "                  \"type\": 0,"
			+ "                  \"enddate\": \"2014-03-11 11:00:00\","
			+ "                  \"threshold\": {"
			+ "                    \"error\": {"
			+ "                      \"to\": 40,"
			+ "                      \"from\": 30"
			+ "                    },"
			+ "                    \"warning\": {"
			+ "                      \"to\": 10,"
			+ "                      \"from\": 0"
			+ "                    },"
			+ "                    \"normal\": {"
			+ "                      \"to\": 30,"
			+ "                      \"from\": 20"
			+ "                    }"
			+ "                  }"
			+ "                }"
			+ "              },"
			+ "              \"datamapping\": {"
			+ "                \"serverurl\": \"serverurl\","
			+ "                \"serverid\": \"serverid\","
			+ "                \"startdate\": \"startdate\","
			+ "                \"terminal\": \"terminal\","
			+ "                \"type\": \"type\","
			+ "                \"period\": \"period\","
			+ "                \"enddate\": \"enddate\","
			+ "                \"threshold\": \"threshold\""
			+ "              },"
			+ "              \"editortitle\": \"Sensor\","
			+ "              \"type\": \"SENSOR\","
			+ "              \"layout\": {"
			+ "                \"params\": {"
			+ "                  \"scaletype\": \"fitcenter\","
			+ "                  \"gravity\": \"center_vertical\","
			+ "                  \"height\": \"1\","
			+ "                  \"width\": \"1\""
			+ "                }"
			+ "              }"
			+ "            }"
			+ "          ],"
			+ "          \"layout\": {"
			+ "            \"params\": {"
			+ "              \"orientation\": \"horizontal\","
			+ "              \"margin\": \"0,0,0,0\","
			+ "              \"height\": \"1\","
			+ "              \"background\": \"\","
			+ "              \"width\": \"1\""
			+ "            }"
			+ "          }"
			+ "        }"
			+ "      ]"
			+ "    }"
			+ "  ]"
			+ "}";
				
			obj = new JSONObject(jsonstring);
		}
		catch(JSONException e){
			// On a parse error this only logs, and the method returns null, so callers must check
			// for null.
			Log.e(MTWMockupSensor.class.getName(),e.getMessage(),e);
		}
		return obj;
	}
}
