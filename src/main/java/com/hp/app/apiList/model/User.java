/*
 * Plain holder for the signed-in user's name, email and authenticated flag. The flag is kept as a
 * String, and the tests expect it in JSON as the text "true".
 */
package com.hp.app.apiList.model;

public class User {

    private String name;
    private String email;
    private String authenticated;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(String authenticated) {
        this.authenticated = authenticated;
    }
}
