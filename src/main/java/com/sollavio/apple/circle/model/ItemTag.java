/*
 * Represents a group of CircleUser members identified by id and label, and builds a short list of
 * member names for display.
 */
package com.sollavio.apple.circle.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ItemTag implements Serializable {
    public String label;
    public int id;
    public List<CircleUser> group;

    public ItemTag() {

    }


    public ItemTag(String label, int id) {
        this.label = label;
        this.id = id;
    }

    /**
     * Returns null for a null or empty group and the one name for a single member. Two or three
     * names are joined with a full-width comma. With more than three members, only the first three
     * are kept, followed by a fixed suffix, so A, B, C, D gives "A，B，C等".
     */
    public String optListName() {
        if (group == null || group.isEmpty()) {
            return null;
        } else if (group.size() == 1) {
            return group.get(0).getName();
        }
        StringBuilder sb = new StringBuilder();
        if (group.size() > 3) {
            for (int i = 0; i < 3; i++) {
                CircleUser user = group.get(i);
                sb.append(user.getName());
                if (i != 2) {
                    sb.append("，");
                }
            }
            sb.append("等");
        } else {
            for (int i = 0; i < group.size(); i++) {
                CircleUser user = group.get(i);
                sb.append(user.getName());
                if (i != group.size() - 1) {
                    sb.append("，");
                }
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "ItemTag{" +
                "id=" + id +
                ", label='" + label + '\'' +
                ", group=" + group +
                '}';
    }

    /**
     * Equality ignores group: two tags with the same id and label are equal, which matches
     * hashCode over the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ItemTag itemTag = (ItemTag) o;
        return id == itemTag.id &&
                label.equals(itemTag.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label);
    }
}
