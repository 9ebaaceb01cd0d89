package com.miretor.wingdriver.data;

/**
 * The driver's review of an order: stars and a comment.
 */
public class Review {

    private Long id;
    private Long orderId;
    private Integer star;
    private String comment;

    public Long getId() {
        return id;
    }

    public Long getOrderId() {
        return orderId;
    }

    public Integer getStar() {
        return star;
    }

    public String getComment() {
        return comment;
    }
}
