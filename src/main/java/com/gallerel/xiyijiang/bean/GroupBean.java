/*
 * Holds a list of GroupsDTO entries, each an id string, a name and an int number, plus three
 * member counts: not-activated, SVip and Vip. All fields are read-only, and the counts read 0 when
 * never set.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class GroupBean {
    private List<GroupBean.GroupsDTO> groups;
    private int memberNotActivateCount;
    private int memberSVipCount;
    private int memberVipCount;

    public List<GroupBean.GroupsDTO> getGroups() {
        return groups;
    }

    public int getMemberNotActivateCount() {
        return memberNotActivateCount;
    }

    public int getMemberSVipCount() {
        return memberSVipCount;
    }

    public int getMemberVipCount() {
        return memberVipCount;
    }

    public static class GroupsDTO {
        private String _id;
        private String name;
        /**
         * A plain per-group int; nothing here checks the group numbers against the three totals.
         */
        private int number;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public int getNumber() {
            return number;
        }
    }
}
