/*
 * Result codes; the service code here passes FAILURE or INTERNAL_FAILURE to a callback's failure
 * method.
 */
package com.qualcomm.qlearn.service;

public enum ResponseCode {
    OK, FAILURE, NETWORK_FAILURE, INTERNAL_FAILURE
}
