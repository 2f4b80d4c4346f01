package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

/**
 * First-recharge offer of a card rule (MCardBean). No screen reads its content.
 */
public class FirstRechargeInfo implements Serializable {
}
