/*
 * A transactional service that wraps AppRepository for saving, lookup and deletion.
 * findByUserGroups filters apps in memory by comparing each requested group with the
 * comma-separated user_groups stored on every app.
 */
package com.hp.app.apiList.service;

import com.hp.app.apiList.model.AppList;
import com.hp.app.apiList.repo.AppRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class AppService {

    @Autowired
    private AppRepository repo;

    public List<AppList> listAll() {

        return repo.findAll();
    }

    public List<AppList> findByUserGroups(String groupStr) {
        // Every row is loaded before any filtering, even when groupStr turns out to be empty.
        List<AppList> completeList = this.repo.findAll();
        List<AppList> emptyAppList = new ArrayList<>();

        // With no groups there is nothing to match, so an empty list is returned.
        if (groupStr.isEmpty()) {
            return emptyAppList;
        }

        String[] groups = groupStr.split(",");

        // Collect every app whose comma-separated user_groups contain one of the requested groups
        HashSet<AppList> appListSet = new HashSet<>();
        // Matching is an exact, case-sensitive comparison of split pieces, with no trimming. For
        // example, a stored value of "admin, dev" yields " dev", which does not match "dev".
        for (String group : groups) {
            for (AppList al : completeList) {
                String[] tableGroups = al.getUser_groups().split(",");
                for (String tableGroup : tableGroups) {
                    if (tableGroup.equals(group)) {
                        // Both the set and completeList hold the same instances, so an app matched
                        // by several groups is kept only once. The result order follows the
                        // HashSet, not the table.
                        appListSet.add(al);
                    }
                }
            }
        }
        List<AppList> finalAppList = new ArrayList<>();
        finalAppList.addAll(appListSet);
        return finalAppList;

    }


    public void save(AppList appList) {
        repo.save(appList);
    }

    public AppList get(long app_id) {
        // Optional.get throws NoSuchElementException when the id does not exist.
        return repo.findById(app_id).get();
    }

    public void delete(long app_id) {
        repo.deleteById(app_id);
    }

    public Optional<AppList> findById(Long id) {
        return repo.findById(id);
    }
}
