// Stand-in for the service test client (com.alibaba.middleware.ladybug): only the members this project calls; does no cloud work.
package com.alibaba.middleware.ladybug.core.connect.domain;

/** The sign-in of an online test connection. */
public class AuthInfoDO {
}
