/*
 * JPA entity for one listed app: a database-generated id plus a required group string that
 * controls who may see the app.
 */
package com.hp.app.apiList.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.validation.constraints.NotBlank;

@Entity
public class AppList {

    /**
     * IDENTITY leaves the id to the database on insert, so a new entity reads 0 until it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    // comma-separated names of the user groups that may see this app
    @NotBlank
    private String user_groups;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUser_groups() {
        return user_groups;
    }
}
