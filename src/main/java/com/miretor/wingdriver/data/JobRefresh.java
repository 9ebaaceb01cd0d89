package com.miretor.wingdriver.data;

/**
 * EventBus event: a job changed and its screens should reload.
 */
public class JobRefresh {
}
