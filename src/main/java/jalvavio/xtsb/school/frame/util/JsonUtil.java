/*
 * Tells whether a string parses as JSON with Gson's JsonParser; a JsonParseException prints the
 * input and returns false.
 */
package jalvavio.xtsb.school.frame.util;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Json格式工具类
 */

public class JsonUtil {
    /**
     * @return 是否标准的Json格式  true 为标准的json
     */
    public static boolean isGoodJson(String jsonString) {
        try {
            new JsonParser().parse(jsonString);
            return true;
        } catch (JsonParseException e) {
            System.out.println("bad json: " + jsonString);
            return false;
        }
    }
}
