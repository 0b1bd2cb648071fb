/*
 * Drives the plugin end to end through the Bukkit stub. Each run feeds script lines (join, cmd,
 * op, move, chat) on stdin, captures stdout and asserts that it matches a regex of expected pieces
 * in order. Each test instance gets its own data folder named by System.nanoTime, so config is
 * shared only across runs within one test.
 */
package cf.proxenusdev.accountguard;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;

import org.bukkit.Bukkit;
import org.junit.Test;

public class AccountGuardTest {

    private final File folder = new File("target/plugins/" + System.nanoTime());
    private final Path config = folder.toPath().resolve("config.yml");

    private static InputStream in(String lines) {
        return new ByteArrayInputStream(lines.getBytes());
    }

    private String run(InputStream lines, String expected) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setIn(lines);
        System.setOut(new PrintStream(out, true));
        Bukkit.main(new String[] {folder.getPath()});
        // (?s) lets .* span newlines, so the expected pieces only have to appear in order.
        assertTrue(out.toString(), out.toString().matches("(?s).*" + expected + ".*"));
        return out.toString();
    }

    @Test
    public void commands() throws Exception {
        InputStream edited = new InputStream() {
            InputStream rest;

            @Override
            public int read() throws IOException {
                if (rest == null) {
                    Files.write(config, new String(Files.readAllBytes(config)).replace("6.6.6.6", "7.7.7.7").getBytes());
                    rest = in("cmd A accountguard reload\njoin B 7.7.7.7");
                }
                return rest.read();
            }
        };
        run(new SequenceInputStream(in("join A 1.0.0.1\ncmd A accountguard\nop A\ncmd A accountguard\ncmd A accountguard info\n"
                + "cmd A accountguard blacklist 6.6.6.6\ncmd console accountguard reset A\ncmd A accountguard info A\n"), edited),
                "No permission.*reload.*Usage.*No record.*B. kicked.*disabled");
    }

    @Test
    public void guardWithBungeeCordAndMetrics() throws Exception {
        // Keeps only the digits after "code: " and a two-character color code in the registration
        // message.
        String code = run(in("join A 1.0.0.1"), "").replaceAll("(?s).*code: .c(\\d+).*", "$1");
        // A new IP locks A: the move is cancelled and a wrong code kicks. After rejoining, the
        // right code is accepted, giving 2 updates, 1 failed and 1 successful attempt.
        run(in("join A 1.0.0.2\nmove A\nchat A 0\njoin A 1.0.0.2\nchat A " + code + "\nmove A\nop A\ncmd A accountguard info A"),
                "code.\ncancelled.*Wrong code.*accepted.\nmoved.*IP: /1.0.0.2.*Updates: 2.*Failed attempts: 1.*Successful attempts: 1");
        StringBuilder query = new StringBuilder();
        HttpServer collector = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        collector.createContext("/", exchange -> {
            query.append(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
        });
        collector.start();
        Files.write(config, ("bungeecord: true\ndaga-collect: true\ndaga-url: http://localhost:" + collector.getAddress().getPort()).getBytes());
        run(in("join C 1.0.0.5\njoin C 1.0.0.5\nmove C\nop C\ncmd C accountguard info C"), "moved.*IP: 1.0.0.5");
        // getQuery decodes percent escapes but keeps + for spaces, hence the mixed form.
        assertTrue(query.toString().equals("plugin=AccountGuard&server=stand-in+(MC:+1.8.8)&java=" + System.getProperty("java.version")));
    }
}
