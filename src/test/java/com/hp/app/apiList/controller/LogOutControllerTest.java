/*
 * Tests /logOut against a local HTTP server that stands in for the sign-in issuer. The server is
 * started inside the @DynamicPropertySource method, before the Spring context is built, so its
 * free port can go into the signin.issuer property. The server records every request path in a
 * shared list. The single test checks that the logout call reaches the issuer only when the
 * cookie's iss matches the configured issuer; otherwise the service answers 401.
 */
package com.hp.app.apiList.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:apps")
@AutoConfigureMockMvc
class LogOutControllerTest {

    /**
     * The list is static because the static property method creates the handler, and the handler
     * appends to the list on the server's thread.
     */
    static final List<String> seen = new ArrayList<>();
    static HttpServer server;

    @Autowired
    private MockMvc mvc;

    // a sign-in server on a free loopback port, set as the service's issuer
    @DynamicPropertySource
    static void issuer(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the OS pick a free loopback port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestURI().getPath());
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The supplier is resolved when the context reads the property, and by then the server is
        // bound and has its port.
        registry.add("signin.issuer", () -> iss("test"));
    }

    static String iss(String realm) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/realms/" + realm;
    }

    @AfterAll
    static void stop() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    void logOutCallsTheIssuersLogoutOr401() throws Exception {
        mvc.perform(get("/logOut").header("Cookie",
                AppControllerTest.cookie("{\"id_token\":{\"iss\":\"" + iss("test") + "\"}}"))).andExpect(status().isOk());
        // An iss naming a different realm is refused with 401.
        mvc.perform(get("/logOut").header("Cookie",
                AppControllerTest.cookie("{\"id_token\":{\"iss\":\"" + iss("other") + "\"}}")))
                .andExpect(status().isUnauthorized());
        // Exactly one recorded path shows that the mismatched token never reached the server.
        assertEquals(List.of("/realms/test/openid-connect/logout"), seen);
        // A request without the session cookie is also refused with 401.
        mvc.perform(get("/logOut").header("Cookie", "other=1")).andExpect(status().isUnauthorized());
    }
}
