package com.miretor.wingdriver.db.model;

/**
 * One status reason message of the reason list reply.
 */
public class ReasonMessageItem {
}
