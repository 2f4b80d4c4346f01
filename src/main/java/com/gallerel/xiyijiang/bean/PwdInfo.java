package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

/**
 * A member's payment password record. PayBeginManager only checks whether the member has one.
 */
public class PwdInfo implements Serializable {
}
