/*
 * Serves the REST endpoints under /api for listing, reading, creating, editing and deleting app
 * entries, and for reporting the current user. Most endpoints first call userValidate on a locally
 * constructed UserValidationService and then delegate to AppService. The app listing works
 * differently: it decodes the third pipe-separated part of the Cookie header as base64url JSON,
 * joins the id_token groups into a comma-separated string and hands that string to
 * AppService.findByUserGroups. The /username endpoint builds a User straight from two request
 * headers and makes no cookie check.
 */
package com.hp.app.apiList.controller;

import com.hp.app.apiList.MainApp;
import com.hp.app.apiList.exception.ResourceNotFoundException;
import com.hp.app.apiList.exception.UnAuthorizedAccessException;
import com.hp.app.apiList.model.AppList;
import com.hp.app.apiList.model.User;
import com.hp.app.apiList.service.AppService;
import com.hp.app.apiList.service.UserValidationService;

import java.util.List;
import java.util.Optional;

import javax.validation.Valid;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.util.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Cross-origin requests are accepted from any origin for every endpoint in this controller.
 */
@CrossOrigin(origins = "*")
@RestController
@RequestMapping("/api")
public class AppController {

    /**
     * The logger is named after MainApp, so its output appears under that logger's name.
     */
    private static Logger LOGGER = LogManager.getLogger(MainApp.class);

    @Autowired
    private AppService service;

    /**
     * The Spring-managed instance is used only for building User objects in getUserDetails and
     * currentUserName.
     */
    @Autowired
    private UserValidationService userValidationService;

    /**
     * This directly constructed instance performs every userValidate check. UserValidationService
     * keeps no instance state, so the two instances behave the same.
     */
    private UserValidationService validationService = new UserValidationService();

    @GetMapping("/getAllAppDetails")

    public ResponseEntity<List<AppList>> getAppLists(@RequestHeader(value = "Cookie", required=false) String cookie) {

        // The cookie must have at least three pipe-separated parts. For example, "a|b|c" splits
        // into three parts and passes, while a missing header or "a|b" is rejected.
        if (cookie == null || cookie.split("\\|").length < 3) {
            throw new UnAuthorizedAccessException();
        }
        // The third part (index 2) holds the token JSON, and Base64(true) decodes it in URL-safe
        // mode.
        String jwt = cookie.split("\\|")[2];
        Base64 base64Url = new Base64(true);
        String header = new String(base64Url.decode(jwt));
        JSONObject json = new JSONObject();
        // If the decoded text is not JSON, the error is logged and json stays empty, so the group
        // lookup below fails and no apps are returned.
        try {
            json = new JSONObject(header);

        } catch (JSONException e) {
            LOGGER.error(e);
        }

        String groupStr = "";

        try {
            // The join wraps each group in quotes, so the slashes and quotes are stripped
            // afterwards. For example, ["/admin","/dev"] joins to "/admin","/dev" (with its
            // quotes) and becomes admin,dev. Every slash is removed, so "/a/b" becomes "ab".
            JSONArray user_groups = json.getJSONObject("id_token").getJSONArray("groups");
            groupStr = user_groups.join(",").replaceAll("/", "").replaceAll("\"", "");
        } catch (JSONException exception) {
            // A missing id_token or groups key gives an empty string, and findByUserGroups then
            // returns an empty list.
            groupStr = "";
        }

        return ResponseEntity.ok().body(service.findByUserGroups(groupStr));
        }

        @GetMapping("/getSingleAppById/{id}")
        public AppList getSingleApp (@PathVariable long id,
        @RequestHeader(value = "Cookie", required = false) String cookie){

            // The check passes for any cookie that contains "session". A null cookie makes
            // userValidate throw UnAuthorizedAccessException.
            boolean status = validationService.userValidate(cookie);
            if (status == true) {
                Optional<AppList> appList = service.findById(id);

                // An unknown id is logged and turned into ResourceNotFoundException instead of an
                // empty body.
                if (!appList.isPresent()) {
                    LOGGER.error("id : " + id + " does not exist in the DB.");
                    throw new ResourceNotFoundException("id : " + id);
                }
                return appList.get();

            } else {
                throw new UnAuthorizedAccessException();
            }
        }

            @PostMapping("/addNewApp")
            public void addNewApp (@Valid @RequestBody AppList appList,
            @RequestHeader(value = "Cookie", required = false) String cookie){
                // The body has already passed bean validation through @Valid before this check
                // runs. On success the endpoint returns no body.
                boolean status = validationService.userValidate(cookie);

                if (status == true) {
                    service.save(appList);
                } else {
                    throw new UnAuthorizedAccessException();
                }
            }

                @PutMapping("/editSingleAppById/{id}")
                public ResponseEntity<Object> editAppListById (@RequestBody AppList model, @PathVariable long id,
                @RequestHeader(value = "Cookie", required = false) String cookie){
                    boolean status = validationService.userValidate(cookie);
                    if (status == true) {
                        Optional<AppList> appList = service.findById(id);

                        // An unknown id returns 404 Not Found and nothing is saved.
                        if (!appList.isPresent()) {
                            LOGGER.error("The incoming Id :" + id + " field does not exist or empty in the incoming request.");
                            return ResponseEntity.notFound().build();
                        }
                        // The path id overwrites any id carried in the body, so the save targets
                        // the record named in the URL.
                        model.setId(id);
                        service.save(model);
                        return new ResponseEntity<>("Success", HttpStatus.OK);
                    } else {
                        throw new UnAuthorizedAccessException();
                    }

                }

                    @DeleteMapping("/deleteSingleAppByID/{id}")

                    public ResponseEntity<Object> deleteAppListById ( @PathVariable(name = "id") long id,
                    @RequestHeader(value = "Cookie", required = false) String cookie){

                        boolean status = validationService.userValidate(cookie);
                        if (status == true) {
                            Optional<AppList> appList = service.findById(id);
                            // A missing id still answers 200 OK, with a message as the body, so
                            // callers have to read the text to tell it apart from a successful
                            // delete.
                            if (!appList.isPresent()) {
                                LOGGER.error("ID : " + id + " does not exist in the DB.");
                                return new ResponseEntity<>("ID : " + id + " does not exist in the DB.", HttpStatus.OK);
                            }

                            service.delete(id);
                            return new ResponseEntity<>("Deleted Successfully.", HttpStatus.OK);
                        } else {
                            throw new UnAuthorizedAccessException();
                        }
                    }


                        @GetMapping("/getUserDetails")
                        public ResponseEntity<User> getUserDetails (@RequestHeader(value = "Cookie", required = false) String cookie){
                            boolean status = validationService.userValidate(cookie);
                            if (status == true) {
                                // After the session check, the name, email and authenticated flag
                                // come from the token inside the cookie.
                                return ResponseEntity.ok().body(userValidationService.userService(cookie));
                            } else {
                                throw new UnAuthorizedAccessException();
                            }
                        }

                        @GetMapping("/username")
                        public ResponseEntity<User> currentUserName (@RequestHeader(value = "X-Auth-Username", required = false) String authUsername,
                        @RequestHeader(value = "X-Auth-Email", required = false) String email){

                            // No cookie check is made here. The User takes its values from the
                            // X-Auth-Username and X-Auth-Email headers, with authenticated set to
                            // "true". An absent header leaves the matching field null.
                            return ResponseEntity.ok().body(userValidationService.getUserService(authUsername, email));
                        }

                        }
