// The stand-in server's start: enables the stand-in QuickShop-Hikari, then each plugin jar named on the command line,
// runs ticks on the main thread and dispatches each console line as a console command until "stop".
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Server;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."), "1.21.4");
        server.enablePlugin(QuickShopPlugin.load(server, "6.3.0.0"));
        for (String jar : args) {
            server.enablePlugin(server.loadPlugin(new File(jar)));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (java.io.IOException ignored) {
                // The console closed: stop as if it had said so.
            }
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();
        while (true) {
            server.tick();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.trim().equals("stop")) {
                    server.shutdown();
                    return;
                }
                if (!line.isBlank()) {
                    server.dispatchCommand(server.console, line.trim());
                }
            }
            Thread.sleep(50);
        }
    }
}
