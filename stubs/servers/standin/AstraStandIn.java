/*
 * Stand-in for the football feed of hinchagram.xyz that app.elvolia.AstraSportsEvents reads ("Servidor 3"). It
 * answers from its own data (stubs/data/astra-events.json): "rows", each one stream row as the feed gives it
 * (Titulo "Home vs Away - League HH:MM Zone", url, torneo, referer, user_agent, origin, Web).
 *   GET /api/init.json    {"level1": {"Information": {"fut": today's agenda date in Spanish}, "fut": rows}};
 *                         the date is today's in Bogotá time, as the feed's agenda is
 * The same host's channel site (HinchagramStandIn) answers every other path. On cdn.hinchagram.example it serves
 * the rows' streams (as WiwySportsStandIn serves its links'): the live playlist at the path of a row's url, 403
 * without its user_agent, referer and origin (as User-Agent, Referer, Origin), and its segments.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public final class AstraStandIn implements HttpHandler {
    public static final String[] HOSTS = {"hinchagram.xyz", "cdn.hinchagram.example"};
    private static final String[] MONTHS = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio", "agosto",
            "septiembre", "octubre", "noviembre", "diciembre"};
    private final JSONObject data;
    private final HttpHandler site;

    public AstraStandIn(File data, HttpHandler site) throws IOException, JSONException {
        this.data = new JSONObject(StandIns.read(data));
        this.site = site;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestHeaders().getFirst("Host").startsWith("cdn.")) {
                JSONArray rows = data.getJSONArray("rows");
                List<JSONObject> streams = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i), headers = new JSONObject();
                    String[][] names = {{"user_agent", "User-Agent"}, {"referer", "Referer"}, {"origin", "Origin"}};
                    for (String[] name : names) {
                        if (!row.optString(name[0]).trim().isEmpty()) headers.put(name[1], row.getString(name[0]).trim());
                    }
                    streams.add(new JSONObject().put("url", row.getString("url")).put("headers", headers));
                }
                WiwySportsStandIn.stream(exchange, exchange.getRequestURI().getPath(), streams);
                return;
            }
            if (!exchange.getRequestURI().getPath().equals("/api/init.json")) {
                site.handle(exchange);
                return;
            }
            LocalDate today = LocalDate.now(ZoneId.of("America/Bogota"));
            String agenda = "<p>Agenda deportiva del <b>" + today.getDayOfMonth() + " de "
                    + MONTHS[today.getMonthValue() - 1] + " de " + today.getYear() + "</b></p>";
            RbtvStandIn.json(exchange, 200, new JSONObject().put("level1", new JSONObject()
                    .put("Information", new JSONObject().put("fut", agenda))
                    .put("fut", data.getJSONArray("rows"))));
        } catch (JSONException e) {
            StandIns.send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }
}
