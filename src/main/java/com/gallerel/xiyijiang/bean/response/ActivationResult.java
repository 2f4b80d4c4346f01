/*
 * Serializable, read-only pair of login account and login password with getters only, so it can be
 * passed whole in an Intent or Bundle.
 */
package com.gallerel.xiyijiang.bean.response;

import java.io.Serializable;

public class ActivationResult implements Serializable {
    private String loginAccount;
    private String loginPassword;

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getLoginPassword() {
        return loginPassword;
    }
}
