package com.taltavik.rvs.viewer.bean;

/**
 * Personal details of the logged-in user.
 */
public class UserInfo {
    public String mid;
    public String nickName;
}
