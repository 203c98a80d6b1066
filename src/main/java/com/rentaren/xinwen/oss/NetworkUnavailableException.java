/*
 * Checked exception with no fields, signalling that no network is available.
 */
package com.rentaren.xinwen.oss;

public class NetworkUnavailableException extends Exception {
}
