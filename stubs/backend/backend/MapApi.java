/*
 * The backend stand-in's endpoints of the indoor map and location library (com.garvotro.lib):
 * the building record with its floors and POIs, the common icon SVG, each floor's SVG plan, each
 * floor's snap (adsorb) points, and the Wi-Fi location service, which computes a fix from the posted
 * access points against its own access-point table. Data: stubs/data/map.json; plans: stubs/files/.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapApi implements Backend.Module {

    @Override
    public void register(final Backend backend) {
        final JSONObject buildings = backend.data().optJSONObject("mapBuildings");

        // the building record: {"m":1,"d":{"bid","floorList":[{"num","bizList":[{bizId,mapAreaId,name}]}]}}
        backend.route("/Services/MallFloorPOI", r -> {
            JSONObject b = buildings == null ? null : buildings.optJSONObject(r.get("mallid").trim());
            if (b == null) return Backend.error(0, "此商场暂无室内地图");
            JSONArray floorList = new JSONArray();
            for (JSONObject f : Backend.list(b.optJSONArray("floors"))) {
                floorList.put(new JSONObject().put("num", f.optString("num"))
                        .put("bizList", f.optJSONArray("bizList") == null ? new JSONArray() : f.optJSONArray("bizList")));
            }
            return Backend.answer(1).put("d", new JSONObject().put("bid", b.optString("bid")).put("floorList", floorList));
        });

        backend.route("/map/common.svg", r -> text(backend.file("map_common.svg")));

        // per floor: the plan "<bid>_<num>.svg" and its snap points, circles on the walkable paths
        if (buildings != null) {
            for (java.util.Iterator<String> it = buildings.keys(); it.hasNext(); ) {
                JSONObject b = buildings.optJSONObject(it.next());
                for (final JSONObject f : Backend.list(b.optJSONArray("floors"))) {
                    String name = b.optString("bid") + "_" + f.optString("num") + ".svg";
                    backend.route("/map/" + name, r -> text(backend.file(f.optString("svg"))));
                    backend.route("/svg/path/" + name, r -> snapSvg(f.optJSONArray("snap")));
                }
            }
        }

        backend.route("/GarvoTroLocationService.svc/GetGarvoTroLocation", r -> {
            String body = new String(r.body, StandardCharsets.UTF_8).trim();
            if (!body.startsWith("{")) body = r.get("request");
            return locate(new JSONObject(body.isEmpty() ? "{}" : body), backend.data().optJSONArray("mapAccessPoints"));
        });
    }

    private static String text(byte[] file) {
        return file == null ? null : new String(file, StandardCharsets.UTF_8);
    }

    private static String snapSvg(JSONArray points) {
        StringBuilder sb = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\">\n");
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONArray p = points.optJSONArray(i);
            sb.append("  <circle cx=\"").append(p.optDouble(0)).append("\" cy=\"").append(p.optDouble(1))
                    .append("\" r=\"2\"/>\n");
        }
        return sb.append("</svg>\n").toString();
    }

    /**
     * Weighted centroid: each heard access point of the table weighs its signal amplitude
     * 10^(Rss/20); the floor whose access points weigh most is taken, and the fix is the weighted
     * centre of that floor's access points. No known access point gives Status 1 (no fix).
     */
    static JSONObject locate(JSONObject request, JSONArray table) throws Exception {
        Map<String, JSONObject> known = new LinkedHashMap<>();
        for (JSONObject ap : Backend.list(table)) known.put(ap.optString("bssid").toLowerCase(), ap);

        Map<String, double[]> floors = new LinkedHashMap<>(); // key mall|floor -> {sumW, sumWx, sumWy}
        JSONArray heard = request.optJSONArray("BssList");
        for (int i = 0; heard != null && i < heard.length(); i++) {
            JSONObject bss = heard.optJSONObject(i);
            if (bss == null) continue;
            JSONObject ap = known.get(bss.optString("Bssid").toLowerCase());
            double rss = bss.optDouble("Rss", Double.NaN);
            if (ap == null || Double.isNaN(rss)) continue;
            double w = Math.pow(10, rss / 20.0);
            double[] acc = floors.computeIfAbsent(ap.optString("mall") + "|" + ap.optString("floor"), k -> new double[3]);
            acc[0] += w;
            acc[1] += w * ap.optDouble("x");
            acc[2] += w * ap.optDouble("y");
        }
        JSONObject answer = new JSONObject().put("RequestDeviceId", request.optString("RequestDeviceId"));
        String best = null;
        for (Map.Entry<String, double[]> e : floors.entrySet()) {
            if (best == null || e.getValue()[0] > floors.get(best)[0]) best = e.getKey();
        }
        if (best == null) return answer.put("Status", 1);
        double[] acc = floors.get(best);
        String[] mallFloor = best.split("\\|", 2);
        return answer.put("Status", 0)
                .put("x", Math.round(acc[1] / acc[0] * 10) / 10.0)
                .put("y", Math.round(acc[2] / acc[0] * 10) / 10.0)
                .put("Floor", mallFloor[1])
                .put("BuildingId", mallFloor[0]);
    }
}
