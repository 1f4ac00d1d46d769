/*
 * Stand-in for the image hosts that team, league and channel logos come from (a.espncdn.com and the other logo
 * hosts in stubs/hosts). Every GET of a .png/.jpg/.webp/.gif path answers a small PNG of one solid colour taken
 * from the path, so each logo shows and two logos differ; other paths are 404. It decodes and draws nothing else.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class LogoStandIn implements HttpHandler {
    public static final String[] HOSTS = {"a.espncdn.com", "img.wiwyxuper.example"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.matches("(?i).+\\.(png|jpe?g|webp|gif)")) {
            StandIns.send(exchange, 404, "text/plain", "not found");
            return;
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) image.setRGB(x, y, colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StandIns.send(exchange, 200, "image/png", png.toByteArray());
    }
}
