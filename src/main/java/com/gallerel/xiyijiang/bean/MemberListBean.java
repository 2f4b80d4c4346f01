package com.gallerel.xiyijiang.bean;

/**
 * The member list answer of listUser: the same shape as UserListMemberBean, whose callback
 * parses it.
 */
public class MemberListBean extends UserListMemberBean {
}
