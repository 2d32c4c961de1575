/*
 * Reads user details from the pipe-separated session cookie. userValidate only checks that
 * "session" appears in the cookie string. logoutService and userService decode the third cookie
 * part as base64url JSON and read claims from its id_token object. getUserService builds a User
 * from values passed in. Each method turns any failure into UnAuthorizedAccessException.
 */
package com.hp.app.apiList.service;

import com.hp.app.apiList.exception.UnAuthorizedAccessException;
import com.hp.app.apiList.model.User;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.util.codec.binary.Base64;
import org.json.JSONObject;
import org.springframework.stereotype.Component;

@Component
public class UserValidationService {
    private static Logger LOGGER = LogManager.getLogger(UserValidationService.class);
    public boolean userValidate(String cookies) {
        try{
            // For example, "session=abc|x|y" returns true. A null cookie raises
            // NullPointerException, which is turned into UnAuthorizedAccessException.
            return cookies.contains("session");
        } catch (Exception e) {
            throw new UnAuthorizedAccessException();
        }

    }

    public String logoutService(String cookies) {
        try {
            Base64 base64Url = new Base64(true);
            // A cookie with fewer than three parts throws an index exception, which the outer
            // catch turns into UnAuthorizedAccessException.
            String header = new String(base64Url.decode(cookies.split("\\|")[2]));
            JSONObject json = new JSONObject();
            // If the text is not JSON, json stays empty. The id_token lookup below then throws,
            // and that also ends in UnAuthorizedAccessException.
            try {
                json = new JSONObject(header);

            } catch (Exception e) {
                LOGGER.error(e);
            }

            String logoutUrl = "";
            // In org.json, get throws on a missing key, so a missing iss reaches the outer catch.
            // An empty iss leaves logoutUrl empty. Any other value X becomes X +
            // "/openid-connect/logout".
            if (json.getJSONObject("id_token").get("iss") != null
                    && json.getJSONObject("id_token").get("iss").toString().length() > 0) {
                logoutUrl = json.getJSONObject("id_token").get("iss")+ "/openid-connect/logout";
            }
            return logoutUrl;
        } catch (Exception e) {
            throw new UnAuthorizedAccessException();
        }
    }

    public User userService(String cookies) {
        try {
            Base64 base64Url = new Base64(true);
            String header = new String(base64Url.decode(cookies.split("\\|")[2]));
            JSONObject json = new JSONObject();
            User user = new User();
            try {
                json = new JSONObject(header);

            } catch (Exception e) {
                LOGGER.error(e);
            }

            // The authenticated claim is read from the top level, while name and email come from
            // id_token. A missing key makes get throw and the request ends as unauthorized. An
            // empty value is stored as an empty string.
            user.setAuthenticated((json.get("authenticated") != null && json.get("authenticated").toString().length() > 0) ? json.get("authenticated").toString() : "");
            user.setName((json.getJSONObject("id_token").get("name") != null
                    && json.getJSONObject("id_token").get("name").toString().length() > 0) ?
                    json.getJSONObject("id_token").get("name").toString() : "");
            user.setEmail((json.getJSONObject("id_token").get("email") != null
                    && json.getJSONObject("id_token").get("email").toString().length() > 0) ?
                    json.getJSONObject("id_token").get("email").toString() : "");

            return user;
        } catch (Exception e) {
            throw new UnAuthorizedAccessException();
        }
    }

    /**
     * The name and email are stored exactly as given, so null stays null, and authenticated is
     * always set to "true".
     */
    public User getUserService(String userName, String email) {
        try {
            User user = new User();
            user.setName(userName);
            user.setEmail(email);
            user.setAuthenticated("true");
            return user;
        } catch (Exception e) {
            throw new UnAuthorizedAccessException();
        }
    }


}
