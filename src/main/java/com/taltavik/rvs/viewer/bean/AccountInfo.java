package com.taltavik.rvs.viewer.bean;

/**
 * The logged-in account as shown to the user.
 */
public class AccountInfo {
    public String account;
    public String email;
    public String phone;
}
