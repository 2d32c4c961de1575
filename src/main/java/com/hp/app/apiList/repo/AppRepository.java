/*
 * A Spring Data JPA repository for AppList keyed by Long, plus one JPQL query that passes its
 * argument to LIKE unchanged.
 */
package com.hp.app.apiList.repo;

import com.hp.app.apiList.model.AppList;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface AppRepository extends JpaRepository<AppList, Long> {

    @Query("SELECT a FROM AppList a WHERE a.user_groups LIKE ?1")
    List<AppList> findLists(String group);
}
