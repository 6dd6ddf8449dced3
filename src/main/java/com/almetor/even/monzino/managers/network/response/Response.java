package com.almetor.even.monzino.managers.network.response;

/**
 * Generic super class of all responses
 */
public abstract class Response {

}
