package com.valbevan.rebate.javabean.user;

/** fastLogin answers with the same userId and token as login. */
public class FastLoginBean extends LoginBean {
}
