package com.gallerel.xiyijiang.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the order screens rest on: whether an order counts as paid, and how a write-off is named. */
@RunWith(RobolectricTestRunner.class)
public class OrderUtilsTest {

  @Test
  public void paidByCashierStatusOrByAccountFee() {
    assertTrue(OrderUtils.isPayOrder(1, 0));
    assertTrue(OrderUtils.isPayOrder(4, 0));
    assertTrue(OrderUtils.isPayOrder(0, 1));
    assertFalse(OrderUtils.isPayOrder(2, 0));
    assertFalse(OrderUtils.isPayOrder(3, -100));
  }

  @Test
  public void writeOffPayTypeNamesKnownCodesAndOthers() {
    assertEquals("会员卡", OrderUtils.getWriteOffPayType(20));
    assertEquals("微信二维码支付", OrderUtils.getWriteOffPayType(8));
    assertEquals("其他", OrderUtils.getWriteOffPayType(6));
  }
}
