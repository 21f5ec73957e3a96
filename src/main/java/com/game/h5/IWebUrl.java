package com.game.h5;

/**
 * Marks an activity that shows a URL.
 */
public interface IWebUrl {
}
