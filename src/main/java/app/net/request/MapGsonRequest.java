package app.net.request;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Type token for JSONs which map (String -> String).
 */
public final class MapGsonRequest extends TypeToken<Map<String, String>> {
}
