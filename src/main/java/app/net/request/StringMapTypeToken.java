package app.net.request;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Type token for JSONs which map (String -> String).
 */
public final class StringMapTypeToken extends TypeToken<Map<String, String>> {
}
