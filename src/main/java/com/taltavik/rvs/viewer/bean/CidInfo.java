package com.taltavik.rvs.viewer.bean;

/**
 * A device of the account.
 */
public class CidInfo {
    public long cid;
    public String name;
    public String account;
}
