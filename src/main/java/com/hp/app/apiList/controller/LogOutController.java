/*
 * Handles GET /logOut by ending the session at the sign-in provider. After the session check, the
 * logout URL is derived from the token's issuer claim and is called only when it equals the
 * configured signin.issuer followed by "/openid-connect/logout". Any mismatch, including an empty
 * URL from a missing issuer, throws UnAuthorizedAccessException. The Cookie header is required
 * here, so Spring rejects a request without it before this method runs.
 */
package com.hp.app.apiList.controller;

import com.hp.app.apiList.exception.UnAuthorizedAccessException;
import com.hp.app.apiList.service.UserValidationService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@CrossOrigin(origins = "*")
@RestController
public class LogOutController {
    private UserValidationService validationService = new UserValidationService();

    @Value("${signin.issuer}")
    private String issuer;

    @GetMapping("/logOut")
    public void logOut(@RequestHeader (value = "Cookie") String cookies) {
        boolean status = validationService.userValidate(cookies);
        if (status == true) {
            String uri = validationService.logoutService(cookies);
            if (!uri.equals(issuer + "/openid-connect/logout")) {
                throw new UnAuthorizedAccessException();
            }
            RestTemplate restTemplate = new RestTemplate();
            // The provider's response body is fetched and then discarded.
            restTemplate.getForObject(uri, String.class);
        } else {
            throw new UnAuthorizedAccessException();
        }
    }

}
