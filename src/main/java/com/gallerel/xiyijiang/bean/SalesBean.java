/*
 * Groups three sale objects (sale, exclusiveSale and marketSale), each stored and returned exactly
 * as set, with no logic between them. Each one stays null until its setter is called.
 */
package com.gallerel.xiyijiang.bean;

/**
 * 营销管理返回数据
 */
public class SalesBean {
    private SaleBean sale;
    private ExclusiveSaleBean exclusiveSale;
    private MarketSaleBean marketSale;


    public SaleBean getSale() {
        return sale;
    }

    public void setSale(SaleBean sale) {
        this.sale = sale;
    }

    public ExclusiveSaleBean getExclusiveSale() {
        return exclusiveSale;
    }

    public void setExclusiveSale(ExclusiveSaleBean exclusiveSale) {
        this.exclusiveSale = exclusiveSale;
    }

    public MarketSaleBean getMarketSale() {
        return marketSale;
    }

    public void setMarketSale(MarketSaleBean marketSale) {
        this.marketSale = marketSale;
    }
}
