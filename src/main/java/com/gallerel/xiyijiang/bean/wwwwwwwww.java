/*
 * Maps a response envelope of result code, info text, systemTime and a data object holding a list
 * of records, using public fields with no accessors. Each record carries balance, fee and status
 * numbers and a shopName. Every id is a nested object whose only field is the string $oid, and
 * createTime is a nested object whose only field is the number $date.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class wwwwwwwww {

    public int result;
    public DataDTO data;
    public String info;
    public long systemTime;

    public static class DataDTO {
        public List<ListDTO> list;

        public static class ListDTO {

            public IdDTO _id;
            public String deviceNo;
            public long currentBalance;
            public MerchantIdDTO merchantId;
            public CardIdDTO cardId;
            public UserIdDTO userId;
            public WorkerIdDTO workerId;
            public OrderIdDTO orderId;
            public int orderNo;
            public int fee;
            public int giveFee;
            public int status;
            public OriginalMidDTO originalMid;
            public int type;
            /**
             * Typed Object, unlike the other ids, which use $oid wrapper classes, so no fixed
             * shape is required for it.
             */
            public Object ruleId;
            public PMidDTO pMid;
            public int rechargeType;
            public int currentFrozenBalance;
            public String shopName;
            public CreateTimeDTO createTime;

            /**
             * Reading an id takes two steps, such as record._id.$oid, and throws
             * NullPointerException when the wrapper object itself is null.
             */
            public static class IdDTO {
                public String $oid;
            }

            public static class MerchantIdDTO {
                public String $oid;
            }

            public static class CardIdDTO {
                public String $oid;
            }

            public static class UserIdDTO {
                public String $oid;
            }

            public static class WorkerIdDTO {
                public String $oid;
            }

            public static class OrderIdDTO {
                public String $oid;
            }

            public static class OriginalMidDTO {
                public String $oid;
            }

            public static class PMidDTO {
                public String $oid;
            }

            /**
             * $date is a primitive long, so an absent value reads as 0.
             */
            public static class CreateTimeDTO {
                public long $date;
            }
        }
    }
}
