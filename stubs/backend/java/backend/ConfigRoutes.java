// Part of the video service stand-in: the configuration calls, answered from data.json's "config"
// section (config rows by group, and the user model with the phone app's download link).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ConfigRoutes {

    private ConfigRoutes() {
    }

    static void register(StubBackend b) {
        JsonObject config = b.data.getAsJsonObject("config");
        b.route("/api/config/list", call -> {
            List<Object> rows = new ArrayList<>();
            for (JsonElement e : config.getAsJsonArray("rows")) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("group").getAsString().equals(call.param("group"))) {
                    Map<String, Object> out = new LinkedHashMap<>();
                    out.put("key", row.get("key").getAsString());
                    out.put("value", row.get("value").getAsString());
                    rows.add(out);
                }
            }
            return rows;
        });
        b.route("/api/config/user-model", call -> {
            JsonObject model = config.getAsJsonObject("userModel");
            return Map.of("phoneAppDownloadUrl", b.url(model.get("phoneAppDownloadUrl").getAsString()));
        });
    }
}
