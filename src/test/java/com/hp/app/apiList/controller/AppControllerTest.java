/*
 * Integration tests that boot the whole application on an in-memory H2 database and call the /api
 * endpoints through MockMvc. Each request carries a session cookie whose JSON payload supplies the
 * user's groups, name and email. The repository is emptied before every test. The add helper
 * stores an app through the API and then reads its generated id back from the repository, so tests
 * can build paths such as /api/getSingleAppById/{id} and check 404, 401 and 405 cases against
 * known ids.
 */
package com.hp.app.apiList.controller;

import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.hp.app.apiList.repo.AppRepository;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:apps")
@AutoConfigureMockMvc
class AppControllerTest {

    /**
     * The group here is "/admins" with a leading slash, yet the tests expect it to match apps
     * whose list holds plain "admins".
     */
    static final String COOKIE = cookie("{\"authenticated\":true,\"id_token\":{\"groups\":[\"/admins\"],"
            + "\"name\":\"Ann Lee\",\"email\":\"ann@example.com\"}}");

    @Autowired
    private MockMvc mvc;

    @Autowired
    private AppRepository repo;

    // the sign-in proxy's cookie: its third '|'-separated part is base64url JSON
    static String cookie(String json) {
        // withoutPadding drops trailing '=' so the value stays cookie-safe; splitting on '|' gives
        // "abc", "1", then the encoded JSON.
        return "session=abc|1|" + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    @BeforeEach
    void clear() {
        // Without this, apps from earlier tests would change the list sizes and the repo.count()
        // of 1 checked below.
        repo.deleteAll();
    }

    private long add(String groups) throws Exception {
        mvc.perform(post("/api/addNewApp").header("Cookie", COOKIE).contentType(MediaType.APPLICATION_JSON)
                .content("{\"user_groups\":\"" + groups + "\"}")).andExpect(status().isOk());
        // The id is found by exact group string, so two adds in one test need different strings,
        // or findFirst may return the wrong app; get() throws if nothing was stored.
        return repo.findAll().stream().filter(a -> a.getUser_groups().equals(groups)).findFirst().get().getId();
    }

    @Test
    void addNewAppStoresAppAndRefusesEmptyGroups() throws Exception {
        add("admins,ops");
        // An empty group string fails @NotBlank and gets 400; the count staying at 1 shows nothing
        // was saved.
        mvc.perform(post("/api/addNewApp").header("Cookie", COOKIE).contentType(MediaType.APPLICATION_JSON)
                .content("{\"user_groups\":\"\"}")).andExpect(status().isBadRequest());
        assertEquals(1, repo.count());
    }

    @Test
    void getAllAppDetailsListsOnlyAppsSharingAGroup() throws Exception {
        // "ops,admins" shares admins with the cookie's "/admins" and "ops" shares nothing, so the
        // list has exactly one entry, the first id.
        long id = add("ops,admins");
        add("ops");
        mvc.perform(get("/api/getAllAppDetails").header("Cookie", COOKIE))
                .andExpect(jsonPath("$", hasSize(1))).andExpect(jsonPath("$[0].id").value(id));
        // A token with no groups gets an empty list rather than an error.
        mvc.perform(get("/api/getAllAppDetails").header("Cookie", cookie("{\"id_token\":{}}")))
                .andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    void getSingleAppAnswersAppOr404Or401() throws Exception {
        long id = add("admins");
        mvc.perform(get("/api/getSingleAppById/" + id).header("Cookie", COOKIE))
                .andExpect(status().isOk()).andExpect(jsonPath("$.user_groups").value("admins"));
        // The repository holds only the app just added, so id + 1 is an id that has not been
        // assigned.
        mvc.perform(get("/api/getSingleAppById/" + (id + 1)).header("Cookie", COOKIE))
                .andExpect(status().isNotFound());
        // With no cookie at all, the request is refused with 401 before any lookup.
        mvc.perform(get("/api/getSingleAppById/" + id)).andExpect(status().isUnauthorized());
    }

    @Test
    void editSingleAppStoresNewValuesOr404() throws Exception {
        long id = add("admins");
        mvc.perform(put("/api/editSingleAppById/" + id).header("Cookie", COOKIE).contentType(MediaType.APPLICATION_JSON)
                .content("{\"user_groups\":\"ops\"}")).andExpect(content().string("Success"));
        assertEquals("ops", repo.findById(id).get().getUser_groups());
        // Editing an id that does not exist gives 404, not a "Success" body.
        mvc.perform(put("/api/editSingleAppById/" + (id + 1)).header("Cookie", COOKIE)
                .contentType(MediaType.APPLICATION_JSON).content("{\"user_groups\":\"ops\"}"))
                .andExpect(status().isNotFound());
    }

    @Test
    void deleteSingleAppRemovesAppOrSaysItIsMissing() throws Exception {
        long id = add("admins");
        // The delete path accepts only DELETE; a GET is refused with 405 and the app stays stored.
        mvc.perform(get("/api/deleteSingleAppByID/" + id).header("Cookie", COOKIE))
                .andExpect(status().isMethodNotAllowed());
        assertTrue(repo.findById(id).isPresent());
        mvc.perform(delete("/api/deleteSingleAppByID/" + id).header("Cookie", COOKIE))
                .andExpect(content().string("Deleted Successfully."));
        assertTrue(repo.findById(id).isEmpty());
        // A second delete still answers with text, e.g. "ID : 7 does not exist in the DB." when id
        // is 7; only the body is checked here.
        mvc.perform(delete("/api/deleteSingleAppByID/" + id).header("Cookie", COOKIE))
                .andExpect(content().string("ID : " + id + " does not exist in the DB."));
    }

    @Test
    void getUserDetailsReadsTheCookie() throws Exception {
        // name and email come from id_token, while authenticated comes from the top-level boolean
        // and is expected back as the text "true".
        mvc.perform(get("/api/getUserDetails").header("Cookie", COOKIE))
                .andExpect(jsonPath("$.name").value("Ann Lee")).andExpect(jsonPath("$.email").value("ann@example.com"))
                .andExpect(jsonPath("$.authenticated").value("true"));
    }

    @Test
    void usernameAnswersTheProxyHeaders() throws Exception {
        // This endpoint reads the X-Auth-Username and X-Auth-Email headers instead of the cookie,
        // and still reports authenticated as "true".
        mvc.perform(get("/api/username").header("X-Auth-Username", "bob").header("X-Auth-Email", "bob@example.com"))
                .andExpect(jsonPath("$.name").value("bob")).andExpect(jsonPath("$.email").value("bob@example.com"))
                .andExpect(jsonPath("$.authenticated").value("true"));
    }
}
