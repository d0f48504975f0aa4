package com.briletec.server;

/**
 * What a listener knows of its request. OnCallListener only carries it; no call reads its content.
 */
public class RequestInfo {
}
