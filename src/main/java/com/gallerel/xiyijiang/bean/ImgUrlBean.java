package com.gallerel.xiyijiang.bean;

/**
 * Answer of the member list upload. The screen only needs the upload to succeed.
 */
public class ImgUrlBean {
}
