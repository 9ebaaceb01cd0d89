package com.miretor.wingdriver.ui.order.fetch;

/**
 * An item the driver buys for an order: what was asked for and what was found.
 */
public class FetchItem {

    private Long id;
    private String itemName;
    private String itemDescription;
    private String shopName;
    private Double approxPrice;
    private String actualName;
    private String actualDesc;
    private Double actualPrice;
    private String actualImgUrl;
    private String message;
    private String matchType;

    public Long getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public String getShopName() {
        return shopName;
    }

    public Double getApproxPrice() {
        return approxPrice;
    }

    public String getActualName() {
        return actualName;
    }

    public String getActualDesc() {
        return actualDesc;
    }

    public Double getActualPrice() {
        return actualPrice;
    }

    public String getActualImgUrl() {
        return actualImgUrl;
    }

    public String getMessage() {
        return message;
    }

    /**
     * How the found item matches the asked one, as its wire string.
     */
    public String getMatchTypeEnum() {
        return matchType;
    }
}
