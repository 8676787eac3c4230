// Stand-in for the JSONify library, which no registry serves: it hands on to Gson.
package github.cesarferreira.jsonify;

import com.google.gson.Gson;

public class JSONify {
    public static String from(Object object) {
        return new Gson().toJson(object);
    }
}
