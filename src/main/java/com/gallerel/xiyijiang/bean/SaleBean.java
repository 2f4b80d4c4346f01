package com.gallerel.xiyijiang.bean;

/**
 * The merchant's own sales contact in SalesBean. The screens read only the exclusive and market
 * contacts, so nothing is read from it.
 */
public class SaleBean {
}
