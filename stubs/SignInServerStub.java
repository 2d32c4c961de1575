// Stand-in for the sign-in server in front of the service: not that server, only its logout endpoint,
// so that /logOut can be run here. Start: java stubs/SignInServerStub.java <port>
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class SignInServerStub {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean logout = exchange.getRequestMethod().equals("GET") && path.endsWith("/openid-connect/logout");
            if (logout) {
                System.out.println("logout: " + path);
            }
            exchange.sendResponseHeaders(logout ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
    }
}
