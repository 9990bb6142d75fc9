/*
 * Serializable common supertype for the guard events; it holds no state.
 */
package com.alibaba.tala.codeup.util.guard.event;

import java.io.Serializable;

public class BaseEvent implements Serializable {

    private static final long serialVersionUID = 1030666429529484537L;
}
