/*
 * Carries no data; an instance is told apart only by its class.
 */
package com.elbemex.jrc.plantgame.event;

public class NoticeNumEvt {
}
