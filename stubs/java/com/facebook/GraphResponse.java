/** Stand-in for Facebook's GraphResponse: passed to the me-request callback, carries nothing (stubs/, not the real SDK). */
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
