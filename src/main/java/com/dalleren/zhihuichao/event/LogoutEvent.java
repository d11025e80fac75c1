/*
 * Carries no data; an instance signals only through its type.
 */
package com.dalleren.zhihuichao.event;

public class LogoutEvent {
}
