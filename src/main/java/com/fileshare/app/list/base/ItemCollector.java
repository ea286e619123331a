package com.fileshare.app.list.base;

import com.fileshare.app.list.BaseListAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Gathers the items of one load, by group, in the order the groups are first met. */
public class ItemCollector<T extends BaseListAdapter.BaseListItem> {

    public LinkedHashMap<String, List<T>> groups = new LinkedHashMap<>();

    public void collect(BaseListAdapter<T, ?> adapter, T item) {
        String group = adapter.getGroup(item);
        // LinkedHashMap takes a null key, so ungrouped items form one group like the others.
        List<T> members = groups.get(group);
        if (members == null) {
            members = new ArrayList<>();
            groups.put(group, members);
        }
        members.add(item);
    }

    /** Each group's title row, then its items; items with no group come without a title. */
    public List<T> getItems(BaseListAdapter<T, ?> adapter) {
        List<T> items = new ArrayList<>();
        for (Map.Entry<String, List<T>> group : groups.entrySet()) {
            if (group.getKey() != null) {
                // Title rows are made only for groups that got an item, and each comes right
                // before that group's items.
                items.add(adapter.createTitleItem(group.getKey()));
            }
            items.addAll(group.getValue());
        }
        return items;
    }
}
