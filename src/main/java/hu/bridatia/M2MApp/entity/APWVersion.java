/*
 * Holds a version record read from JSON; only an exact "t" in "ispublished" marks it published,
 * and a missing key leaves later fields at their defaults.
 */
package hu.bridatia.M2MApp.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class APWVersion {
    public long      appVersion;
    public String    name;

    public boolean isPublished;

    public APWVersion(JSONObject o) {
        try {

            appVersion = o.getLong("appid");
            name = o.getString("name");

            isPublished = o.getString("ispublished").equals("t");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
