// Stand-in for the ad service: every ad placement the app asks
// about is switched off, the user is in no ad user group, and there are no banners.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AdRoutes {

    static void register(StubBackend b) {
        b.route("/api/ads/state", call -> {
            List<Object> out = new ArrayList<>();
            call.body.getAsJsonArray("ids").forEach(id -> {
                Map<String, Object> state = new LinkedHashMap<>();
                state.put("id", id.getAsInt());
                state.put("enable", false);
                out.add(state);
            });
            return out;
        });
        b.route("/api/ads/user-groups", call -> {
            List<Boolean> out = new ArrayList<>();
            call.body.getAsJsonArray("userGroupIds").forEach(id -> out.add(false));
            return out;
        });
        b.route("/api/ads/banners", call -> new ArrayList<>());
    }
}
