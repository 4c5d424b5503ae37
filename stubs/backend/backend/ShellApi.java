/* The backend stand-in's endpoints of the app shell: start, token, install count. */
package backend;

import org.json.JSONObject;

import java.util.UUID;

public final class ShellApi implements Backend.Module {

    @Override
    public void register(final Backend backend) {
        // a new API token on every call
        backend.route("/APIToken/GetAPIAuthorization",
                r -> Backend.answer(1).put("at", UUID.randomUUID().toString().replace("-", "")));
        // counts the installs of each channel
        backend.route("/app/AddDownCount", r -> {
            String ct = r.get("ct");
            if (ct.isEmpty()) return Backend.error(0, "no channel");
            JSONObject counts = backend.data().optJSONObject("downCounts");
            if (counts == null) backend.data().put("downCounts", counts = new JSONObject());
            counts.put(ct, counts.optInt(ct) + 1);
            return Backend.answer(1);
        });
        backend.route("/app/LogSystemError", r -> {
            if (!backend.data().has("systemErrors")) backend.data().put("systemErrors", new org.json.JSONArray());
            backend.data().getJSONArray("systemErrors").put(r.get("e"));
            return Backend.answer(1);
        });
    }
}
