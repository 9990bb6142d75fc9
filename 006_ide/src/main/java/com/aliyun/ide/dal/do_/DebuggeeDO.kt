/*
 * Declares an empty class with no fields, constructor parameters or members.
 */
package com.aliyun.ide.dal.do_

class DebuggeeDO
