/*
 * Declares an empty class with no fields or methods.
 */
package com.elvano.game.sdk.json;

public class JsonUtil {
}
