/*
 * Stand-in for the football feed of hinchagram.xyz that app.elvolia.AstraSportsEvents reads ("Servidor 3"). It
 * answers from its own data (stubs/data/astra-events.json): "rows", each one stream row as the feed gives it
 * (Titulo "Home vs Away - League HH:MM Zone", url, torneo, referer, user_agent, origin, Web).
 *   GET /api/init.json    {"level1": {"Information": {"fut": today's agenda date in Spanish}, "fut": rows}};
 *                         the date is today's in Bogotá time, as the feed's agenda is
 * The same host's channel site (HinchagramStandIn) answers every other path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;

public final class AstraStandIn implements HttpHandler {
    public static final String[] HOSTS = {"hinchagram.xyz"};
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
