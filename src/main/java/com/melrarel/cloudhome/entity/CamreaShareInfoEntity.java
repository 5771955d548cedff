/*
 * Serializable data holder with a top-level leftDays and a list of MembersDTO entries. Each entry
 * holds a shared user's id, username, nickname, role, inviteStatus, expireTime, leftDays and days.
 * Every field is a boxed type, so any of them is null until set, and unboxing a null one into a
 * primitive throws NullPointerException. There is no logic beyond getters and setters.
 */
package com.melrarel.cloudhome.entity;

import java.io.Serializable;
import java.util.List;

public class CamreaShareInfoEntity implements Serializable {
    /**
     * Separate from each member's own leftDays, and nothing here keeps the two in step.
     */
    private Integer leftDays;
    private List<MembersDTO> members;

    public Integer getLeftDays() {
        return leftDays;
    }

    public void setLeftDays(Integer leftDays) {
        this.leftDays = leftDays;
    }

    public List<MembersDTO> getMembers() {
        return members;
    }

    public void setMembers(List<MembersDTO> members) {
        this.members = members;
    }

    /**
     * A static nested class, so it can be created without an outer instance.
     */
    public static class MembersDTO {
        private Integer sharedUserId;
        private String sharedUsername;
        private String sharedNickname;
        private String role;
        private Integer inviteStatus;
        /**
         * Long rather than Integer, so values beyond the int range fit.
         */
        private Long expireTime;
        private Integer leftDays;
        private Integer days;

        public Integer getSharedUserId() {
            return sharedUserId;
        }

        public void setSharedUserId(Integer sharedUserId) {
            this.sharedUserId = sharedUserId;
        }

        public String getSharedUsername() {
            return sharedUsername;
        }

        public void setSharedUsername(String sharedUsername) {
            this.sharedUsername = sharedUsername;
        }

        public String getSharedNickname() {
            return sharedNickname;
        }

        public void setSharedNickname(String sharedNickname) {
            this.sharedNickname = sharedNickname;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public Integer getInviteStatus() {
            return inviteStatus;
        }

        public void setInviteStatus(Integer inviteStatus) {
            this.inviteStatus = inviteStatus;
        }

        public Long getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(Long expireTime) {
            this.expireTime = expireTime;
        }

        public Integer getLeftDays() {
            return leftDays;
        }

        public void setLeftDays(Integer leftDays) {
            this.leftDays = leftDays;
        }

        public Integer getDays() {
            return days;
        }

        public void setDays(Integer days) {
            this.days = days;
        }
    }
}
