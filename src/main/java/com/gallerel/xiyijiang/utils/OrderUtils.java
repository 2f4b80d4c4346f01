/*
 * Static helpers that turn numeric codes from order records into Chinese display labels, plus a
 * test of whether an order counts as paid. The private constructor keeps the class from being
 * instantiated.
 */
package com.gallerel.xiyijiang.utils;

public class OrderUtils {

  private OrderUtils() {
  }

  /**
   * Status 1 or 4 counts as paid whatever the fee. Any other status depends only on the fee:
   * status 2 with fee 0 gives false, and with fee 500 gives true.
   */
  public static boolean isPayOrder(int cashier_flow_status, long account_fee) {
    if (cashier_flow_status == 1 || cashier_flow_status == 4) {
      return true;
    }
    return account_fee > 0;
  }

  public static String getWriteOffPayType(int writeoff_pay_type) {
    String statusStr;
    switch (writeoff_pay_type) {
      case 1:
        statusStr = "现金";
        break;
      case 2:
        statusStr = "支付宝";
        break;
      case 3:
        statusStr = "微信";
        break;
      case 4:
        statusStr = "顾客微信支付";
        break;
      case 8:
        statusStr = "微信二维码支付";
        break;
      case 9:
        statusStr = "支付宝二维码支付";
        break;
      case 20:
        statusStr = "会员卡";
        break;
      // Any unlisted code, such as 5, 6 or 7, gets the generic other label.
      default:
        statusStr = "其他";
        break;
    }
    return statusStr;
  }

  public static String getOrderSource(int inspection_way, String companyName) {
    String source;
    switch (inspection_way) {
      case 1:
        source = "顾客到店";
        break;
      case 2:
        source = "网约-门店小程序页";
        break;
      case 3:
        source = "网约-美团到家API";
        break;
      case 4:
        source = "网约-高德到家API";
        break;
      case 5:
        source = "代收网点";
        break;
      case 6:
        source = "网约-分销点小程序页";
        break;
      case 7:
        source = "网约-抖音到家API";
        break;
      case 8:
        source = "网约-门店自建";
        break;
      case 9:
        source = "网约-微信视频号小店";
        break;
      // Unlisted source codes give an empty string, not a placeholder label.
      default:
        source = "";
        break;
    }
    return source;
  }

  /**
   * Only codes 3, 4 and 7 give a platform name; all others give an empty string.
   */
  public static String getOrderPathFlag(int path_flag) {
    String source;
    switch (path_flag) {
      case 3:
        source = "美团";
        break;
      case 4:
        source = "阿里";
        break;
      case 7:
        source = "抖音";
        break;
      default:
        source = "";
        break;
    }
    return source;
  }
}
